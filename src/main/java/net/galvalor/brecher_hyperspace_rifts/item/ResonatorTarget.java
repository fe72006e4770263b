/*
 * Describes the rift a Resonator is aimed at: a position, a dimension key, a tier, a rift UUID and
 * a pinned flag. It supplies two codecs over the same five fields, CODEC for stored data and
 * STREAM_CODEC for network buffers. Both codecs map the tier through RiftTier::id on write and
 * RiftTier::byId on read.
 */
package net.galvalor.brecher_hyperspace_rifts.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_4844;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * The rift a Rift Resonator is aimed at.
 *
 * <p>{@code dimension} defaults to the overworld, {@code tier} to {@code FADING} and
 * {@code pinned} to {@code false} when absent from stored data.
 */
public record ResonatorTarget(
        class_2338 pos,
        class_5321<class_1937> dimension,
        RiftTier tier,
        UUID riftId,
        boolean pinned) {

    /**
     * Only pos and riftId are required. A missing dimension, tier or pinned value decodes to the
     * default given beside it.
     */
    public static final Codec<ResonatorTarget> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_2338.field_25064.fieldOf("pos").forGetter(ResonatorTarget::pos),
            class_5321.method_39154(class_7924.field_41223).optionalFieldOf("dimension", class_1937.field_25179).forGetter(ResonatorTarget::dimension),
            Codec.STRING.xmap(RiftTier::byId, RiftTier::id).optionalFieldOf("tier", RiftTier.FADING).forGetter(ResonatorTarget::tier),
            class_4844.field_25122.fieldOf("riftId").forGetter(ResonatorTarget::riftId),
            Codec.BOOL.optionalFieldOf("pinned", false).forGetter(ResonatorTarget::pinned)
    ).apply(i, ResonatorTarget::new));

    /**
     * Writes and reads all five fields in the listed order, with no defaults, so every field is
     * sent and both sides must agree on this order.
     */
    public static final class_9139<class_9129, ResonatorTarget> STREAM_CODEC = class_9139.method_56906(
            class_2338.field_48404, ResonatorTarget::pos,
            class_5321.method_56038(class_7924.field_41223), ResonatorTarget::dimension,
            class_9135.field_48554.method_56432(RiftTier::byId, RiftTier::id), ResonatorTarget::tier,
            class_4844.field_48453, ResonatorTarget::riftId,
            class_9135.field_48547, ResonatorTarget::pinned,
            ResonatorTarget::new
    );
}
