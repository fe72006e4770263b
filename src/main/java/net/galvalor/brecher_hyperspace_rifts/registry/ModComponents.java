/*
 * Declares the data component holders that FabricRegistration fills, alongside the Codec and
 * stream codec each component type is built from and the path strings of their ids. The codecs are
 * static constants, so they already exist when init() reads them, while the holders stay unset
 * until registration calls set on them. Charge is the only value given a range, from 0 to
 * MAX_CHARGE.
 */
package net.galvalor.brecher_hyperspace_rifts.registry;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9331;
import net.galvalor.brecher_hyperspace_rifts.item.ResonatorTarget;

public final class ModComponents {
    private ModComponents() {}

    // ── Registry holders ─────────────────────────────────────────────────────

    /** CHARGE component – filled during registration. */
    public static final ModRegistries.Holder<class_9331<Integer>> CHARGE = new ModRegistries.Holder<>("CHARGE");
    /** ATTUNEMENT component – filled during registration. */
    public static final ModRegistries.Holder<class_9331<class_2960>> ATTUNEMENT =
            new ModRegistries.Holder<>("ATTUNEMENT");
    /** TROPHY_SPECIES component – filled during registration. */
    public static final ModRegistries.Holder<class_9331<class_2960>> TROPHY_SPECIES =
            new ModRegistries.Holder<>("TROPHY_SPECIES");
    /** TROPHY_RECEIVED_DATE component – filled during registration. */
    public static final ModRegistries.Holder<class_9331<String>> TROPHY_RECEIVED_DATE =
            new ModRegistries.Holder<>("TROPHY_RECEIVED_DATE");
    /** ALTAR_COOLDOWN_EXPIRY component – filled during registration.
     *  Value is a {@code Long} timestamp. */
    public static final ModRegistries.Holder<class_9331<Long>> ALTAR_COOLDOWN_EXPIRY =
            new ModRegistries.Holder<>("ALTAR_COOLDOWN_EXPIRY");

    /** Maximum charge value for legendary crystals. */
    public static final int MAX_CHARGE = 100;

    // ── Codecs ──────────────

    public static final Codec<Integer> CHARGE_CODEC = Codec.intRange(0, MAX_CHARGE);
    /**
     * Codec.intRange rejects values outside 0 to 100 (a saved 150 fails to decode), while this
     * stream codec maps values through class_3532.method_15340(v, 0, MAX_CHARGE) on one side and
     * passes them unchanged on the other. Saved and streamed data therefore handle out-of-range
     * values differently.
     */
    public static final class_9139<ByteBuf, Integer> CHARGE_STREAM_CODEC =
            class_9135.field_48550.method_56432(v -> class_3532.method_15340(v, 0, MAX_CHARGE), v -> v);

    /**
     * Attunement and trophy species refer to the very same class_2960 codec objects, so both
     * encode their values identically.
     */
    public static final Codec<class_2960> ATTUNEMENT_CODEC = class_2960.field_25139;
    public static final class_9139<ByteBuf, class_2960> ATTUNEMENT_STREAM_CODEC =
            class_2960.field_48267;

    public static final Codec<class_2960> TROPHY_SPECIES_CODEC = class_2960.field_25139;
    public static final class_9139<ByteBuf, class_2960> TROPHY_SPECIES_STREAM_CODEC =
            class_2960.field_48267;

    /**
     * Codec.STRING places no limit on content, so the date is whatever text the writer stored.
     */
    public static final Codec<String> TROPHY_RECEIVED_DATE_CODEC = Codec.STRING;
    public static final class_9139<ByteBuf, String> TROPHY_RECEIVED_DATE_STREAM_CODEC =
            class_9135.field_48554;

    public static final Codec<Long> ALTAR_COOLDOWN_EXPIRY_CODEC = Codec.LONG;
    /**
     * The expiry stream codec is class_9135.field_48551, paired with Codec.LONG for saved data.
     */
    public static final class_9139<ByteBuf, Long> ALTAR_COOLDOWN_EXPIRY_STREAM_CODEC =
            class_9135.field_48551;

    // Registry paths of the components.
    public static final String CHARGE_PATH                  = "charge";
    /**
     * FabricRegistration passes literal strings to Constants.id instead of reading these
     * constants, so a renamed component id must change in both places to stay in step.
     */
    public static final String ATTUNEMENT_PATH              = "attunement";
    public static final String TROPHY_SPECIES_PATH          = "trophy_species";
    public static final String TROPHY_RECEIVED_DATE_PATH    = "trophy_received_date";
    public static final String ALTAR_COOLDOWN_EXPIRY_PATH   = "altar_cooldown_expiry";

    // ── Resonator (holder-backed) ────────────────────────────────────

    /** RESONATOR_FILTER — persistent String component. */
    public static final ModRegistries.Holder<class_9331<String>> RESONATOR_FILTER =
        new ModRegistries.Holder<>("RESONATOR_FILTER");

    /** RESONATOR_TARGET — persistent ResonatorTarget component. */
    public static final ModRegistries.Holder<class_9331<ResonatorTarget>> RESONATOR_TARGET =
        new ModRegistries.Holder<>("RESONATOR_TARGET");

    // Codecs / StreamCodecs ────────────────────────────────────────────────────

    public static final Codec<String>                                    RESONATOR_FILTER_CODEC        = Codec.STRING;
    /**
     * The filter reuses the same string stream codec as the trophy date, so the two are encoded
     * alike.
     */
    public static final class_9139<ByteBuf, String>                      RESONATOR_FILTER_STREAM_CODEC = class_9135.field_48554;
    /**
     * Both resonator target codecs come straight from ResonatorTarget, so its format is defined in
     * that class.
     */
    public static final Codec<ResonatorTarget>                           RESONATOR_TARGET_CODEC        = ResonatorTarget.CODEC;
    /**
     * The wildcard bound lets a stream codec declared for any supertype of class_9129 be stored
     * here.
     */
    public static final class_9139<? super class_9129, ResonatorTarget>
                                                                         RESONATOR_TARGET_STREAM_CODEC = ResonatorTarget.STREAM_CODEC;

    // Path string accessors for Resonator components ──────────────────────────
    public static final String RESONATOR_FILTER_PATH = "resonator_filter";
    /**
     * Like the earlier paths, this repeats the literal passed to Constants.id in
     * FabricRegistration.
     */
    public static final String RESONATOR_TARGET_PATH = "resonator_target";
}
