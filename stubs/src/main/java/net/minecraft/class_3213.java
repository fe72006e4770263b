// Stand-in for Minecraft's net.minecraft.entity.boss.ServerBossBar (intermediary class_3213): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A boss bar shown to a set of players while visible. */
public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();
    private boolean visible = true;

    public class_3213(class_2561 name, class_1260 color, class_1261 style) {
        super(UUID.randomUUID(), name, color, style);
    }

    public void method_14088(class_3222 player) {
        players.add(player);
    }

    public void method_14089(class_3222 player) {
        players.remove(player);
    }

    public void method_14094() {
        players.clear();
    }

    public Collection<class_3222> method_14092() {
        return Collections.unmodifiableSet(players);
    }

    public boolean method_14093() {
        return visible;
    }

    public void method_14091(boolean visible) {
        this.visible = visible;
    }

    /** What a player sees: "name [####------] 40%", or null when the bar is hidden from them. */
    public String describeFor(class_3222 player) {
        if (!visible || !players.contains(player)) {
            return null;
        }
        int filled = Math.round(Math.max(0.0F, Math.min(1.0F, percent)) * 10);
        return name.getString() + " [" + "#".repeat(filled) + "-".repeat(10 - filled) + "] " + Math.round(percent * 100) + "%";
    }
}
