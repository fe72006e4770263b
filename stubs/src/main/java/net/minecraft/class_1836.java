// Stand-in for Minecraft's net.minecraft.item.tooltip.TooltipType (intermediary class_1836): not the real game; only what the mod calls.
package net.minecraft;

/** Whether a tooltip is the basic or the advanced (F3+H) kind. */
public interface class_1836 {
}
