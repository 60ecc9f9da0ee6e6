// Stand-in for Lancet (not served by any registry here): names the class whose method a hook targets. Nothing weaves the hooks in this build, so the mark is inert.
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import me.ele.lancet.base.Scope;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface TargetClass {
    /** Binary name of the target class, e.g. "android.provider.Settings$System". */
    String value();

    Scope scope() default Scope.SELF;
}
