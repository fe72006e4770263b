/*
 * Checks that, while an arena region is protected, a block change and an item use made from inside
 * a NeoForge player-interaction callback are denied and rolled back. A probe listener is switched
 * between three modes; in each it lights a redstone lamp and takes one stick from the survival
 * player's four. After each interaction call the result is checked, a final direct write confirms
 * the denial has ended, and the finally block undoes the setup in reverse order.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherRegion;

/** NeoForge-only callback cancellation fixture. */
public final class NeoForgeArenaProtectionGameTestLogic {

    public static void earlyPlayerCallbacksAreGuarded(GameTestHelper helper) {
        UUID raidId = UUID.randomUUID();
        ServerLevel level = helper.getLevel();
        BrecherRegion region = null;
        ServerPlayer player = null;
        BlockPos lamp = null;
        BlockState lampBefore = null;
        ArenaMutationProbe probe = null;
        try {
            // Points the arena-protection override at this test level; the finally block sets it
            // back to null.
            GameTestRuntime.onlyOverrides().arenaProtectionLevel(level);
            // If no region is allocated, orElseThrow throws and the catch reports a failure. The
            // region then stays null, so the finally block skips the reset.
            region = GameTestRuntime.regions().allocate(raidId).orElseThrow();
            lamp = new BlockPos(region.centre().getX(), 64, region.centre().getZ());
            lampBefore = level.getBlockState(lamp);
            level.setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), Block.UPDATE_ALL);
            // Protection is turned on only after the lamp is placed, so the setup write happens
            // before it.
            ArenaProtection.activateRegionForTest(region, level);
            player = (ServerPlayer) GameTestPlayers.createUnlisted(helper);
            // Survival mode matters here: in creative mode, vanilla useItemOn restores the stack
            // count afterwards, which would hide the stick the probe consumes.
            player.setGameMode(GameType.SURVIVAL);
            player.moveTo(lamp.getX() + 2.5, lamp.getY() + 1.0, lamp.getZ() + 0.5, 0.0f, 0.0f);
            // Four sticks set the baseline count the assertion checks; a mutation that slips
            // through leaves three.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK, 4));
            probe = new ArenaMutationProbe(player, level, lamp);
            NeoForge.EVENT_BUS.register(probe);

            // The hit targets the centre of the lamp's top face, so useItemOn acts on the lamp
            // itself.
            BlockHitResult hit = new BlockHitResult(
                    Vec3.atCenterOf(lamp), Direction.UP, lamp, false);
            // Only the handler for the current mode mutates, so each phase tests one callback on
            // its own.
            probe.mode = ProbeMode.RIGHT_CLICK_BLOCK;
            assertDeniedAndRestored(helper, player, level, lamp,
                    player.gameMode.useItemOn(player, level, player.getMainHandItem(),
                            InteractionHand.MAIN_HAND, hit), "RightClickBlock");

            probe.mode = ProbeMode.ITEM_BEFORE_BLOCK;
            assertDeniedAndRestored(helper, player, level, lamp,
                    player.gameMode.useItemOn(player, level, player.getMainHandItem(),
                            InteractionHand.MAIN_HAND, hit), "ITEM_BEFORE_BLOCK");

            probe.mode = ProbeMode.RIGHT_CLICK_ITEM;
            assertDeniedAndRestored(helper, player, level, lamp,
                    player.gameMode.useItem(player, level, player.getMainHandItem(),
                            InteractionHand.MAIN_HAND), "RightClickItem");

            // setBlock returns false when a write is refused. Once all three calls have returned,
            // lighting the lamp directly must succeed; otherwise the denial set up during the
            // callbacks is still in force.
            if (!level.setBlock(lamp, level.getBlockState(lamp).setValue(BlockStateProperties.LIT, true), Block.UPDATE_ALL)) {
                helper.fail("NeoForge player callback context leaked after return");
                return;
            }
            helper.succeed();
        } catch (Throwable t) {
            helper.fail("NeoForge arena callback protection test threw: " + t);
        } finally {
            if (probe != null) NeoForge.EVENT_BUS.unregister(probe);
            // The region is reset only if protection is still on; release and the override clear
            // run however far setup got.
            if (region != null && region.isProtectionActive()) region.resetToVoid(level);
            if (lamp != null && lampBefore != null) level.setBlock(lamp, lampBefore, Block.UPDATE_ALL);
            GameTestRuntime.regions().release(raidId, null);
            GameTestRuntime.onlyOverrides().arenaProtectionLevel(null);
        }
    }

    private static void assertDeniedAndRestored(
            GameTestHelper helper, ServerPlayer player, ServerLevel level, BlockPos lamp,
            InteractionResult result, String phase) {
        // Passes only if the call returned FAIL, the lamp is still unlit and the hand still holds
        // exactly four sticks. A mutation that leaked through would show LIT true and a count of
        // 3.
        if (result != InteractionResult.FAIL
                || level.getBlockState(lamp).getValue(BlockStateProperties.LIT)
                || !player.getMainHandItem().is(Items.STICK)
                || player.getMainHandItem().getCount() != 4) {
            helper.fail("NeoForge " + phase + " mutation was not denied and rolled back");
        }
    }

    private enum ProbeMode { RIGHT_CLICK_BLOCK, ITEM_BEFORE_BLOCK, RIGHT_CLICK_ITEM }

    private static final class ArenaMutationProbe {
        private final ServerPlayer player;
        private final ServerLevel level;
        private final BlockPos lamp;
        private ProbeMode mode;

        private ArenaMutationProbe(ServerPlayer player, ServerLevel level, BlockPos lamp) {
            this.player = player;
            this.level = level;
            this.lamp = lamp;
        }

        @SubscribeEvent
        public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            // Comparing against the test player by identity ignores events from any other player.
            if (mode == ProbeMode.RIGHT_CLICK_BLOCK && event.getEntity() == player) mutate();
        }

        @SubscribeEvent
        public void onUseItemOnBlock(UseItemOnBlockEvent event) {
            // UseItemOnBlockEvent fires for more than one use phase; only the item-before-block
            // phase triggers the mutation.
            if (mode == ProbeMode.ITEM_BEFORE_BLOCK
                    && event.getUsePhase() == UseItemOnBlockEvent.UsePhase.ITEM_BEFORE_BLOCK
                    && event.getPlayer() == player) {
                mutate();
            }
        }

        @SubscribeEvent
        public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
            if (mode == ProbeMode.RIGHT_CLICK_ITEM && event.getEntity() == player) mutate();
        }

        /**
         * Makes the two changes assertDeniedAndRestored checks for: one stick consumed and the
         * lamp lit.
         */
        private void mutate() {
            player.getMainHandItem().shrink(1);
            level.setBlock(lamp,
                    level.getBlockState(lamp).setValue(BlockStateProperties.LIT, true),
                    Block.UPDATE_ALL);
        }
    }

    private NeoForgeArenaProtectionGameTestLogic() {}
}
