// Stand-in for Minecraft's net.minecraft.util.hit.BlockHitResult (intermediary class_3965): not the real game; only what the mod calls.
package net.minecraft;

/** Where a player's use hit a block: the point, the face, the block and whether inside it. */
public class class_3965 {
    private final class_243 pos;
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean insideBlock;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this.pos = pos;
        this.side = side;
        this.blockPos = blockPos;
        this.insideBlock = insideBlock;
    }

    /** getBlockPos */
    public class_2338 method_17777() { return blockPos; }

    public class_243 getPos() { return pos; }

    public class_2350 getSide() { return side; }

    public boolean isInsideBlock() { return insideBlock; }
}
