/*
 * Holds the resolved positions an arena uses: where the player and boss appear, each with an
 * optional facing, plus the exit block and the kill-plane height. The compact constructor throws
 * for any facing that fails the horizontal check, and the short constructor and legacy both pass
 * null facings, so they never trip it.
 */
package net.galvalor.brecher_hyperspace_rifts.arena;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/** Resolved arena-local coordinates used to enter, spawn, trial, and return. */
public record ArenaLayout(String arenaId, class_243 playerSpawn, @Nullable class_2350 playerFacing,
        class_243 bossSpawn, @Nullable class_2350 bossFacing, class_2338 exitPos,
        int killPlaneY) {

    public ArenaLayout(String arenaId, class_243 playerSpawn, class_243 bossSpawn,
            class_2338 exitPos, int killPlaneY) {
        this(arenaId, playerSpawn, null, bossSpawn, null, exitPos, killPlaneY);
    }

    public ArenaLayout {
        if (playerFacing != null && playerFacing.method_10166().method_10178()) {
            throw new IllegalArgumentException("playerFacing must be horizontal: " + playerFacing);
        }
        if (bossFacing != null && bossFacing.method_10166().method_10178()) {
            throw new IllegalArgumentException("bossFacing must be horizontal: " + bossFacing);
        }
    }

    /** Build the procedural default layout: shared spawn one block above the floor, exit at the platform edge. */
    public static ArenaLayout legacy(class_2338 anchor, int floorY, int platformRadius) {
        // Centres the spawn in the anchor block, one above the floor; with anchor x=10, z=-4 and
        // floorY=64 the spawn is (10.5, 65, -3.5), shared by player and boss.
        class_243 player = new class_243(anchor.method_10263() + 0.5, floorY + 1, anchor.method_10260() + 0.5);
        // With platformRadius 8 the exit sits 7 blocks along x from the anchor at spawn height,
        // and the kill plane lands six blocks below the floor (58 here).
        class_2338 exit = new class_2338(anchor.method_10263() + (platformRadius - 1), floorY + 1, anchor.method_10260());
        return new ArenaLayout(DefaultArenas.DEFAULT_ID, player, null, player, null,
                exit, floorY - 6);
    }
}
