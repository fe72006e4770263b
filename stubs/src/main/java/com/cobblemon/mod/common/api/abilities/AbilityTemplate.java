// Stand-in for Cobblemon's com.cobblemon.mod.common.api.abilities.AbilityTemplate: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.api.Priority;

public class AbilityTemplate {
    private final String name;

    public AbilityTemplate(String name) { this.name = name; }

    public String getName() { return name; }

    /** A new ability of this template; forced abilities are kept even if the species cannot normally have them. */
    public Ability create(boolean forced, Priority priority) {
        return new Ability(this, forced, priority);
    }
}
