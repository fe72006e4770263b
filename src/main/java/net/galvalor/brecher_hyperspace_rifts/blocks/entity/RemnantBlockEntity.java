package net.galvalor.brecher_hyperspace_rifts.blocks.entity;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.CommonInit;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.config.RemnantConfig;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.lifecycle.ClaimResult;
import net.galvalor.brecher_hyperspace_rifts.lifecycle.RemnantLifecycle;
import net.galvalor.brecher_hyperspace_rifts.lifecycle.RemnantUseLimits;
import net.galvalor.brecher_hyperspace_rifts.persistence.RemnantSavedData;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent runtime state for one placed Brecher Remnant: its local unique
 * identity, repeatable claim accounting, expiry policy, and resolved
 * cosmetic data.
 */
public class RemnantBlockEntity extends class_2586 {

    /** Save-format version. Bump and add a migration step in {@link #migrate}
     * when the saved layout changes. Version 2 replaced the boolean claim flag
     * with use counts. */
    public static final int DATA_VERSION = 2;

    /** Per-placement local identity, or {@code null} until {@link #initRemnant} runs. */
    @Nullable private UUID remnantId;
    /** Server-wide repeatable material uses consumed from this placed Remnant. */
    private int usesConsumed;
    /** Uses consumed per player UUID. */
    private final Map<UUID, Integer> usesByPlayer = new HashMap<>();
    /** Resolved species. */
    @Nullable private class_2960 species;
    /** Game-time tick after which the use window closes. */
    private long deadline;
    @Nullable private UUID riftId;
    /** Primary-type colour hue packed into a 24-bit RGB int (0 = unresolved). Resolved
     * in {@code initRemnant}. */
    private int typeColor;

    public RemnantBlockEntity(class_2338 pos, class_2680 state) {
        super(ModRegistries.REMNANT_BLOCK_ENTITY_TYPE.get(), pos, state);
    }

    // --- Public getters ---

    /** Per-placement local identity, or {@code null} before initialization. */
    @Nullable
    public UUID remnantId() {
        return remnantId;
    }

    /** Repeatable material uses consumed from this placed Remnant. */
    public int usesConsumed() {
        return usesConsumed;
    }

    /** Whether the configured server-wide material-use limit has been reached. */
    public boolean exhaustedGlobally() {
        // On a client level there is no runtime context, so the static RemnantConfig defaults are
        // used.
        RuntimeConfigSnapshot.RemnantTuning remnant = remnantTuning();
        return RemnantUseLimits.exhaustedGlobally(
                remnant.attunePerPlayer(),
                remnant.attuneUses(),
                usesConsumed
        );
    }

    /** Resolved species, or {@code null} while the remnant has not been initialized. */
    @Nullable
    public class_2960 species() {
        return species;
    }

    /** Game-time tick after which the use window closes. */
    public long deadline() {
        return deadline;
    }

    /** Rift id, or {@code null}. */
    @Nullable
    public UUID riftId() {
        return riftId;
    }

    /** Primary-type colour packed into a 24-bit RGB hue (0 = unresolved). */
    public int typeColor() {
        return typeColor;
    }

    // ---- NBT persistence (versioned) ----

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        tag.method_10569("version", DATA_VERSION);
        if (remnantId != null) {
            tag.method_25927("remnantId", remnantId);
        }
        tag.method_10569("usesConsumed", usesConsumed);
        // The per-player map is written only when non-empty, keyed by UUID string.
        if (!usesByPlayer.isEmpty()) {
            class_2487 per = new class_2487();
            usesByPlayer.forEach((id, n) -> per.method_10569(id.toString(), n));
            tag.method_10566("usesByPlayer", per);
        }
        if (species != null) tag.method_10582("species", species.toString());
        tag.method_10544("deadline", deadline);
        if (riftId != null) tag.method_25927("riftId", riftId);
        tag.method_10569("typeColor", typeColor);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        int version = tag.method_10550("version");
        migrate(tag, version);
        remnantId = tag.method_10545("remnantId") ? tag.method_25926("remnantId") : null;
        // A missing key reads as 0, meaning no uses consumed.
        usesConsumed = tag.method_10550("usesConsumed");
        usesByPlayer.clear();
        if (tag.method_10545("usesByPlayer")) {
            class_2487 per = tag.method_10562("usesByPlayer");
            for (String key : per.method_10541()) {
                // Keys that don't parse as a UUID are skipped rather than failing the whole load.
                try {
                    usesByPlayer.put(UUID.fromString(key), per.method_10550(key));
                } catch (IllegalArgumentException ignored) {
                    // Skip entries whose key is not a UUID.
                }
            }
        }
        species = tag.method_10545("species") ? class_2960.method_60654(tag.method_10558("species")) : null;
        deadline = tag.method_10537("deadline");
        riftId = tag.method_10545("riftId") ? tag.method_25926("riftId") : null;
        typeColor = tag.method_10550("typeColor");
    }

    /** Forward migrations. v1 had a single boolean claim; v2 seeds the global use
     * counter from it (a claimed Remnant counts as fully used). */
    private static void migrate(class_2487 tag, int fromVersion) {
        if (fromVersion < 2) {
            // A claimed v1 Remnant gets Integer.MAX_VALUE. consumeUse never increments that value,
            // so it cannot overflow.
            tag.method_10569("usesConsumed", tag.method_10577("claimed") ? Integer.MAX_VALUE : 0);
            tag.method_10551("claimed");
        }
    }

    // ---- Client sync (getUpdatePacket + getUpdateTag) ----

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // Clients receive only cosmetic fields; ids and use counts stay server-side.
        class_2487 tag = new class_2487();
        tag.method_10569("version", DATA_VERSION);
        if (species != null) tag.method_10582("species", species.toString());
        tag.method_10544("deadline", deadline);
        tag.method_10569("typeColor", typeColor);
        return tag;
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2596 method_38235() {
        return getUpdatePacket();
    }

    // ---- Per-world index record ----

    /**
     * Build a {@link RemnantSavedData.RemnantRecord} from this BE's current fields.
     * The caller chooses when to {@code RemnantSavedData.get(server).upsert(...)}.
     */
    public RemnantSavedData.RemnantRecord recordFromBe() {
        // Requires the level to be set, since the dimension key is read from it.
        return new RemnantSavedData.RemnantRecord(
                remnantId,
                method_11016(),
                field_11863.method_27983(),
                species,
                deadline,
                riftId
        );
    }

    // ---- Population ----

    /**
     * Resolve the primary-type colour for the species via Cobblemon's species
     * registry. Returns {@code 0} when the species is unresolvable or the lookup fails.
     */
    private static int resolveTypeColor(class_2960 species) {
        try {
            Species sp = PokemonSpecies.getByIdentifier(species);
            // An unknown species gives 0, the "unresolved" colour.
            if (sp == null) return 0;
            // Keep only the 0x00RRGGBB part of the type's hue.
            return sp.getPrimaryType().getHue() & 0xFFFFFF;
        } catch (Exception e) {
            Constants.LOG.warn("[S22] type-colour resolve failed for {}: {}", species, e.toString());
            return 0;
        }
    }

    /**
     * Single init entry point: populates fields, resolves the type colour, upserts the
     * {@code RemnantRecord} into {@link RemnantSavedData}, marks dirty, syncs clients and
     * plays the coalesce burst. Re-calling on an already-initialized BE logs a warning
     * and does nothing. Only acts on a server level.
     */
    public void initRemnant(UUID remnantId, class_2960 species, long deadline, UUID riftId) {
        // A second call must not replace the identity or re-upsert the index row.
        if (this.remnantId != null) {
            Constants.LOG.warn("[S22] RemnantBlockEntity.initRemnant called on already-initialized BE @ {} (existing remnantId={}); ignoring", method_11016(), this.remnantId);
            return;
        }
        // On a client level, nothing is populated.
        if (!(field_11863 instanceof class_3218 sl)) return;
        MinecraftServer server = sl.method_8503();
        this.remnantId = remnantId;
        this.species = species;
        this.deadline = deadline;
        this.riftId = riftId;
        this.typeColor = resolveTypeColor(species);
        // The index row is written before the client sync, so the row exists as soon as the
        // Remnant is visible.
        RemnantSavedData.get(server).upsert(recordFromBe());
        method_5431();
        sl.method_8413(method_11016(), method_11010(), method_11010(), 2);
        emitCoalesceBurst(sl, method_11016());
    }

    // ---- Claim ----

    /**
     * Validate and apply a claim. On {@code SUCCESS}: consumes one use, stamps the
     * attunement onto the held stack and marks dirty; once the global limit is reached the
     * index row is removed and the placed block is swapped to {@code AIR} via
     * {@link ArenaProtection#setBlockAsSystem}. On any non-SUCCESS result nothing changes
     * and the {@code ClaimResult} is returned to the caller.
     *
     * <p>Returns empty (no-op) when the BE has not been initialized via {@link #initRemnant}.</p>
     */
    public Optional<ClaimResult> tryClaim(class_3218 level, class_3222 player, class_1799 mainHandStack) {
        MinecraftServer server = level.method_8503();
        // A deadline of 0 or less counts as uninitialized, like a missing id or species.
        if (remnantId == null || species == null || deadline <= 0) {
            Constants.LOG.warn("[S22] tryClaim on uninitialized remnant BE @ {}; rejecting (no state change)", method_11016());
            return Optional.empty();
        }
        RemnantUseLimits.Gate gate = useGate(player);
        // Only global exhaustion goes into validateClaim; the per-player limit is applied after.
        ClaimResult result = RemnantLifecycle.validateClaim(
                mainHandStack,
                gate == RemnantUseLimits.Gate.EXHAUSTED_GLOBAL,
                deadline,
                level.method_8510()
        );
        // Other denials keep their own result; the per-player limit only replaces a success.
        if (result == ClaimResult.SUCCESS && gate == RemnantUseLimits.Gate.EXHAUSTED_PLAYER) {
            result = ClaimResult.PLAYER_LIMIT;
        }
        if (result != ClaimResult.SUCCESS) {
            return Optional.of(result);
        }
        // Consumed before stamping, so the use that reaches the limit still succeeds and is
        // counted.
        consumeUse(player);

        // Stamp the attunement onto the held stack.
        mainHandStack.method_57379(ModComponents.ATTUNEMENT.get(), species);

        // Checked after consuming: for example, with a limit of 3 and 2 uses consumed, this claim
        // succeeds and the Remnant is spent.
        boolean spent = exhaustedGlobally();
        if (spent) {
            RemnantSavedData.get(server).remove(remnantId);
        }
        method_5431();

        player.method_7353(
                class_2561.method_43469("brecher_hyperspace_rifts.remnant.attuned", speciesDisplayName(species)),
                true
        );
        emitAbsorbBurst(level, method_11016());
        // The block swap comes last, after the message and burst have used this entity's position
        // and species.
        if (spent) {
            // Swap the placed block to AIR under the system-mode flow so the arena protection admits it.
            ArenaProtection.setBlockAsSystem(level, method_11016(), class_2246.field_10124.method_9564(), 3);
        }
        return Optional.of(ClaimResult.SUCCESS);
    }

    private RemnantUseLimits.Gate useGate(class_3222 player) {
        RuntimeConfigSnapshot.RemnantTuning remnant =
                ServerRuntimeContexts.require(player).config().remnant();
        return RemnantUseLimits.gate(
                remnant.attunePerPlayer(),
                remnant.attuneUses(),
                usesConsumed,
                usesByPlayer.getOrDefault(player.method_5667(), 0)
        );
    }

    private RuntimeConfigSnapshot.RemnantTuning remnantTuning() {
        return field_11863 instanceof class_3218 serverLevel
                ? ServerRuntimeContexts.require(serverLevel).config().remnant()
                : new RuntimeConfigSnapshot.RemnantTuning(
                        RemnantConfig.ATTUNE_USES,
                        RemnantConfig.ATTUNE_PER_PLAYER
                );
    }

    /** Apply one repeatable use while keeping the global field's sentinel stable. */
    private void consumeUse(class_3222 player) {
        // The MAX_VALUE sentinel from migration stays fixed; all other values count up by one.
        if (usesConsumed != Integer.MAX_VALUE) {
            usesConsumed++;
        }
        // The per-player count always grows, even when the global count is the sentinel.
        usesByPlayer.merge(player.method_5667(), 1, Integer::sum);
    }

    /**
     * Grant a Depleted Crystal attuned to this Remnant's species, consuming one use.
     * Denied when the global or per-player limit is reached or the deadline has passed.
     * Once the global limit is reached the index row is removed and the block swapped to
     * {@code AIR}. Returns empty when the BE has not been initialized.
     */
    public Optional<ClaimResult> tryGrantDepleted(class_3218 level, class_3222 player) {
        MinecraftServer server = level.method_8503();
        if (remnantId == null || species == null || deadline <= 0) {
            Constants.LOG.warn("[S28] tryGrantDepleted on uninitialized remnant BE @ {}; rejecting", method_11016());
            return Optional.empty();
        }
        RemnantUseLimits.Gate gate = useGate(player);
        // Order matters here: global exhaustion reports ALREADY_CLAIMED before expiry, and the
        // per-player limit is checked last. This differs from tryClaim.
        if (gate == RemnantUseLimits.Gate.EXHAUSTED_GLOBAL) {
            return Optional.of(ClaimResult.ALREADY_CLAIMED);
        }
        if (level.method_8510() >= deadline) {
            return Optional.of(ClaimResult.EXPIRED);
        }
        if (gate == RemnantUseLimits.Gate.EXHAUSTED_PLAYER) {
            return Optional.of(ClaimResult.PLAYER_LIMIT);
        }

        consumeUse(player);
        class_1799 depleted = new class_1799(ModRegistries.DEPLETED_CRYSTAL.get());
        CrystalData.setAttunement(depleted, species);
        // The crystal goes into an empty main hand first, then into the inventory. If the
        // inventory is full, it is dropped in the world.
        if (player.method_6047().method_7960()) {
            player.method_6122(class_1268.field_5808, depleted);
        } else if (!player.method_7270(depleted)) {
            player.method_7328(depleted, false);
        }

        boolean spent = exhaustedGlobally();
        if (spent) {
            RemnantSavedData.get(server).remove(remnantId);
        }
        method_5431();
        player.method_7353(
                class_2561.method_43469(
                        "brecher_hyperspace_rifts.remnant.depleted_formed",
                        speciesDisplayName(species)
                ),
                true
        );
        emitAbsorbBurst(level, method_11016());
        if (spent) {
            ArenaProtection.setBlockAsSystem(level, method_11016(), class_2246.field_10124.method_9564(), 3);
        }
        return Optional.of(ClaimResult.SUCCESS);
    }

    private static class_2561 speciesDisplayName(class_2960 species) {
        // For example, species "mod:foo" gives the key "mod.species.foo.name", falling back to the
        // text "foo".
        return class_2561.method_48321(
                species.method_12836() + ".species." + species.method_12832() + ".name",
                species.method_12832()
        );
    }

    private static void emitCoalesceBurst(class_3218 sl, class_2338 bp) {
        sl.method_14199(class_2398.field_23190,
                bp.method_10263() + 0.5, bp.method_10264() + 1.0, bp.method_10260() + 0.5,
                40, 0.35, 0.5, 0.35, 0.05);
        sl.method_8396(null, bp, class_3417.field_14703, class_3419.field_15245, 0.7F, 1.4F);
    }

    private static void emitAbsorbBurst(class_3218 level, class_2338 bp) {
        level.method_14199(class_2398.field_11207,
                bp.method_10263() + 0.5, bp.method_10264() + 1.0, bp.method_10260() + 0.5,
                50, 0.2, 0.4, 0.2, 0.12);
        level.method_14199(class_2398.field_17909,
                bp.method_10263() + 0.5, bp.method_10264() + 1.0, bp.method_10260() + 0.5,
                1, 0.0, 0.0, 0.0, 0.0);
        level.method_8396(null, bp, class_3417.field_14709, class_3419.field_15245, 0.8F, 1.2F);
    }

    // ---- Load-time reconciliation ----

    /**
     * Schedules server-side reconciliation of an initialized Remnant once its chunk has
     * loaded:
     *
     * <ul>
     *   <li><b>Expired and still indexed:</b> swap the placed block to {@code AIR}
     *       and drop the row from {@link RemnantSavedData}.</li>
     *   <li><b>Exhausted or expired, no index row:</b> swap the placed block to {@code AIR}.</li>
     *   <li><b>Live, no index row:</b> re-{@code upsert} the row.</li>
     * </ul>
     *
     * <p>Defers via {@link CommonInit#runAfterChunkLoad}. Uninitialized Remnants
     * ({@code remnantId == null}) and client levels are skipped.</p>
     */
    @Override
    public void method_31662(class_1937 newLevel) {
        super.method_31662(newLevel);
        // Client levels (field_9236) and a null level are ignored.
        if (newLevel == null || newLevel.field_9236) {
            return;
        }
        // Uninitialized Remnants have no index row to reconcile.
        if (!(newLevel instanceof class_3218 sl) || remnantId == null) return;
        CommonInit.runAfterChunkLoad(sl, () -> reconcileAfterChunkLoad(sl));
    }

    private void reconcileAfterChunkLoad(class_3218 sl) {
        if (method_11015() || remnantId == null) return;
        // Skipped when the block at this position no longer holds a Remnant entity.
        if (!(sl.method_8321(method_11016()) instanceof RemnantBlockEntity)) return;
        MinecraftServer server = sl.method_8503();
        if (server == null) return;
        RemnantSavedData data = RemnantSavedData.get(server);
        RemnantSavedData.RemnantRecord rec = data.get(remnantId);
        long now = sl.method_8510();
        // The index row's deadline decides here, not this entity's field.
        if (rec != null && rec.deadline() <= now) {
            ArenaProtection.setBlockAsSystem(sl, method_11016(), class_2246.field_10124.method_9564(), 3);
            data.remove(remnantId);
            return;
        }
        // There is no row, and the Remnant is used up or expired, so only the block is removed.
        if (rec == null && (exhaustedGlobally() || deadline <= now)) {
            ArenaProtection.setBlockAsSystem(sl, method_11016(), class_2246.field_10124.method_9564(), 3);
            return;
        }
        // There is no row, but the Remnant is still live, so the row is restored from this
        // entity's fields.
        if (rec == null && !exhaustedGlobally() && deadline > now) {
            data.upsert(recordFromBe());
        }
    }

}
