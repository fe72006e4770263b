// Stand-in for Minecraft's net.minecraft.server.world.ChunkTicketType (intermediary class_3230): not the real game; only what the mod calls.
package net.minecraft;

/** A kind of chunk ticket; tickets of a type are told apart by their argument. */
public final class class_3230<T> {
    /** FORCED */
    public static final class_3230<class_1923> field_14031 = new class_3230<>("forced");

    private final String name;

    private class_3230(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
