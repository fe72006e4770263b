package net.galvalor.brecher_hyperspace_rifts.rifts.interaction;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8150;
import net.galvalor.brecher_hyperspace_rifts.blocks.AltarBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.RiftBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.RiftExitBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.convergence.ConvergenceSummonService;
import net.galvalor.brecher_hyperspace_rifts.dimension.RiftExitService;
import net.galvalor.brecher_hyperspace_rifts.economy.omen.OmenService;
import net.galvalor.brecher_hyperspace_rifts.item.omen.OmenItem;
import net.galvalor.brecher_hyperspace_rifts.rifts.join.RiftJoinService;

/**
 * The rift portal is an Interaction hitbox. One marker entity per placed
 * rift; clicks and punches on it are routed here and dispatched by the rift
 * block currently at the entity's recorded position.
 *
 * <p>The markers are bound to their rift via
 * {@code brecherhyperspacerifts_rift@<packedRiftPos>} scoreboard tags.
 */
public final class RiftPortalInteraction {

    /** Scoreboard-tag prefix binding a marker to its rift (suffix = packed position). */
    private static final String TAG_PREFIX = "brecherhyperspacerifts_rift@";

    /**
     * Both sizes are also checked in hasCurrentGeometry. Changing either value makes the next
     * ensure replace every existing marker.
     */
    private static final float BOX_WIDTH = 2.4f;
    private static final float BOX_HEIGHT = 2.8f;
    /** Vertical offset of the marker relative to the rift block. */
    private static final double POS_Y_OFFSET = 0.0D;

    private RiftPortalInteraction() {}

    /** Ensures exactly one managed marker for this rift exists at its block's current position. */
    public static void ensure(class_3218 level, class_2338 riftPos) {
        // The first match already at the expected geometry is kept. Every other match is removed,
        // including duplicates and markers with an old size or position. A new marker is spawned
        // only when none qualified, so repeated calls settle on one marker.
        class_8150 keeper = null;
        for (class_8150 e : findFor(level, riftPos)) {
            if (keeper == null && hasCurrentGeometry(e, riftPos)) {
                keeper = e;
            } else {
                e.method_31472();
            }
        }
        if (keeper == null) {
            spawn(level, riftPos);
        }
    }

    /** Discards this rift's markers. */
    public static void remove(class_3218 level, class_2338 riftPos) {
        for (class_8150 e : findFor(level, riftPos)) e.method_31472();
    }

    /**
     * Routes a right-click on a managed marker: delegates to the interaction
     * for the rift block currently at that position. No-op (false) for clicks
     * on other entities.
     */
    public static boolean handleInteract(
            class_3218 level, class_1297 clicked, class_3222 player, class_1268 hand) {
        // Returns false so other entities keep their normal handling. From here on a marker always
        // returns true, even when nothing happens.
        if (!(clicked instanceof class_8150)) return false;
        class_2338 riftPos = riftPosOf(clicked);
        if (riftPos == null) return false;

        // Only the main hand acts; the off-hand call is consumed without effect.
        if (hand != class_1268.field_5808) return true;

        // Dispatch goes by the block now at the tagged position, not by anything stored on the
        // marker. A rift block replaced in place keeps working through the same marker.
        class_2248 block = level.method_8320(riftPos).method_26204();
        if (block instanceof RiftBlock) {
            class_1799 held = player.method_5998(class_1268.field_5808);
            if (held.method_7909() instanceof OmenItem omen) {
                OmenService.applyOmen(level, riftPos, player, omen, held);
            } else {
                RiftJoinService.requestPreview(player, level, riftPos);
            }
        } else if (block instanceof RiftExitBlock) {
            RiftExitService.requestExit(player);
        } else if (block instanceof AltarBlock) {
            if (level.method_8321(riftPos) instanceof AltarBlockEntity altar) {
                ConvergenceSummonService.handlePortalJoin(
                        level, player, altar, player.method_5998(class_1268.field_5808));
            } else {
                clicked.method_31472(); // no block entity -> stale marker
            }
        } else {
            clicked.method_31472(); // no rift block -> stale marker
        }
        return true;
    }

    /**
     * Routes a punch on a managed marker: creative players destroy the
     * matching rift block; the punch is always consumed.
     */
    public static boolean handleAttack(class_3218 level, class_1297 clicked, class_3222 player) {
        if (!(clicked instanceof class_8150)) return false;
        class_2338 riftPos = riftPosOf(clicked);
        if (riftPos == null) return false;
        class_2248 block = level.method_8320(riftPos).method_26204();
        // The block is broken only for a player whose method_31549().field_7477 is set and only
        // for the three rift block kinds. Any other block at the position is left alone.
        if (player.method_31549().field_7477
                && (block instanceof RiftBlock || block instanceof RiftExitBlock
                        || block instanceof AltarBlock)) {
            level.method_22352(riftPos, false);
        }
        return true;
    }

    /** True for an interaction entity bound to one of our rifts. */
    public static boolean isManagedClickTarget(class_1297 e) {
        return e instanceof class_8150 && riftPosOf(e) != null;
    }

    private static String tagFor(class_2338 riftPos) {
        // The suffix is the packed position written as a decimal long, which may be negative.
        // riftPosOf parses it back.
        return TAG_PREFIX + riftPos.method_10063();
    }

    /** The rift position this marker is bound to, or null if it isn't one of ours. */
    private static class_2338 riftPosOf(class_1297 e) {
        // The first prefixed tag whose suffix parses wins, and later ones are ignored. A suffix
        // that is not a long is skipped rather than thrown.
        for (String t : e.method_5752()) {
            if (t.startsWith(TAG_PREFIX)) {
                try {
                    return class_2338.method_10092(Long.parseLong(t.substring(TAG_PREFIX.length())));
                } catch (NumberFormatException ignored) {
                    // malformed tag -> not ours to trust
                }
            }
        }
        return null;
    }

    /**
     * The search box is the rift block grown by 3 on every side, a 7x7x7 cube. A marker outside it
     * is not found by ensure or remove.
     */
    private static List<class_8150> findFor(class_3218 level, class_2338 riftPos) {
        String tag = tagFor(riftPos);
        // Match the exact tag, not just the prefix.
        class_238 box = new class_238(riftPos).method_1014(3.0D);
        return level.method_8390(class_8150.class, box, e -> e.method_5752().contains(tag));
    }

    /** True only if {@code e} is exactly where {@link #spawn} would put it; else it is discarded and respawned. */
    private static boolean hasCurrentGeometry(class_8150 e, class_2338 riftPos) {
        double x = riftPos.method_10263() + 0.5D;
        double y = riftPos.method_10264() + POS_Y_OFFSET;
        double z = riftPos.method_10260() + 0.5D;
        // The 0.001 tolerance absorbs rounding between the float box sizes and the double
        // coordinates centred on +0.5.
        return Math.abs(e.method_23317() - x) < 0.001D
                && Math.abs(e.method_23318() - y) < 0.001D
                && Math.abs(e.method_23321() - z) < 0.001D
                && Math.abs(e.method_17681() - BOX_WIDTH) < 0.001D
                && Math.abs(e.method_17682() - BOX_HEIGHT) < 0.001D;
    }

    private static void spawn(class_3218 level, class_2338 riftPos) {
        double x = riftPos.method_10263() + 0.5D;
        double y = riftPos.method_10264() + POS_Y_OFFSET;
        double z = riftPos.method_10260() + 0.5D;

        // The marker is built from NBT: id, a Pos list of three doubles, size, response and the
        // binding tag. If creation yields nothing, no entity is added and the next ensure tries
        // again.
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", "minecraft:interaction");
        class_2499 pos = new class_2499();
        pos.add(class_2489.method_23241(x));
        pos.add(class_2489.method_23241(y));
        pos.add(class_2489.method_23241(z));
        nbt.method_10566("Pos", pos);
        nbt.method_10548("width", BOX_WIDTH);
        nbt.method_10548("height", BOX_HEIGHT);
        nbt.method_10556("response", true);
        class_2499 tags = new class_2499();
        tags.add(class_2519.method_23256(tagFor(riftPos)));
        nbt.method_10566("Tags", tags);

        class_1299.method_5892(nbt, level).ifPresent(level::method_8649);
    }
}
