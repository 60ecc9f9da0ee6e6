// Stand-in for Lancet (not served by any registry here): inside a hook, the receiver of the hooked call. Nothing weaves the hooks in this build, so there is no receiver to hand on.
package me.ele.lancet.base;

public final class This {

    private This() {
    }

    /** Would return the object whose method the hook replaced; unwoven, there is none. */
    public static Object get() {
        throw new UnsupportedOperationException("Lancet hook was not woven: This.get() has no receiver");
    }
}
