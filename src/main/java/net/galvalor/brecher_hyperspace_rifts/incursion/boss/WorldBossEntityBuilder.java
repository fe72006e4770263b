package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Optional;
import java.util.function.Consumer;

import kotlin.Unit;

import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherRegion;
import net.galvalor.brecher_hyperspace_rifts.dimension.RaidTransitService;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherWorldBossEntity;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageRaidParams;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageSetupContext;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

import org.jetbrains.annotations.Nullable;

/**
 * Spawns a raid's world-boss puppet and binds it to the raid.
 *
 * <p>The puppet is a {@link PokemonEntity} of the boss species at the tier's
 * band-midpoint level, with 31 IVs (then the boss build, then the caller's
 * customizer), boss scale and full native HP. It stands at the region's boss
 * anchor facing the authored boss facing, with no AI, persistent, tagged to
 * the region for restart cleanup and marked as a world boss. The raid's shared
 * HP pool is not touched.
 *
 * <p>Every overload returns false, with nothing left in the world, when the
 * raid's region is gone, the species is unknown or the spawn fails.
 */
public final class WorldBossEntityBuilder {

    /** Render scale of every world-boss puppet. */
    public static final float BOSS_SCALE = 3.0f;

    private WorldBossEntityBuilder() {}

    /** Stage boss with its planned build and the stage's entity customizer. */
    public static boolean spawnAndBind(BrecherRaidInstance raid, StageSetupContext ctx, StageRaidParams params,
                                       @Nullable BossBuild build, Consumer<Pokemon> customizer) {
        return spawn(raid, ctx.raidLevel(), ctx.profile(), params.bossSpecies(), build, customizer);
    }

    /** Stage boss without a build or customizer. */
    public static boolean spawnAndBind(BrecherRaidInstance raid, StageSetupContext ctx, StageRaidParams params) {
        return spawnAndBind(raid, ctx, params, null, pokemon -> {});
    }

    /** Boss of {@code species} for a raid outside an incursion stage (Convergence). */
    public static boolean spawnAndBind(BrecherRaidInstance raid, class_3218 level, RiftTierProfile profile,
                                       class_2960 species, Consumer<Pokemon> customizer) {
        return spawn(raid, level, profile, species, null, customizer);
    }

    private static boolean spawn(BrecherRaidInstance raid, class_3218 level, RiftTierProfile profile,
                                 class_2960 speciesId, @Nullable BossBuild build, Consumer<Pokemon> customizer) {
        Optional<BrecherRegion> regionOpt = ServerRuntimeContexts.require(level).regions().get(raid.raidId());
        if (regionOpt.isEmpty()) {
            Constants.LOG.error("[S15b] boss spawn refused: no region lease for raid {}", raid.raidId());
            return false;
        }
        BrecherRegion region = regionOpt.get();
        Species species = PokemonSpecies.getByIdentifier(speciesId);
        if (species == null) {
            Constants.LOG.error("[S15b] boss spawn refused: unknown species {} for raid {}", speciesId, raid.raidId());
            return false;
        }
        PokemonEntity entity = null;
        try {
            Pokemon pokemon = species.create(WorldBossRegistry.bandMidpointLevel(profile));
            for (Stat stat : Stats.Companion.getPERMANENT()) {
                pokemon.getIvs().set(stat, 31);
            }
            if (build != null) BossBuildApplier.apply(pokemon, build);
            pokemon.setScaleModifier(BOSS_SCALE);
            customizer.accept(pokemon);
            // Full native HP after every stat mutation above.
            pokemon.setCurrentHealth(pokemon.getMaxHealth());

            class_2350 facing = region.layout().bossFacing();
            class_243 pos = region.bossSpawnPos();
            entity = pokemon.sendOut(level, pos, null, puppet -> {
                puppet.method_5977(true);
                puppet.method_5971();
                if (facing != null) {
                    float yaw = facing.method_10144();
                    puppet.method_5841().method_12778(PokemonEntity.getSPAWN_DIRECTION(), yaw);
                    puppet.method_36456(yaw);
                    puppet.field_6283 = yaw;
                    puppet.method_5847(yaw);
                }
                ((IBrecherWorldBossEntity) puppet).bhr_setWorldBoss(true);
                return Unit.INSTANCE;
            });
            if (entity == null) {
                Constants.LOG.error("[S15b] boss send-out of {} failed for raid {}", speciesId, raid.raidId());
                return false;
            }
            if (!RaidTransitService.tagEntityToRegion(entity, raid.raidId())) {
                throw new IllegalStateException("region tag refused for raid " + raid.raidId());
            }
            raid.bindBoss(entity);
            ServerRuntimeContexts.require(level).overrides().lastSpawnedEntity(entity);
            Constants.LOG.info("[S15b] boss {} spawned for raid {} at {} (level {})",
                    speciesId, raid.raidId(), pos, pokemon.getLevel());
            return true;
        } catch (Throwable t) {
            Constants.LOG.error("[S15b] boss spawn failed for raid {} species {}", raid.raidId(), speciesId, t);
            if (entity != null && !entity.method_31481()) entity.method_31472();
            return false;
        }
    }
}
