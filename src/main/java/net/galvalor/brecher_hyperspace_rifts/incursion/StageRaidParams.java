package net.galvalor.brecher_hyperspace_rifts.incursion;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossEntry;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;

import org.jetbrains.annotations.Nullable;

/**
 * Data carrier for the inputs used to create a stage raid.
 *
 * @param bossSpecies         species id of the stage boss
 * @param maxHealth           health set on the boss entity
 * @param maxCatches          number of catches allowed
 * @param maxCheers           number of cheers allowed
 * @param recomputeBindInputs raw inputs for recomputing the boss bind; {@code null} when absent
 * @param shieldCount         shield count for the boss; {@code 0} when not given
 * @param balanceProfile      the stage's balance profile; {@code null} when absent
 */
public record StageRaidParams(
    class_2960 bossSpecies,
    float maxHealth,
    int maxCatches,
    int maxCheers,
    @Nullable RecomputeBindInputs recomputeBindInputs,
    int shieldCount,
    @Nullable RiftBalanceProfile balanceProfile
) {

    /** Constructor for callers that don't pass recompute-bind inputs. */
    public StageRaidParams(
        class_2960 bossSpecies,
        float maxHealth,
        int maxCatches,
        int maxCheers
    ) {
        // Shorthand constructors fill shieldCount with 0 and leave both optional references null.
        this(bossSpecies, maxHealth, maxCatches, maxCheers, null, 0, null);
    }

    /** Constructor for callers that don't pass shieldCount. */
    public StageRaidParams(
        class_2960 bossSpecies,
        float maxHealth,
        int maxCatches,
        int maxCheers,
        @Nullable RecomputeBindInputs recomputeBindInputs
    ) {
        this(bossSpecies, maxHealth, maxCatches, maxCheers, recomputeBindInputs, 0, null);
    }

    /** Constructor for callers that don't pass a balance profile. */
    public StageRaidParams(
        class_2960 bossSpecies,
        float maxHealth,
        int maxCatches,
        int maxCheers,
        @Nullable RecomputeBindInputs recomputeBindInputs,
        int shieldCount
    ) {
        this(bossSpecies, maxHealth, maxCatches, maxCheers, recomputeBindInputs, shieldCount, null);
    }

    @Nullable
    public RecomputeBindInputs recomputeBindInputs() {
        return recomputeBindInputs;
    }

    @Nullable
    public RiftBalanceProfile balanceProfile() {
        return balanceProfile;
    }

    /**
     * The raw inputs needed to recompute the boss bind, carried alongside
     * {@link #maxHealth}.
     */
    public record RecomputeBindInputs(
        int leveledBaseHp,
        RiftTierProfile profile,
        BossEntry entry
    ) {}
}
