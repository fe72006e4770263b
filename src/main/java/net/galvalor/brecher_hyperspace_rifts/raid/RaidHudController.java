/*
 * Keeps one combat bar per raid and pushes raid state and outcome packets to players. Each send
 * draws its sequence number from the debug tracker and reports back to it afterwards. The bar
 * starts full and shows the boss species. updateProgress refreshes it from the shared health
 * ratio, and setStageContext retitles it for multi-stage raids. Each network or bar call is
 * wrapped so that one failure does not stop the rest, and clear detaches all players and hides the
 * bar.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import java.util.Collection;
import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.network.BrecherHyperspaceRiftsNetworkMessages;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidOutcomePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidStatePacket;
import net.galvalor.brecher_hyperspace_rifts.runtime.RaidDebugTracker;

import org.slf4j.Logger;

/**
 * Sends raid state and outcome packets to viewers and drives the raid's combat boss bar.
 * Send and boss bar failures are logged or swallowed, never rethrown.
 */
public final class RaidHudController {
    private final UUID raidId;
    private final class_2960 bossSpecies;
    private final SharedBossHealth health;
    private final RaidDebugTracker debug;
    private final Logger logger;
    private final class_3213 combatBar;
    /**
     * These start at 1/1 because the constructor builds the title after these initializers run, so
     * the first title shows only the species name.
     */
    private int stageNumber = 1;
    private int stageCount = 1;
    private boolean progressWarned;
    private boolean clearWarned;

    RaidHudController(UUID raidId, class_2960 bossSpecies, SharedBossHealth health, RaidDebugTracker debug,
                      Logger logger) {
        this.raidId = raidId;
        this.bossSpecies = bossSpecies;
        this.health = health;
        this.debug = debug;
        this.logger = logger;
        this.combatBar = new class_3213(title(), class_1259.class_1260.field_5784,
                class_1259.class_1261.field_5791);
        // Progress starts at 1.0, a full bar, before any damage is reported.
        this.combatBar.method_5408(1.0f);
    }

    /** One state packet per player; all packets of one call share a sequence number. */
    public void publishState(Collection<class_3222> recipients,
                             BiFunction<Short, UUID, RaidStatePacket> packetFactory) {
        // The sequence is drawn before the loop. It is still consumed, and recordStateSent still
        // runs, when recipients is empty or every send fails.
        short sequence = debug.nextSequence(raidId);
        for (class_3222 player : recipients) {
            try {
                BrecherHyperspaceRiftsNetworkMessages.RAID_STATE.accept(player,
                        packetFactory.apply(sequence, player.method_5667()));
            } catch (Throwable t) {
                logger.error(
                        "RAID_STATE send failed for raid {} player {} (log-only; continuing)",
                        raidId, player.method_5667(), t);
            }
        }
        debug.recordStateSent(raidId);
    }

    public void publishOutcome(Collection<class_3222> recipients, RaidOutcome outcome,
                               String resultKey) {
        // One packet object is built and sent to every recipient. outcome.name() throws on a null
        // outcome before anything is sent.
        RaidOutcomePacket packet = new RaidOutcomePacket(raidId, debug.nextSequence(raidId),
                outcome.name(), resultKey);
        for (class_3222 player : recipients) {
            try {
                BrecherHyperspaceRiftsNetworkMessages.RAID_OUTCOME.accept(player, packet);
            } catch (Throwable t) {
                logger.error(
                        "RAID_OUTCOME send failed for raid {} player {} (log-only; continuing)",
                        raidId, player.method_5667(), t);
            }
        }
        debug.recordOutcomeSent(raidId);
    }

    public void resendState(class_3222 player,
                            BiFunction<Short, UUID, RaidStatePacket> packetFactory) {
        try {
            // A resend draws its own sequence rather than reusing the one from the last broadcast.
            BrecherHyperspaceRiftsNetworkMessages.RAID_STATE.accept(player,
                    packetFactory.apply(debug.nextSequence(raidId), player.method_5667()));
        } catch (Throwable t) {
            logger.error(
                    "RAID_STATE resend failed for raid {} player {} (log-only; continuing)",
                    raidId, player.method_5667(), t);
        }
        debug.recordStateSent(raidId);
    }

    public void addPlayer(class_3222 player) {
        try {
            // Failures here are dropped without logging.
            combatBar.method_14088(player);
        } catch (Throwable ignored) {
        }
    }

    public void removePlayer(class_3222 player) {
        try {
            combatBar.method_14089(player);
        } catch (Throwable ignored) {
        }
    }

    public void updateProgress() {
        try {
            float fraction = health.ratio();
            // health.ratio() already returns 0 when max is not positive. A NaN or infinite value
            // is also forced to 0, and the result is then clamped, so a ratio of 1.3 shows as 1.0
            // and -0.2 shows as 0.
            if (!Float.isFinite(fraction)) {
                fraction = 0.0f;
            }
            combatBar.method_5408(Math.max(0.0f, Math.min(1.0f, fraction)));
        } catch (Throwable t) {
            // The flag is never reset, so only the first failure for this controller reaches the
            // log.
            if (!progressWarned) {
                progressWarned = true;
                logger.debug("combatBossBar progress update failed for raid {} (logged once)",
                        raidId, t);
            }
        }
    }

    public void clear() {
        try {
            combatBar.method_14094();
        } catch (Throwable t) {
            if (!clearWarned) {
                clearWarned = true;
                logger.debug("combatBossBar removeAllPlayers failed for raid {} (logged once)",
                        raidId, t);
            }
        }
        // A separate try block lets the bar still be hidden when removing players failed. Both
        // steps share clearWarned, so at most one of their failures is logged.
        try {
            combatBar.method_14091(false);
        } catch (Throwable t) {
            if (!clearWarned) {
                clearWarned = true;
                logger.debug("combatBossBar setVisible(false) failed for raid {} (logged once)",
                        raidId, t);
            }
        }
    }

    public void setStageContext(int stageNumber, int stageCount) {
        // Values below 1 are raised to 1, so (0, 3) titles the bar Stage 1/3. The fields are
        // updated even if retitling then fails.
        this.stageNumber = Math.max(1, stageNumber);
        this.stageCount = Math.max(1, stageCount);
        try {
            combatBar.method_5413(title());
        } catch (Throwable ignored) {
        }
    }

    public void setColor(class_1259.class_1260 color) {
        try {
            combatBar.method_5416(color);
        } catch (Throwable ignored) {
        }
    }

    /**
     * These accessors read bar state without a try block, unlike the mutating methods.
     */
    public float progressForTest() {
        return combatBar.method_5412();
    }

    public boolean visibleForTest() {
        return combatBar.method_14093();
    }

    public int playerCountForTest() {
        return combatBar.method_14092().size();
    }

    private class_2561 title() {
        // A species id ns:foo gives the key ns.species.foo.name, with the bare id path passed as
        // the second argument.
        class_2561 speciesName = class_2561.method_48321(
                bossSpecies.method_12836() + ".species." + bossSpecies.method_12832() + ".name",
                bossSpecies.method_12832());
        // Only multi-stage raids use the staged key. Its second argument is the assembled text,
        // for example "foo - Stage 2/3", followed by the species text and both numbers as
        // arguments.
        if (stageCount > 1) {
            return class_2561.method_48322(
                    "brecher_hyperspace_rifts.combat_hud.boss_bar_staged",
                    speciesName.getString() + " - Stage " + stageNumber + "/" + stageCount,
                    speciesName, stageNumber, stageCount);
        }
        return speciesName;
    }
}
