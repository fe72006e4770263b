// Stand-in for Minecraft's net.minecraft.entity.Entity (intermediary class_1297): not the real game; only what the mod calls.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * An entity of the in-memory world: identity, position and angles, a box sized from its type,
 * command tags, a data tracker, NBT save/load around the subclass hooks, and removal.
 */
public abstract class class_1297 {
    private static int nextNetworkId = 1;

    private final class_1299<?> type;
    private class_1937 world;
    private final int networkId = nextNetworkId++;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private float headYaw;
    private class_238 boundingBox;
    private final Set<String> commandTags = new HashSet<>();
    private boolean removed;
    private boolean invulnerable;
    private boolean sneaking;
    private final class_5819 random = class_5819.method_43049(UUID.randomUUID().getLeastSignificantBits());
    public float field_6017;
    protected final class_2945 field_6011;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.build();
        this.boundingBox = boxAt(0, 0, 0);
    }

    // ---- identity -------------------------------------------------------------------------

    public class_1299<?> getType() {
        return type;
    }

    public int getId() {
        return networkId;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public class_2561 method_5477() {
        return type == null ? class_2561.method_43470("entity") : type.getName();
    }

    public class_2561 method_5476() {
        return method_5477();
    }

    /** A message sent to this entity as a command output; plain entities drop it. */
    public void method_43496(class_2561 message) {
    }

    public class_1937 method_37908() {
        return world;
    }

    /** Moves the entity's world reference (the world lists are changed by the caller). */
    protected void setWorld(class_1937 world) {
        this.world = world;
    }

    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    public class_5819 method_59922() {
        return random;
    }

    // ---- data tracker ---------------------------------------------------------------------

    protected abstract void method_5693(class_2945.class_9222 builder);

    public class_2945 method_5841() {
        return field_6011;
    }

    // ---- position and angles --------------------------------------------------------------

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.boundingBox = boxAt(x, y, z);
    }

    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36457(float pitch) {
        // Any pitch is clamped to -90..90 here; the game's setter only skips non-finite values and
        // leaves clamping to its callers.
        this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
    }

    public float method_5791() {
        return headYaw;
    }

    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    public class_2350 method_5735() {
        return class_2350.method_10150(yaw);
    }

    public float method_17681() {
        return type == null ? 0.6F : type.width();
    }

    public float method_17682() {
        return type == null ? 1.8F : type.height();
    }

    private class_238 boxAt(double x, double y, double z) {
        double half = method_17681() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
    }

    /** Recomputes the box after the entity's size changed. */
    protected void refreshBoundingBox() {
        this.boundingBox = boxAt(x, y, z);
    }

    public class_238 method_5829() {
        return boundingBox;
    }

    public class_238 method_5830() {
        return method_5829();
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Moves the entity to the given world and place. Within one world it only moves; into another
     * world it leaves the old world's entity list and joins the new one.
     */
    public boolean method_48105(class_3218 target, double x, double y, double z, Set<?> flags, float yaw, float pitch) {
        // Here the same instance moves between worlds and the call always returns true; the game's
        // teleport puts a new copy of the entity in the target world and removes this one.
        if (target != world) {
            if (world instanceof class_3218 old) {
                old.removeEntityForTransfer(this);
            }
            this.world = target;
            method_5808(x, y, z, yaw, pitch);
            target.method_8649(this);
        } else {
            method_5808(x, y, z, yaw, pitch);
        }
        method_5847(yaw);
        return true;
    }

    // ---- state flags ----------------------------------------------------------------------

    public boolean method_5715() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_7325() {
        return false;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    // ---- command tags ---------------------------------------------------------------------

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    // ---- commands and permissions ---------------------------------------------------------

    protected int method_5691() {
        return 0;
    }

    public boolean method_5687(int level) {
        return method_5691() >= level;
    }

    public class_2168 method_5671() {
        MinecraftServer server = method_5682();
        return new class_2168(server, world instanceof class_3218 sw ? sw : null, method_19538(), this,
                method_5691(), method_5477().getString(), false, this::method_43496);
    }

    // ---- interaction, damage, tick --------------------------------------------------------

    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    /**
     * Does nothing here; the game's entity tick runs its base tick (fire, portals, air and the
     * like).
     */
    public void method_5773() {
    }

    // ---- removal --------------------------------------------------------------------------

    public void method_31472() {
        // Only sets the flag; the game's discard records a removal reason and tells the entity's
        // change listener, so its world drops it.
        this.removed = true;
    }

    public boolean method_31481() {
        return removed;
    }

    // ---- NBT ------------------------------------------------------------------------------

    protected abstract void method_5652(class_2487 nbt);

    protected abstract void method_5749(class_2487 nbt);

    protected class_2499 method_5846(double... values) {
        class_2499 list = new class_2499();
        for (double v : values) {
            list.add(class_2489.method_23241(v));
        }
        return list;
    }

    private static double doubleAt(class_2499 list, int i) {
        return list.get(i) instanceof class_2514 number ? number.doubleValue() : 0.0;
    }

    /** Writes "id" and the whole entity; false for a removed entity or a type with no id. */
    public boolean method_5662(class_2487 nbt) {
        // Any removal stops saving here; the game checks the removal reason and still saves, for
        // example, entities unloaded into a chunk.
        if (removed || type == null) {
            return false;
        }
        class_2960 id = class_1299.method_5890(type);
        if (id == null) {
            return false;
        }
        nbt.method_10582("id", id.toString());
        writeNbt(nbt);
        return true;
    }

    /** Writes position, angles, identity, tags and flags, then the subclass data. */
    public class_2487 writeNbt(class_2487 nbt) {
        nbt.method_10566("Pos", method_5846(x, y, z));
        // Rotation is a list of doubles here and is read back as doubles, where the game writes
        // and reads it as floats.
        nbt.method_10566("Rotation", method_5846(yaw, pitch));
        nbt.method_10548("FallDistance", field_6017);
        nbt.method_10556("Invulnerable", invulnerable);
        nbt.method_25927("UUID", uuid);
        if (!commandTags.isEmpty()) {
            class_2499 tags = new class_2499();
            for (String tag : commandTags) {
                tags.add(class_2519.method_23256(tag));
            }
            nbt.method_10566("Tags", tags);
        }
        method_5652(nbt);
        return nbt;
    }

    /** Reads what writeNbt wrote (absent keys keep their current values), then the subclass data. */
    public void readNbt(class_2487 nbt) {
        if (nbt.method_10573("Pos", 9)) {
            class_2499 pos = nbt.method_10554("Pos", 6);
            if (pos.size() == 3) {
                // Stored as read; the game clamps loaded coordinates to the world's limits.
                method_5814(doubleAt(pos, 0), doubleAt(pos, 1), doubleAt(pos, 2));
            }
        }
        if (nbt.method_10573("Rotation", 9)) {
            class_2499 rotation = nbt.method_10554("Rotation", 6);
            if (rotation.size() == 2) {
                method_36456((float) doubleAt(rotation, 0));
                method_36457((float) doubleAt(rotation, 1));
                method_5847(yaw);
            }
        }
        if (nbt.method_10545("FallDistance")) {
            field_6017 = nbt.method_10583("FallDistance");
        }
        if (nbt.method_10545("Invulnerable")) {
            invulnerable = nbt.method_10577("Invulnerable");
        }
        if (nbt.method_10545("UUID")) {
            uuid = nbt.method_25926("UUID");
        }
        if (nbt.method_10573("Tags", 9)) {
            commandTags.clear();
            // Every tag in the list is taken; the game reads at most 1024.
            class_2499 tags = nbt.method_10554("Tags", 8);
            for (int i = 0; i < tags.size(); i++) {
                commandTags.add(tags.method_10608(i));
            }
        }
        method_5749(nbt);
    }
}
