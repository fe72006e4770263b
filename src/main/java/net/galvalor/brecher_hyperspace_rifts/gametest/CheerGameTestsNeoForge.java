/*
 * Registers three cheer game tests with NeoForge. Each forwards its GameTestHelper to
 * CheerGameTestLogic and allows 100 ticks, five seconds at 20 ticks per second, for the logic to
 * succeed or fail.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Prefixing is off, so template empty is used exactly as named.
 */
@GameTestHolder("brecher_hyperspace_rifts")
@PrefixGameTestTemplate(false)
public class CheerGameTestsNeoForge {

    @GameTest(template = "empty", timeoutTicks = 100)
    public void cheerBudgetPerPlayerEnforced(GameTestHelper h) {
        CheerGameTestLogic.cheerBudgetPerPlayerEnforced(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void silencedZeroBlocksCast(GameTestHelper h) {
        CheerGameTestLogic.silencedZeroBlocksCast(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void freeSpiritZeroesItemCost(GameTestHelper h) {
        CheerGameTestLogic.freeSpiritZeroesItemCost(h);
    }
}
