package net.galvalor.brecher_hyperspace_rifts.convergence;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;

final class ConvergenceAltarSession {
    private ConvergenceAltarSession() {
    }

    /**
     * Both hooks clear only if the altar still holds the matching id. Success uses the raidId
     * captured here, and fail uses the id the raid passes in.
     */
    static void bind(BrecherRaidInstance raid, class_3218 altarLevel, class_2338 altarPos, UUID raidId) {
        raid.registerSuccessHook(ctx -> clearMatching(altarLevel, altarPos, raidId));
        raid.registerFailHook(terminalRaidId -> clearMatching(altarLevel, altarPos, terminalRaidId));
    }

    static boolean clearMatching(class_3218 level, class_2338 altarPos, UUID expectedRaidId) {
        // With no AltarBlockEntity at altarPos there is nothing to clear, and false is returned.
        if (!(level.method_8321(altarPos) instanceof AltarBlockEntity altar)) {
            return false;
        }
        UUID current = altar.activeRaidId();
        if (!matches(current, expectedRaidId)) {
            // Preserve an altar that has advanced to a newer owner. A stale or deferred callback from an old
            // wrapper must not erase it — only `clearActiveRaidIfMatches` may mutate the field, and we never
            // fall back to an unconditional clear.
            return false;
        }
        return altar.clearActiveRaidIfMatches(expectedRaidId);
    }

    /** True only when the altar's stored active-raid marker is the raid owned by this wrapper. Null-safe. */
    static boolean matches(UUID storedRaidId, UUID expectedRaidId) {
        // A null stored id never matches, so an already cleared altar is left alone even when
        // expectedRaidId is null.
        return storedRaidId != null && storedRaidId.equals(expectedRaidId);
    }
}
