package net.galvalor.brecher_hyperspace_rifts.convergence;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.convergence.telemetry.ConvergenceTelemetryEvent;
import net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity;
import net.galvalor.brecher_hyperspace_rifts.runtime.SealBattleRegistry;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

import org.jetbrains.annotations.Nullable;

/**
 * Lifecycle of the pinned Pokémon a Seal battle is fought against: spawn,
 * owner-only battles and Poké Ball hits, capture bookkeeping, and cleanup on
 * battle end, logout, region teardown, server stop and restart.
 *
 * <p>Every pinned entity carries {@link #PINNED_TAG}, so one left behind by a
 * crash or a lost registry entry is still found and discarded by the sweeps.
 */
public final class SealEventHandlers {

    /** Command tag on every pinned Seal entity. */
    public static final String PINNED_TAG = "brecher_hyperspace_rifts:pinned_seal_entity";

    private SealEventHandlers() {}

    /**
     * One live Seal: the pinned entity, its owner, where it stands, the weakened
     * entity it was summoned from, the pinned Pokémon's own id (matched on
     * capture) and the attempt id shared by SealStart and SealEnd telemetry.
     */
    public record PinnedRef(UUID pinnedEntityId, UUID ownerUUID, class_5321<class_1937> dimension,
                            UUID weakenedEntityId, @Nullable UUID pokemonUuid,
                            @Nullable class_2960 bossSpecies, @Nullable UUID sealAttemptId) {
        /** A ref without a telemetry attempt id. */
        public PinnedRef(UUID pinnedEntityId, UUID ownerUUID, class_5321<class_1937> dimension,
                         UUID weakenedEntityId, @Nullable UUID pokemonUuid, @Nullable class_2960 bossSpecies) {
            this(pinnedEntityId, ownerUUID, dimension, weakenedEntityId, pokemonUuid, bossSpecies, null);
        }
    }

    /**
     * Sends out a fresh {@link WeakenedLegendaryEntity#PINNED_LEVEL} Pokémon of
     * {@code species} where the weakened entity stands, invulnerable and tagged
     * with {@link #PINNED_TAG}. Returns null when the species is unknown or the
     * send-out fails; nothing is registered here.
     */
    @Nullable
    public static PokemonEntity spawnPinned(class_3218 level, class_2960 species,
                                            WeakenedLegendaryEntity weakened, int priorCatches) {
        Species cobSpecies = PokemonSpecies.getByIdentifier(species);
        if (cobSpecies == null) {
            Constants.LOG.error("[S25] spawnPinned: unknown species {}", species);
            return null;
        }
        class_243 pos = new class_243(weakened.method_23317(), weakened.method_23318(), weakened.method_23321());
        PokemonEntity pinned = cobSpecies.create(WeakenedLegendaryEntity.PINNED_LEVEL).sendOut(level, pos, null, pokemon -> {
            pokemon.method_5684(true);
            pokemon.method_5780(PINNED_TAG);
            return Unit.INSTANCE;
        });
        if (pinned == null) {
            Constants.LOG.error("[S25] spawnPinned: send-out of {} failed at {}", species, pos);
            return null;
        }
        Constants.LOG.debug("[S25] pinned {} spawned as {} for weakened {} (prior catches {})",
                species, pinned.method_5667(), weakened.method_5667(), priorCatches);
        return pinned;
    }

    /**
     * Forgets the pinned entity (and every battle bound to it) and discards it.
     * Repeated calls, and ids with no entity, are harmless.
     */
    public static void cleanupPinned(MinecraftServer server, UUID pinnedEntityId) {
        Optional<PinnedRef> ref = seals(server).removePinned(pinnedEntityId);
        class_3218 level = ref.map(r -> server.method_3847(r.dimension())).orElse(null);
        discardEntity(server, level, pinnedEntityId);
    }

    /** Logout cleanup: every Seal the player owns ends. */
    public static void cleanupByOwner(MinecraftServer server, UUID ownerId) {
        cleanupByOwner(server, ownerId, "logout");
    }

    /** Ends every Seal owned by {@code ownerId}; {@code reason} is reported as the SealEnd result. */
    public static void cleanupByOwner(MinecraftServer server, UUID ownerId, String reason) {
        for (PinnedRef ref : seals(server).snapshot()) {
            if (!ref.ownerUUID().equals(ownerId)) continue;
            endSeal(server, ref, false, reason);
        }
    }

    /**
     * Start-up sweep: discards every entity carrying {@link #PINNED_TAG}, whatever
     * is registered. A pinned entity never outlives the server run that spawned it.
     */
    public static void sweepPinnedTag(MinecraftServer server) {
        int discarded = 0;
        for (class_3218 level : server.method_3738()) {
            for (class_1297 e : pinnedEntities(level)) {
                e.method_31472();
                discarded++;
            }
        }
        if (discarded > 0) {
            Constants.LOG.info("[S25] start-up sweep discarded {} pinned Seal entities", discarded);
        }
    }

    /** Discards tagged pinned entities that no registered Seal tracks. */
    public static void sweepOrphanedPinned(MinecraftServer server) {
        SealBattleRegistry<PinnedRef> seals = seals(server);
        for (class_3218 level : server.method_3738()) {
            for (class_1297 e : pinnedEntities(level)) {
                if (seals.containsPinned(e.method_5667())) continue;
                Constants.LOG.warn("[S25] discarding orphaned pinned Seal entity {}", e.method_5667());
                e.method_31472();
            }
        }
    }

    /** Server stop: ends every registered Seal, then sweeps any tagged leftovers. */
    public static void discardAllPinned(MinecraftServer server) {
        for (PinnedRef ref : seals(server).snapshot()) {
            endSeal(server, ref, false, "server-stop");
        }
        sweepPinnedTag(server);
    }

    /** True when any registered Seal is owned by one of {@code playerIds}. */
    public static boolean hasLiveSealFor(MinecraftServer server, Set<UUID> playerIds) {
        return seals(server).containsAnyPlayer(playerIds, PinnedRef::ownerUUID);
    }

    /**
     * A finished battle bound to a Seal ends it; the attempt counts as caught when
     * its pinned Pokémon was captured during the battle.
     */
    public static void onBattleEnd(MinecraftServer server, PokemonBattle battle) {
        SealBattleRegistry<PinnedRef> seals = seals(server);
        Optional<PinnedRef> ref = seals.byBattle(battle.getBattleId());
        if (ref.isEmpty()) return;
        boolean caught = seals.consumeCaptured(ref.get().pokemonUuid());
        endSeal(server, ref.get(), caught, "battle-end");
    }

    /** Only the owner may battle a pinned Seal entity; any other battle against it is cancelled. */
    public static void onBattleStartedPre(BattleStartedEvent.Pre event) {
        if (event.isCanceled()) return;
        PokemonBattle battle = event.getBattle();
        List<class_3222> players = battle.getPlayers();
        if (players.isEmpty()) return;
        SealBattleRegistry<PinnedRef> seals = ServerRuntimeContexts.require(players.get(0)).sealBattles();
        List<PinnedRef> refs = new ArrayList<>();
        collectPinned(battle.getSide1().getActors(), seals, refs);
        collectPinned(battle.getSide2().getActors(), seals, refs);
        for (PinnedRef ref : refs) {
            for (class_3222 player : players) {
                if (!player.method_5667().equals(ref.ownerUUID())) {
                    event.cancel();
                    event.setReason(class_2561.method_43471("brecher_hyperspace_rifts.seal.not_owner"));
                    return;
                }
            }
        }
    }

    /**
     * A ball that hits a pinned Seal entity is cancelled unless the Seal's owner
     * threw it; a ball with no resolvable thrower is cancelled too.
     */
    public static Unit onThrownPokeballHit(ThrownPokeballHitEvent event) {
        PokemonEntity target = event.getPokemon();
        if (!(target.method_37908() instanceof class_3218 level)) return Unit.INSTANCE;
        Optional<PinnedRef> ref = seals(level.method_8503()).byPinnedEntity(target.method_5667());
        if (ref.isEmpty()) return Unit.INSTANCE;
        class_1297 thrower = event.getPokeBall().method_24921();
        if (thrower == null || !thrower.method_5667().equals(ref.get().ownerUUID())) {
            event.cancel();
        }
        return Unit.INSTANCE;
    }

    /** Remembers the capture of a pinned Pokémon, read once when its battle ends. */
    public static void onPokemonCaptured(PokemonCapturedEvent event) {
        class_3222 player = event.getPlayer();
        SealBattleRegistry<PinnedRef> seals = ServerRuntimeContexts.require(player).sealBattles();
        UUID pokemonId = event.getPokemon().getUuid();
        for (PinnedRef ref : seals.snapshot()) {
            if (pokemonId.equals(ref.pokemonUuid())) {
                seals.markCaptured(pokemonId);
                Constants.LOG.info("[S25] Seal capture: {} caught pinned {} ({})",
                        player.method_5667(), ref.pinnedEntityId(), ref.bossSpecies());
                return;
            }
        }
    }

    private static void endSeal(MinecraftServer server, PinnedRef ref, boolean caught, String reason) {
        cleanupPinned(server, ref.pinnedEntityId());
        if (ref.sealAttemptId() == null || ref.bossSpecies() == null) return;
        // A telemetry failure must not stop the cleanup of the other Seals.
        try {
            ServerRuntimeContexts.require(server).telemetry().convergence(
                    new ConvergenceTelemetryEvent.SealEnd(ref.sealAttemptId(), ref.bossSpecies(), caught, reason));
        } catch (Throwable ignored) {}
    }

    private static void collectPinned(BattleActor[] actors, SealBattleRegistry<PinnedRef> seals, List<PinnedRef> out) {
        for (BattleActor actor : actors) {
            if (actor instanceof PokemonBattleActor pba && pba.getEntity() != null) {
                seals.byPinnedEntity(pba.getEntity().method_5667()).ifPresent(out::add);
            }
        }
    }

    private static List<class_1297> pinnedEntities(class_3218 level) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : level.method_27909()) {
            if (!e.method_31481() && e.method_5752().contains(PINNED_TAG)) found.add(e);
        }
        return found;
    }

    /** Looks in {@code level} first, then in every level, since a ref may be gone already. */
    private static void discardEntity(MinecraftServer server, @Nullable class_3218 level, UUID entityId) {
        class_1297 e = level != null ? level.method_14190(entityId) : null;
        if (e == null) {
            for (class_3218 l : server.method_3738()) {
                e = l.method_14190(entityId);
                if (e != null) break;
            }
        }
        if (e != null && !e.method_31481()) e.method_31472();
    }

    private static SealBattleRegistry<PinnedRef> seals(MinecraftServer server) {
        return ServerRuntimeContexts.require(server).sealBattles();
    }
}
