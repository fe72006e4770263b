// Stand-in for Minecraft's net.minecraft.sound.SoundEvent (intermediary class_3414): not the real game; only what the stand-in world needs to record sounds.
package net.minecraft;

/** A sound, named by its id. */
public final class class_3414 {
    private final String id;

    public class_3414(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
