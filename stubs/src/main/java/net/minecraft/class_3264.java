// Stand-in for Minecraft's net.minecraft.resource.ResourceType (intermediary class_3264): not the real game; only what the mod calls.
package net.minecraft;

/** Which side's resources: server data lives under "data/". */
public enum class_3264 {
    field_14190("data");

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
