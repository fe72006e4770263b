// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.status.Status: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.pokemon.status;

import net.minecraft.class_2960;

public abstract class Status {
    private final class_2960 name;
    private final String showdownName;

    protected Status(class_2960 name, String showdownName) {
        this.name = name;
        this.showdownName = showdownName;
    }

    public class_2960 getName() { return name; }
    public String getShowdownName() { return showdownName; }
}
