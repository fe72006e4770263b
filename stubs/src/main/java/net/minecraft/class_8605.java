// Stand-in for Minecraft's net.minecraft.server.network.ServerPlayerConfigurationTask (intermediary class_8605): not the real game; only what the mod calls.
package net.minecraft;

import java.util.function.Consumer;

/** A step of a connection's configuration phase: it sends its packets and is completed by key. */
public interface class_8605 {
    void method_52376(Consumer<class_2596<?>> sender);

    class_8606 method_52375();

    record class_8606(String id) {
    }
}
