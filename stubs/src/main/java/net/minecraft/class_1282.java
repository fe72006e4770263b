// Stand-in for Minecraft's net.minecraft.entity.damage.DamageSource (intermediary class_1282): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Set;

/** A cause of damage: its damage type's name and the damage-type tags that type is in. */
public class class_1282 {
    private final String type;
    private final Set<class_6862<?>> tags;

    public class_1282(String type, class_6862<?>... tags) {
        this.type = type;
        this.tags = Set.of(tags);
    }

    /** Generic damage, in no tag. */
    public class_1282() {
        this("generic");
    }

    public String getName() {
        return type;
    }

    public boolean method_48789(class_6862<?> tag) {
        return tags.contains(tag);
    }
}
