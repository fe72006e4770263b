// Stand-in for Minecraft's net.minecraft.world.chunk.Chunk (intermediary class_2791): not the real game; only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** A 16-wide column of sections (block states and biomes) and the block entities in it. */
public abstract class class_2791 implements class_1922 {
    private final class_1923 pos;
    private final int bottomY;
    private final int height;
    private final class_2826[] sections;
    protected final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    private boolean needsSaving;

    /** A chunk of air whose biomes come from the biome source. */
    protected class_2791(class_1923 pos, int bottomY, int height, class_1992 biomeSource) {
        this.pos = pos;
        this.bottomY = bottomY;
        this.height = height;
        this.sections = new class_2826[height >> 4];
        for (int i = 0; i < sections.length; i++) {
            class_2841<class_6880<class_1959>> biomes = new class_2841<>(null, null, class_2841.class_6563.field_34570);
            int qy0 = (bottomY >> 2) + i * 4;
            for (int qx = 0; qx < 4; qx++) {
                for (int qy = 0; qy < 4; qy++) {
                    for (int qz = 0; qz < 4; qz++) {
                        biomes.set(qx, qy, qz, biomeSource.getBiome(pos.field_9181 * 4 + qx, qy0 + qy, pos.field_9180 * 4 + qz));
                    }
                }
            }
            sections[i] = new class_2826(
                    new class_2841<>(class_2248.field_10651, class_2246.field_10124.method_9564(), class_2841.class_6563.field_34569),
                    biomes);
        }
    }

    public class_1923 getPos() {
        return pos;
    }

    @Override
    public int method_31607() {
        return bottomY;
    }

    @Override
    public int method_31600() {
        return bottomY + height;
    }

    /** getSectionArray: the live array; replacing an element replaces that section's contents. */
    public class_2826[] method_12006() {
        return sections;
    }

    private class_2826 sectionAt(int y) {
        int i = (y - bottomY) >> 4;
        return i >= 0 && i < sections.length ? sections[i] : null;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2826 s = sectionAt(pos.method_10264());
        return s == null ? class_2246.field_10124.method_9564()
                : s.getBlockState(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15);
    }

    /** Stores a block state and returns the old one; nothing else happens (no block entity work). */
    public class_2680 setBlockStateRaw(class_2338 pos, class_2680 state) {
        int i = (pos.method_10264() - bottomY) >> 4;
        if (i < 0 || i >= sections.length) return class_2246.field_10124.method_9564();
        if (sections[i] == null) {
            sections[i] = new class_2826(
                    new class_2841<>(class_2248.field_10651, class_2246.field_10124.method_9564(), class_2841.class_6563.field_34569),
                    new class_2841<>(null, null, class_2841.class_6563.field_34570));
        }
        needsSaving = true;
        return sections[i].setBlockState(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15, state);
    }

    /** Biome at quart coordinates inside this chunk's column. */
    public class_6880<class_1959> getBiomeForNoiseGen(int biomeX, int biomeY, int biomeZ) {
        int y = biomeY << 2;
        class_2826 s = sectionAt(Math.max(bottomY, Math.min(bottomY + height - 1, y)));
        if (s == null) return null;
        return s.getBiome(biomeX & 3, biomeY & 3, biomeZ & 3);
    }

    /** The Y of the highest block that counts for the heightmap, or bottom Y - 1 when there is none. */
    public int sampleHeightmap(class_2902.class_2903 type, int x, int z) {
        for (int y = bottomY + height - 1; y >= bottomY; y--) {
            class_2826 s = sectionAt(y);
            if (s == null || s.method_38292()) {
                y = ((y - bottomY) >> 4 << 4) + bottomY; // skip the rest of an empty section
                continue;
            }
            if (type.counts(s.getBlockState(x & 15, y & 15, z & 15))) return y;
        }
        return bottomY - 1;
    }

    /** refreshSurfaceY: heights are read from the blocks whenever asked, so nothing is cached to refresh. */
    public void method_51522() {
    }

    /** setNeedsSaving */
    public void method_12008(boolean needsSaving) {
        this.needsSaving = needsSaving;
    }

    public boolean needsSaving() {
        return needsSaving;
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** Stores a block entity at its position; one already there is marked removed. */
    public void addBlockEntity(class_2586 blockEntity) {
        class_2586 old = blockEntities.put(blockEntity.method_11016().method_10062(), blockEntity);
        if (old != null && old != blockEntity) old.method_11012();
        needsSaving = true;
    }

    /** removeBlockEntity: takes it out and marks it removed. */
    public void method_12041(class_2338 pos) {
        class_2586 old = blockEntities.remove(pos);
        if (old != null) {
            old.method_11012();
            needsSaving = true;
        }
    }
}
