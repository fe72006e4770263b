// Stand-in for Minecraft's net.minecraft.client.render.RenderLayer (intermediary class_1921): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named render layer with an optional texture; one instance per name and texture. */
public final class class_1921 {
    private static final Map<String, class_1921> LAYERS = new ConcurrentHashMap<>();

    private final String name;
    private final class_2960 texture;

    private class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    private static class_1921 of(String name, class_2960 texture) {
        return LAYERS.computeIfAbsent(name + "|" + texture, k -> new class_1921(name, texture));
    }

    /** getEndPortal */
    public static class_1921 method_23574() {
        return of("end_portal", null);
    }

    /** getEntityCutoutNoCull */
    public static class_1921 method_23578(class_2960 texture) {
        return of("entity_cutout_no_cull", texture);
    }

    /** getEntityTranslucent */
    public static class_1921 method_24294(class_2960 texture, boolean affectsOutline) {
        return of("entity_translucent", texture);
    }

    /** getEntityTranslucentEmissive */
    public static class_1921 method_42599(class_2960 texture, boolean affectsOutline) {
        return of("entity_translucent_emissive", texture);
    }

    /** The layer glyphs of text are drawn into (see-through or normal). */
    public static class_1921 text(boolean seeThrough) {
        return of(seeThrough ? "text_see_through" : "text", null);
    }

    public String name() {
        return name;
    }

    /** The texture, or null when the layer has none. */
    public class_2960 texture() {
        return texture;
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
