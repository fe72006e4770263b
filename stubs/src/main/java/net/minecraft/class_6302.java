// Stand-in for Minecraft's net.minecraft.test.GameTest (intermediary class_6302): not the real game; only what the mod calls.
package net.minecraft;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a game test method: its structure template, tick limit and batch. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface class_6302 {
    int method_35932() default 100;

    String method_35933() default "defaultBatch";

    String method_35936() default "";
}
