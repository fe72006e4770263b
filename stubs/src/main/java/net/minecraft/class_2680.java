// Stand-in for Minecraft's net.minecraft.block.BlockState (intermediary class_2680; with AbstractBlockState and State): not the real game; only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/** One block with one value for each of its properties. States are interned by the block's StateManager. */
public class class_2680 implements net.minecraft.world.level.block.state.BlockState { // (H12: Mojang name)
    private final class_2248 owner;
    private final Map<class_2769<?>, Comparable<?>> values;

    public class_2680(class_2248 owner, Map<class_2769<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Map<class_2769<?>, Comparable<?>> getEntries() { return values; }

    /** get */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getType().cast(v);
    }

    /** getOrEmpty */
    public <T extends Comparable<T>> Optional<T> method_28500(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        return v == null ? Optional.empty() : Optional.of(property.getType().cast(v));
    }

    /** contains */
    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    /** with */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (old.equals(value)) return this;
        Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(property, value);
        class_2680 s = owner.method_9595().lookup(m);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        return s;
    }

    /** getBlock */
    public class_2248 method_26204() { return owner; }

    /** isOf */
    public boolean method_27852(class_2248 block) { return owner == block; }

    /** isAir */
    public boolean method_26215() { return owner == class_2246.field_10124; }

    /** getLuminance */
    public int method_26213() { return owner.settings.luminance.applyAsInt(this); }

    /** getOutlineShape */
    public class_265 method_26218(class_1922 world, class_2338 pos) {
        return owner.method_9530(this, world, pos, class_3726.method_16194());
    }

    /** getCollisionShape */
    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return owner.getCollisionShape(this, world, pos, class_3726.method_16194());
    }

    /** isSideSolidFullSquare: the collision shape covers that whole face of the block. */
    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) {
        class_265 shape = method_26220(world, pos);
        if (shape.method_1110()) return false;
        // The face test reads only the shape's bounding box, with a 1.0E-7 tolerance, so a shape
        // whose box reaches the face counts as full even where the shape has gaps on that face;
        // the game checks the face of the whole shape.
        class_238 b = shape.method_1107();
        double e = 1.0E-7;
        boolean fullX = b.field_1323 <= e && b.field_1320 >= 1 - e;
        boolean fullY = b.field_1322 <= e && b.field_1325 >= 1 - e;
        boolean fullZ = b.field_1321 <= e && b.field_1324 >= 1 - e;
        return switch (side) {
            case field_11033 -> fullX && fullZ && b.field_1322 <= e;
            case field_11036 -> fullX && fullZ && b.field_1325 >= 1 - e;
            case field_11043 -> fullX && fullY && b.field_1321 <= e;
            case field_11035 -> fullX && fullY && b.field_1324 >= 1 - e;
            case field_11039 -> fullY && fullZ && b.field_1323 <= e;
            case field_11034 -> fullY && fullZ && b.field_1320 >= 1 - e;
        };
    }

    /** onSyncedBlockEvent: hands a block event (piston move, ...) to the block. */
    public boolean method_26177(class_1937 world, class_2338 pos, int type, int data) {
        return owner.triggerEvent(this, world, pos, type, data);
    }

    /** onStateReplaced: the world calls it after this state was replaced by newState. */
    public void onStateReplaced(class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        owner.method_9536(this, world, pos, newState, moved);
    }

    @Override
    public String toString() {
        String base = String.valueOf(class_7923.field_41175.method_10221(owner));
        if (values.isEmpty()) return "Block{" + base + "}";
        return "Block{" + base + "}" + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + nameOf(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static String nameOf(class_2769 property, Comparable value) {
        return property.name(value);
    }
}
