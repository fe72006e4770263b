// Stand-in for Cobblemon's com.cobblemon.mod.common.api.types.tera.TeraType: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.types.tera;

import net.minecraft.class_2960;

public class TeraType {
    private final class_2960 id;

    public TeraType(class_2960 id) { this.id = id; }

    @Override public String toString() { return id.toString(); }
}
