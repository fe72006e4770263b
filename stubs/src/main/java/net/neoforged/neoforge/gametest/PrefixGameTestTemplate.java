// Stand-in for NeoForge's net.neoforged.neoforge.gametest.PrefixGameTestTemplate annotation: not the real loader; only what the mod uses.
package net.neoforged.neoforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Whether a test's template name gets the holder's class name as prefix (false: the template is used as written). */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PrefixGameTestTemplate {
    boolean value() default true;
}
