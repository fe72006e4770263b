// Stand-in for Minecraft's net.minecraft.block.AbstractBlock (intermediary class_4970): not the real game; only what the mod calls.
package net.minecraft;

import java.util.function.ToIntFunction;

/** Behaviour shared by every block; the defaults here are what a plain full solid block does. */
public abstract class class_4970 implements class_1935, net.minecraft.world.level.block.state.BlockBehaviour { // (H10: Mojang name)
    protected static final class_265 FULL_CUBE = new class_265(new class_238(0, 0, 0, 1, 1, 1));
    protected static final class_265 EMPTY_SHAPE = new class_265(null);

    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    public class_2251 getSettings() { return settings; }

    /** asItem: the block item registered for this block, or AIR. */
    public class_1792 method_8389() {
        class_1792 air = class_1802.field_8162; // makes sure the vanilla block items exist
        class_1792 item = class_1747.forBlock((class_2248) this);
        return item != null ? item : air;
    }

    /** canPathfindThrough: only non-solid blocks can be walked through. */
    protected boolean method_9516(class_2680 state, class_10 type) {
        return !settings.collidable;
    }

    /** getOutlineShape */
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return FULL_CUBE;
    }

    /** getCollisionShape: the outline when the block collides, else empty. */
    protected class_265 getCollisionShape(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.collidable ? method_9530(state, world, pos, context) : EMPTY_SHAPE;
    }

    /** getRenderType */
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** hasSidedTransparency */
    protected boolean method_9526(class_2680 state) {
        return false;
    }

    /** onStateReplaced: drops the block entity when the block itself changes. */
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (this instanceof class_2343 && !newState.method_27852(state.method_26204())) {
            world.method_8544(pos);
        }
    }

    /** onUse (no item, or the item passed to the default interaction). */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** onUseWithItem */
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                     class_1657 player, class_1268 hand, class_3965 hit) {
        return class_9062.field_47731;
    }

    /** onSyncedBlockEvent under its Mojang name (mixins target "triggerEvent"). */
    protected boolean triggerEvent(class_2680 state, class_1937 world, class_2338 pos, int type, int data) {
        return false;
    }

    /** AbstractBlock.Settings */
    public static class class_2251 {
        float hardness;
        float resistance;
        boolean dropsNothing;
        boolean opaque = true;
        boolean collidable = true;
        boolean toolRequired;
        ToIntFunction<class_2680> luminance = s -> 0;

        /** create */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** strength */
        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0F, resistance);
            return this;
        }

        /** dropsNothing */
        public class_2251 method_42327() {
            this.dropsNothing = true;
            return this;
        }

        /** luminance */
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }

        /** nonOpaque */
        public class_2251 method_22488() {
            this.opaque = false;
            return this;
        }

        /** requiresTool */
        public class_2251 method_29292() {
            this.toolRequired = true;
            return this;
        }

        /** noCollision */
        public class_2251 noCollision() {
            this.collidable = false;
            this.opaque = false;
            return this;
        }

        public float getHardness() { return hardness; }

        public float getResistance() { return resistance; }

    }
}
