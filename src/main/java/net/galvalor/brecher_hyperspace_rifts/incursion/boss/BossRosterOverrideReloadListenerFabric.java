/*
 * Fabric form of the roster override listener that exposes a fixed identifier,
 * brecher_hyperspace_rifts:boss_roster_overrides, through getFabricId.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.class_2960;

public final class BossRosterOverrideReloadListenerFabric extends BossRosterOverrideReloadListener
        implements IdentifiableResourceReloadListener {
    /**
     * Built from the shared DIRECTORY constant so the id follows the data folder name.
     */
    private static final class_2960 ID = class_2960.method_60655(
            "brecher_hyperspace_rifts", BossRosterOverrideReloadListener.DIRECTORY);
    @Override public class_2960 getFabricId() { return ID; }
}
