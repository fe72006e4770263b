// Stand-in for Minecraft's net.minecraft.entity.boss.BossBar (intermediary class_1259): not the real game; only what the mod calls.
package net.minecraft;

import java.util.UUID;

/** A boss bar: name, fill (0..1), colour and style. */
public abstract class class_1259 {
    public enum class_1260 { field_5780, field_5784, field_5785, field_5782, field_5788, field_5783 }

    public enum class_1261 { field_5795, field_5791 }

    private final UUID uuid;
    protected class_2561 name;
    protected float percent = 1.0F;
    protected class_1260 color;
    protected class_1261 style;

    protected class_1259(UUID uuid, class_2561 name, class_1260 color, class_1261 style) {
        this.uuid = uuid;
        this.name = name;
        this.color = color;
        this.style = style;
    }

    public UUID getUuid() {
        return uuid;
    }

    public class_2561 getName() {
        return name;
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    public float method_5412() {
        return percent;
    }

    public void method_5408(float percent) {
        this.percent = percent;
    }

    public class_1260 getColor() {
        return color;
    }

    public void method_5416(class_1260 color) {
        this.color = color;
    }

    public class_1261 getStyle() {
        return style;
    }
}
