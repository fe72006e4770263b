// Stand-in for Minecraft's net.minecraft.client.item.ModelPredicateProviderRegistry (intermediary class_5272): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Item model properties by item and property id. */
public final class class_5272 {
    private static final Map<class_1792, Map<class_2960, class_6395>> PROVIDERS = new ConcurrentHashMap<>();

    private class_5272() {
    }

    /** register */
    public static void method_27879(class_1792 item, class_2960 id, class_6395 provider) {
        PROVIDERS.computeIfAbsent(item, k -> new ConcurrentHashMap<>()).put(id, provider);
    }

    /** The property registered for the item under the id, or null. */
    public static class_6395 get(class_1792 item, class_2960 id) {
        Map<class_2960, class_6395> byId = PROVIDERS.get(item);
        return byId == null ? null : byId.get(id);
    }
}
