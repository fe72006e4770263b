// Stand-in for Fabric API's net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup: not the real Fabric API; only what the mod calls.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;

public final class FabricItemGroup {
    private FabricItemGroup() {
    }

    /** A builder for a creative tab that is registered in the item-group registry. */
    public static class_1761.class_7913 builder() {
        return new class_1761.class_7913();
    }
}
