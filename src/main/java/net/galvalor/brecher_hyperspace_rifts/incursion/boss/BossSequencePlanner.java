/*
 * Builds a reproducible boss sequence for a rift tier from a run seed, drawing one species per
 * stage. The tier's default profile fixes the stage count, StagePlanner picks each stage's role,
 * and the registry supplies the matching weighted pool; the finished sequence is checked against
 * the registry before it is returned.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.DrawResult;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.RiftRng;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.SplitMix64;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedDraw;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedEntry;

/**
 * Deterministic single-species boss-sequence generation from a run seed.
 * Weighted-draws one species per stage from the role-filtered pool, each
 * stage using its own derived seed.
 */
public final class BossSequencePlanner {

    private final WorldBossRegistry registry;

    public BossSequencePlanner(WorldBossRegistry registry) {
        this.registry = Objects.requireNonNull(registry, "registry");
    }

    public RiftBossSequence plan(RiftTier tier, long runSeed) {
        RiftTierProfile profile = RiftTierProfiles.defaultFor(tier);
        List<class_2960> sequence = new ArrayList<>(profile.stageCount());
        for (int stageIndex = 0; stageIndex < profile.stageCount(); stageIndex++) {
            BossRole role = StagePlanner.roleForStage(stageIndex, profile.stageCount());
            List<BossEntry> pool = registry.roleFilteredPool(tier, role);
            // An empty pool aborts planning instead of skipping the stage, so a returned sequence
            // has exactly one species per stage.
            if (pool.isEmpty()) {
                throw new IllegalStateException("empty " + role + " pool for " + tier);
            }
            // Species ids pass through the draw as strings and are parsed back into ids when
            // added.
            List<WeightedEntry> weighted = pool.stream()
                    .map(e -> new WeightedEntry(e.species().toString(), e.weight()))
                    .toList();
            // The seed depends only on runSeed, tier and stageIndex, the other arguments being
            // fixed at 0, so the same run seed and tier always yield the same sequence and no
            // stage's draw affects another's.
            SplitMix64 rng = new SplitMix64(RiftRng.deriveStageSeed(runSeed, tier,
                    0, stageIndex, 0));
            // An empty set is passed and no earlier picks are fed in, so each stage draws from its
            // full role pool.
            DrawResult draw = WeightedDraw.draw(weighted, Set.of(), rng);
            if (draw.isExhausted()) {
                throw new IllegalStateException("boss sequence draw exhausted for " + tier);
            }
            sequence.add(class_2960.method_60654(draw.selectedId()));
        }
        RiftBossSequence result = new RiftBossSequence(sequence);
        if (!result.isCompatible(tier, registry)) {
            throw new IllegalStateException("generated boss sequence failed validation for " + tier);
        }
        return result;
    }
}
