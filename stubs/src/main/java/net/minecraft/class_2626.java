// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.BlockUpdateS2CPacket (intermediary class_2626): not the real game; only what the mod calls.
package net.minecraft;

/** Tells a client the block state at a position (read from the world when made). */
public class class_2626 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2680 state;

    public class_2626(class_1922 world, class_2338 pos) {
        this(pos, world.method_8320(pos));
    }

    public class_2626(class_2338 pos, class_2680 state) {
        this.pos = pos.method_10062();
        this.state = state;
    }

    public class_2338 getPos() { return pos; }

    public class_2680 getState() { return state; }

    @Override public String toString() { return "BlockUpdateS2CPacket{" + pos.method_23854() + " -> " + state + "}"; }
}
