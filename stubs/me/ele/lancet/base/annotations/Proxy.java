// Stand-in for Lancet (not served by any registry here): marks a hook that replaces calls to the named method. Nothing weaves the hooks in this build, so the mark is inert.
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Proxy {
    /** Name of the method whose calls are replaced. */
    String value();
}
