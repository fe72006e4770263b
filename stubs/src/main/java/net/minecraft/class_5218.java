// Stand-in for Minecraft's net.minecraft.util.WorldSavePath (intermediary class_5218): not the real game; only what the mod calls.
package net.minecraft;

/** A folder inside the world save. */
public final class class_5218 {
    /** ROOT: the world folder itself. */
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    private class_5218(String relativePath) { this.relativePath = relativePath; }

    public String getRelativePath() { return relativePath; }

    @Override public String toString() { return "/" + relativePath; }
}
