package net.galvalor.brecher_hyperspace_rifts.entity;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.convergence.SealService;
import net.galvalor.brecher_hyperspace_rifts.lifecycle.SealResult;

import org.jetbrains.annotations.Nullable;

/**
 * The "weakened pre-capture" entity.
 *
 * <p>NOT a {@code PokemonEntity} and not a {@code Mob}; it has no AI. It
 * stays in the world for the seal window, then despawns at its deadline.
 *
 * <h3>Bootstrapping</h3>
 * <p>{@link #initWeakened(class_2960, long)} is called after spawn and
 * stamps the species + game-time deadline. Until then the
 * {@link #DATA_SPECIES} synced field holds an empty string.
 *
 * <h3>Seal</h3>
 * <p>A main-hand interaction hands off to {@link SealService#attemptSeal}.
 *
 * <h3>Save format ({@link #DATA_VERSION}=1)</h3>
 * <pre>{@code
 * { "version": 1,
 *   "species": "cobblemon:arceus",
 *   "deadline": <long ticks> }
 * }</pre>
 * The type colour is not persisted; it is re-resolved on load.
 *
 * <h3>Synced fields</h3>
 * <ul>
 *   <li>{@link #DATA_SPECIES} — String. Empty when uninitialized.</li>
 *   <li>{@link #DATA_DEADLINE} — Long. Game-time ticks. Lets the client
 *       render a "time remaining" label without server round-trip.</li>
 *   <li>{@link #DATA_TYPE_COLOR} — Integer RGB. Resolved server-side from
 *       {@code PokemonSpecies.getByIdentifier(species).getPrimaryType().getHue()}
 *       on init + load. 0 = unknown species.</li>
 * </ul>
 *
 * @see net.galvalor.brecher_hyperspace_rifts.convergence.SealService
 */
public class WeakenedLegendaryEntity extends class_1297 {

    public static final int DATA_VERSION = 1;

    /** Boss level. */
    public static final int PINNED_LEVEL = 70;

    private static final class_2940<String> DATA_SPECIES =
            class_2945.method_12791(WeakenedLegendaryEntity.class, class_2943.field_13326);
    private static final class_2940<Long> DATA_DEADLINE =
            class_2945.method_12791(WeakenedLegendaryEntity.class, class_2943.field_39965);
    /** RGB int. 0 = unknown species. */
    private static final class_2940<Integer> DATA_TYPE_COLOR =
            class_2945.method_12791(WeakenedLegendaryEntity.class, class_2943.field_13327);

    /** Server-side-only mirror of {@link #DATA_SPECIES} once initialized. */
    @Nullable private class_2960 species;
    /**
     * Stays 0 until initWeakened or load. On the server the tick check then removes the entity on
     * its first tick.
     */
    private long deadline;
    /** Resolved RGB int for {@link #DATA_TYPE_COLOR}. 0 until initWeakened. */
    private int typeColor;

    public WeakenedLegendaryEntity(class_1299<? extends WeakenedLegendaryEntity> type, class_1937 level) {
        super(type, level);
    }

    /**
     * Initialize the entity after spawn. Calling twice replaces species
     * and deadline.
     */
    public void initWeakened(class_2960 species, long deadline) {
        this.species = species;
        this.deadline = deadline;
        // Resolved once here. Calling again with a new species re-resolves the colour.
        this.typeColor = resolveTypeColor(species);
        // Push to synced fields for the client.
        syncRenderData();
    }

    private void syncRenderData() {
        // A null species syncs as the empty string, which clientSpecies maps back to null.
        this.field_6011.method_12778(DATA_SPECIES, this.species != null ? this.species.toString() : "");
        this.field_6011.method_12778(DATA_DEADLINE, this.deadline);
        this.field_6011.method_12778(DATA_TYPE_COLOR, this.typeColor);
    }

    /**
     * Resolve a primary-type RGB int for the spawn species. 0 = unknown
     * species. Wraps the Cobblemon API call in try/catch so
     * {@link #initWeakened} never crashes on a failed lookup.
     */
    private static int resolveTypeColor(@Nullable class_2960 species) {
        if (species == null) return 0;
        try {
            PokemonSpecies pSpecies = PokemonSpecies.INSTANCE;
            Species sp = pSpecies.getByIdentifier(species);
            // An unknown identifier gives 0, the value the client treats as unknown. For example,
            // a hue of 0xFF3399CC is synced as 0x3399CC.
            if (sp == null) return 0;
            // Mask to RGB, drop alpha — the synced field is plain int RGB.
            return sp.getPrimaryType().getHue() & 0xFFFFFF;
        } catch (Exception e) {
            // Don't fail entity init on a type-lookup hiccup.
            Constants.LOG.warn(
                    "[S25] type-colour resolve failed for {}: {}", species, e.toString());
            // Same value as an unknown species, so the client renders both alike.
            return 0;
        }
    }

    /**
     * Returns the field, not the synced value; clientSpecies reads what the client sees.
     */
    @Nullable
    public class_2960 species() {
        return this.species;
    }

    public long deadline() {
        return this.deadline;
    }

    @Nullable
    public class_2960 clientSpecies() {
        String s = this.field_6011.method_12789(DATA_SPECIES);
        return s.isEmpty() ? null : class_2960.method_12829(s);
    }

    public long clientDeadline() {
        return this.field_6011.method_12789(DATA_DEADLINE);
    }

    /** Client-readable primary-type RGB int. 0 = unknown species. */
    public int clientTypeColor() {
        return this.field_6011.method_12789(DATA_TYPE_COLOR);
    }

    // ---- Entity required overrides ----

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Defaults match the uninitialized state: empty species, deadline 0, colour 0.
        builder.method_56912(DATA_SPECIES, "");
        builder.method_56912(DATA_DEADLINE, 0L);
        builder.method_56912(DATA_TYPE_COLOR, 0);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Server-side deadline check — expires the entity at deadline.
        if (!this.method_37908().field_9236 && this.method_37908().method_8510() >= this.deadline) {
            // Removal happens only on the server side.
            this.method_31472();
        }
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    public boolean method_5810() {
        // Trainers can't push a legendary around.
        return false;
    }

    @Override
    public class_238 method_5830() {
        // Generous AABB so the entity stays visible from a distance.
        return this.method_5829().method_1009(3.0, 4.0, 3.0);
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Invulnerable: the entity can't be hurt or killed.
        return false;
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // The seal runs only on the server; the client returns early.
        if (this.method_37908().field_9236) return class_1269.field_5812;

        // Main-hand only.
        if (hand != class_1268.field_5808) return class_1269.field_5811;

        // The seal needs both a server player and a server level; otherwise the click passes
        // through.
        if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
        if (!(this.method_37908() instanceof class_3218 sl)) return class_1269.field_5811;

        class_1799 mainHand = sp.method_6047();
        // SealService decides the outcome and receives this entity itself.
        SealResult result = SealService.attemptSeal(sl, sp, this, mainHand);
        // Consume the click on failure too, so no other interaction fires
        // on the entity hitbox.
        return result == SealResult.SUCCESS
                ? class_1269.field_5812
                : class_1269.field_5814;
    }

    // ---- Save / load (Minecraft entity NBT) ----

    @Override
    protected void method_5652(class_2487 tag) {
        tag.method_10569("version", DATA_VERSION);
        // The key is left out for a null species, and load reads a missing key back as null.
        if (this.species != null) {
            tag.method_10582("species", this.species.toString());
        }
        tag.method_10544("deadline", this.deadline);
    }

    @Override
    protected void method_5749(class_2487 tag) {
        // A tag without a version reads as 0.
        int version = tag.method_10545("version") ? tag.method_10550("version") : 0;
        // No migration switch needed yet — v1 is the floor.
        this.species = tag.method_10545("species") ? class_2960.method_12829(tag.method_10558("species")) : null;
        this.deadline = tag.method_10537("deadline");
        // Re-resolve the type colour on load — it's not persisted.
        this.typeColor = resolveTypeColor(this.species);
        // Pushes the loaded species, deadline and re-resolved colour to the synced fields.
        this.syncRenderData();
    }
}
