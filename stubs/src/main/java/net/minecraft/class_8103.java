// Stand-in for Minecraft's net.minecraft.registry.tag.DamageTypeTags (intermediary class_8103): not the real game; only what the mod calls.
package net.minecraft;

/** Tags of damage types (the stand-in has no DamageType class, so the tags are untyped). */
public interface class_8103 {
    /** BYPASSES_INVULNERABILITY (minecraft:bypasses_invulnerability) */
    class_6862<Object> field_42242 = class_6862.method_40092(class_5321.ofRegistry(class_2960.method_60656("damage_type")),
            class_2960.method_60656("bypasses_invulnerability"));
}
