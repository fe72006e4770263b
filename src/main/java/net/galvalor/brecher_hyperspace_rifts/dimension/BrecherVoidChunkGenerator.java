/*
 * Chunk generator whose generation steps all leave the chunk untouched, so every chunk of a
 * dimension using it stays empty and carries the one biome of its fixed biome source. Its codec
 * reads no fields and takes the void biome entry from the registry. It reports a world 384 blocks
 * tall starting at y -64, the same limits BrecherRegion clears.
 */
package net.galvalor.brecher_hyperspace_rifts.dimension;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.class_1959;
import net.minecraft.class_1992;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2893;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3233;
import net.minecraft.class_4543;
import net.minecraft.class_4966;
import net.minecraft.class_5138;
import net.minecraft.class_5321;
import net.minecraft.class_5539;
import net.minecraft.class_6748;
import net.minecraft.class_6880;
import net.minecraft.class_6903;
import net.minecraft.class_7138;
import net.minecraft.class_7924;

/**
 * Empty-world chunk generator for Brecher raid dimensions.
 *
 * <p>Every chunk is present and empty.
 */
public class BrecherVoidChunkGenerator extends class_2794 {
	private static final class_5321<class_1959> VOID_BIOME =
			class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("the_void"));

	private static final int MIN_Y = -64;
	private static final int GEN_DEPTH = 384;

	/**
	 * The biome comes from the registry at decode time, not from serialized data, so decoding
	 * always yields the_void.
	 */
	public static final MapCodec<BrecherVoidChunkGenerator> CODEC =
			RecordCodecBuilder.mapCodec(instance -> instance.group(
					class_6903.method_46637(VOID_BIOME))
					.apply(instance, instance.stable(
							(Function<class_6880.class_6883<class_1959>, BrecherVoidChunkGenerator>) BrecherVoidChunkGenerator::new)));

	public BrecherVoidChunkGenerator(class_6880.class_6883<class_1959> biome) {
		super(new class_1992(biome));
	}

	@Override
	protected MapCodec<? extends class_2794> method_28506() {
		return CODEC;
	}

	/**
	 * Carving, surface building and entity population do nothing.
	 */
	@Override
	public void method_12108(class_3233 region, long seed, class_7138 randomState,
	                         class_4543 biomeManager, class_5138 structureManager,
	                         class_2791 chunk, class_2893.class_2894 carvingStep) {
	}

	@Override
	public void method_12110(class_3233 region, class_5138 structureManager, class_7138 randomState,
	                         class_2791 chunk) {
	}

	@Override
	public void method_12107(class_3233 region) {
	}

	/**
	 * Returns the chunk unchanged in an already completed future, so no terrain is generated.
	 */
	@Override
	public CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 randomState,
	                                                  class_5138 structureManager,
	                                                  class_2791 chunk) {
		return CompletableFuture.completedFuture(chunk);
	}

	@Override
	public int method_12104() {
		// 384 blocks from -64 reach y 320, the region's MAX_BUILD_Y.
		return GEN_DEPTH;
	}

	/**
	 * This override and the next both report the bottom of the world.
	 */
	@Override
	public int method_16398() {
		return MIN_Y;
	}

	@Override
	public int method_33730() {
		return MIN_Y;
	}

	/**
	 * Every column reports height 0 for every heightmap type, even though it holds no blocks.
	 */
	@Override
	public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 heightAccessor,
	                        class_7138 randomState) {
		return 0;
	}

	@Override
	public class_4966 method_26261(int x, int z, class_5539 heightAccessor,
	                               class_7138 randomState) {
		// Column samples are empty arrays starting at the minimum y.
		return new class_4966(method_33730(), new class_2680[0]);
	}

	/**
	 * Adds no debug lines.
	 */
	@Override
	public void method_40450(List<String> info, class_7138 randomState, class_2338 pos) {
	}

}
