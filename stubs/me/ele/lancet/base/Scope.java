// Stand-in for Lancet (not served by any registry here): which classes a hook's TargetClass covers. Nothing weaves the hooks in this build, so it is only recorded.
package me.ele.lancet.base;

public enum Scope {
    /** Only the named class itself. */
    SELF
}
