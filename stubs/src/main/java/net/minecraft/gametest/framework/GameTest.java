// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTest annotation (Mojang name; NeoForge registers game tests by it): not the real game; only what the mod's NeoForge files use.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A game-test method: takes a GameTestHelper; the structure template, tick limit and batch it runs in. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    String template() default "";

    int timeoutTicks() default 100;

    String batch() default "defaultBatch";
}
