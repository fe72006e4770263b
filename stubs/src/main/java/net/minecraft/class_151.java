// Stand-in for Minecraft's net.minecraft.util.InvalidIdentifierException (intermediary class_151): not the real game; only what the mod calls.
package net.minecraft;

public class class_151 extends RuntimeException {
    public class_151(String message) { super(message); }
}
