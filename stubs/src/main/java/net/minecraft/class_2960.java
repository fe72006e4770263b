// Stand-in for Minecraft's net.minecraft.util.Identifier (intermediary class_2960): not the real game; only what the mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** A namespaced id "namespace:path". Namespace chars [a-z0-9_.-], path chars [a-z0-9_.-/]. */
public final class class_2960 implements Comparable<class_2960>, net.minecraft.resources.ResourceLocation { // (H10: Mojang name)
    public static final String DEFAULT_NAMESPACE = "minecraft";

    /** CODEC: the id as a string; a bad id is a decode error. */
    public static final com.mojang.serialization.Codec<class_2960> field_25139 = com.mojang.serialization.Codec.STRING.comapFlatMap(
            s -> {
                try {
                    return com.mojang.serialization.DataResult.success(method_60654(s));
                } catch (class_151 e) {
                    return com.mojang.serialization.DataResult.error(() -> "Not a valid resource location: " + s + " " + e.getMessage());
                }
            },
            class_2960::toString);

    /** PACKET_CODEC: the id as a string. */
    public static final class_9139<ByteBuf, class_2960> field_48267 = class_9135.field_48554.method_56432(class_2960::method_60654, class_2960::toString);

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path); throws class_151 on bad characters. */
    public static class_2960 method_60655(String namespace, String path) {
        if (!isNamespaceValid(namespace)) throw new class_151("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!isPathValid(path)) throw new class_151("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }

    /** of("namespace:path"); a string without ':' is in the minecraft namespace. Throws class_151. */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) return method_60655(DEFAULT_NAMESPACE, id);
        String ns = colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
        return method_60655(ns, id.substring(colon + 1));
    }

    /** ofVanilla(path) */
    public static class_2960 method_60656(String path) { return method_60655(DEFAULT_NAMESPACE, path); }

    /** tryParse: null instead of an exception. */
    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        try {
            return method_60654(id);
        } catch (class_151 e) {
            return null;
        }
    }

    public static boolean isNamespaceValid(String ns) {
        for (int i = 0; i < ns.length(); i++) {
            char c = ns.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public static boolean isPathValid(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    /** getNamespace */
    public String method_12836() { return namespace; }

    /** getPath */
    public String method_12832() { return path; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public int compareTo(class_2960 o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
