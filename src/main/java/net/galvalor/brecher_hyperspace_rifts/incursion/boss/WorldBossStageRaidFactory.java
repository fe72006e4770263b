package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfiles;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageRaidFactory;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageRaidParams;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageSetupContext;

/**
 * {@link StageRaidFactory} that builds world-boss stage raids.
 *
 * <p><b>resolve recipe.</b> Looks up the planned boss species, its HP at the
 * band-midpoint level (falling back to base HP), and its
 * {@link WorldBossRegistry} entry. Any missing piece, an empty online party,
 * or a failure yields {@link Optional#empty()}.
 *
 * <p><b>HP scaling.</b> The max health comes from
 * {@link WorldBossRegistry#computeMaxHealth}, fed with the party size and the
 * balance profile's boss HP multiplier; the Cheer budget comes from the same
 * {@link RiftBalanceProfile}.
 */
public final class WorldBossStageRaidFactory implements StageRaidFactory {

    /**
     * registry and lookup are not null-checked here; a null one only shows up as a throw inside
     * resolve, which the catch turns into empty().
     */
    private final WorldBossRegistry registry;
    private final SpeciesHpLookup lookup;
    private final RiftBalanceProfile balanceProfile;

    public WorldBossStageRaidFactory(final WorldBossRegistry registry,
                                     final SpeciesHpLookup lookup) {
        // The two-argument form always binds the baseline balance profile.
        this(registry, lookup, RiftBalanceProfiles.baseline());
    }

    public WorldBossStageRaidFactory(final WorldBossRegistry registry,
                                     final SpeciesHpLookup lookup,
                                     final RiftBalanceProfile balanceProfile) {
        this.registry = registry;
        this.lookup = lookup;
        this.balanceProfile = Objects.requireNonNull(balanceProfile, "balanceProfile");
    }

    @Override
    public Optional<StageRaidParams> resolve(final StageSetupContext ctx) {
        // Everything runs inside the try so that any throw, from the context, the lookups or the
        // registry, becomes empty() instead of reaching the caller. Errors are caught too, since
        // the catch takes Throwable.
        try {
            int playerCount = ctx.onlinePartyIds().size();
            // With zero online players no raid is built, and no lookup runs.
            if (playerCount < 1) return Optional.empty();

            PlannedBoss pb = ctx.stagePlan().boss();
            // If this call throws on the planned species string, the catch below returns empty().
            class_2960 species = class_2960.method_60654(pb.species());

            // Band-midpoint HP, falling back to the species base HP.
            int bossLevel = WorldBossRegistry.bandMidpointLevel(ctx.profile());
            OptionalInt leveledHp = lookup.leveledMaxHp(species, bossLevel);
            // The leveled HP wins whenever present. Despite its name, baseHp holds whichever of
            // the two values was found.
            OptionalInt baseHp = leveledHp.isPresent() ? leveledHp : lookup.baseHp(species);
            if (baseHp.isEmpty()) return Optional.empty();

            // No registry row for the species: no world-boss raid.
            Optional<BossEntry> entryOpt = registry.bySpecies(species);
            if (entryOpt.isEmpty()) return Optional.empty();
            BossEntry entry = entryOpt.get();

            float maxHealth = WorldBossRegistry.computeMaxHealth(
                baseHp.getAsInt(), ctx.profile(), entry, playerCount, balanceProfile.dials().bossHpMultiplier());
            int maxCatches = WorldBossRegistry.resolveMaxCatches(ctx.profile(), entry);
            // Holds the same HP value, profile and entry that were passed to computeMaxHealth
            // above.
            StageRaidParams.RecomputeBindInputs bindInputs =
                new StageRaidParams.RecomputeBindInputs(baseHp.getAsInt(), ctx.profile(), entry);

            // The Cheer budget comes from the same balance profile as the HP multiplier, so
            // swapping profiles changes both.
            int maxCheers = balanceProfile.dials().cheerBudget();

            return Optional.of(new StageRaidParams(
                species, maxHealth, maxCatches, maxCheers, bindInputs, 0, balanceProfile));
        } catch (Throwable t) {
            // Never throw to the caller; any failure degrades to empty().
            Constants.LOG.error(
                "[S16] WorldBossStageRaidFactory.resolve failed for incursion {} tier {} — returning empty()",
                ctx.incursionId(), ctx.tier(), t);
            return Optional.empty();
        }
    }
}
