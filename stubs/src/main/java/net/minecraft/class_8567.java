// Stand-in for Minecraft's net.minecraft.loot.context.LootContextParameterSet (intermediary class_8567): not the real game; only what the mod calls.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

/** The world, parameters and luck one loot roll is made with. */
public class class_8567 {
    private final class_3218 world;
    private final Map<class_169<?>, Object> parameters;
    private final float luck;
    private final class_176 type;

    private class_8567(class_3218 world, Map<class_169<?>, Object> parameters, float luck, class_176 type) {
        this.world = world;
        this.parameters = parameters;
        this.luck = luck;
        this.type = type;
    }

    public class_3218 getWorld() { return world; }

    public float getLuck() { return luck; }

    public class_176 getType() { return type; }

    /** getOptional */
    @SuppressWarnings("unchecked")
    public <T> T method_51868(class_169<T> parameter) {
        return (T) parameters.get(parameter);
    }

    /** LootContextParameterSet.Builder */
    public static class class_8568 {
        private final class_3218 world;
        private final Map<class_169<?>, Object> parameters = new IdentityHashMap<>();
        private float luck;

        public class_8568(class_3218 world) {
            this.world = world;
        }

        /** add */
        public <T> class_8568 method_51874(class_169<T> parameter, T value) {
            parameters.put(parameter, value);
            return this;
        }

        /** addOptional: a null value is left out. */
        public <T> class_8568 method_51877(class_169<T> parameter, T value) {
            if (value == null) parameters.remove(parameter);
            else parameters.put(parameter, value);
            return this;
        }

        /** luck */
        public class_8568 method_51871(float luck) {
            this.luck = luck;
            return this;
        }

        /** build: refuses missing required parameters and parameters the type does not allow. */
        public class_8567 method_51875(class_176 type) {
            for (class_169<?> p : parameters.keySet()) {
                if (!type.getAllowed().contains(p)) throw new IllegalArgumentException("Parameters not allowed in this parameter set: " + p);
            }
            for (class_169<?> p : type.getRequired()) {
                if (!parameters.containsKey(p)) throw new IllegalArgumentException("Missing required parameters: " + p);
            }
            return new class_8567(world, new IdentityHashMap<>(parameters), luck, type);
        }
    }
}
