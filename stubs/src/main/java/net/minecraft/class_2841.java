// Stand-in for Minecraft's net.minecraft.world.chunk.PalettedContainer (intermediary class_2841): not the real game; only what the mod calls.
package net.minecraft;

/** A cube of values (16^3 block states or 4^3 biomes), filled with a default value. The id list is not needed: values are kept as they are. */
public class class_2841<T> {
    private final int edge;
    private final Object[] values;

    public class_2841(class_2359<T> idList, T defaultValue, class_6563 provider) {
        this.edge = provider.edge;
        this.values = new Object[edge * edge * edge];
        java.util.Arrays.fill(values, defaultValue);
    }

    private int index(int x, int y, int z) {
        return (y * edge + z) * edge + x;
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return (T) values[index(x, y, z)];
    }

    /** Sets a value and returns the one it replaced. */
    @SuppressWarnings("unchecked")
    public T set(int x, int y, int z, T value) {
        int i = index(x, y, z);
        T old = (T) values[i];
        values[i] = value;
        return old;
    }

    /** PalettedContainer.PaletteProvider: how many values a container holds along each axis. */
    public static final class class_6563 {
        /** BLOCK_STATE */
        public static final class_6563 field_34569 = new class_6563(16);
        /** BIOME */
        public static final class_6563 field_34570 = new class_6563(4);

        private final int edge;

        private class_6563(int edge) {
            this.edge = edge;
        }
    }
}
