// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.FabricServerConfigurationNetworkHandler: not the real Fabric API; only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8605;

/** Implemented by the server's configuration network handler (class_8610): its queue of configuration tasks. */
public interface FabricServerConfigurationNetworkHandler {
    void addTask(class_8605 task);

    void completeTask(class_8605.class_8606 key);
}
