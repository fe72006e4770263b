// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.BlockEntityUpdateS2CPacket (intermediary class_2622): not the real game; only what the mod calls.
package net.minecraft;

/** Tells a client a block entity's data: its position, type and update tag. */
public class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2591<?> type;
    private final class_2487 nbt;

    public class_2622(class_2338 pos, class_2591<?> type, class_2487 nbt) {
        this.pos = pos;
        this.type = type;
        this.nbt = nbt;
    }

    /** create(blockEntity): the tag is the block entity's toInitialChunkDataNbt, with its world's registries. */
    public static class_2622 method_38585(class_2586 blockEntity) {
        class_1937 world = blockEntity.method_10997();
        class_7225.class_7874 registries = world == null ? null : world.method_30349();
        return new class_2622(blockEntity.method_11016(), blockEntity.method_11017(), blockEntity.method_16887(registries));
    }

    public class_2338 getPos() { return pos; }

    public class_2591<?> getBlockEntityType() { return type; }

    public class_2487 getNbt() { return nbt; }

    @Override public String toString() { return "BlockEntityUpdateS2CPacket{" + pos.method_23854() + " " + nbt + "}"; }
}
