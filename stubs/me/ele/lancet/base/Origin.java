// Stand-in for Lancet (not served by any registry here): inside a hook, a call to the original method. Nothing weaves the hooks in this build, so a hook body that reaches Origin was called directly and there is no original call to make.
package me.ele.lancet.base;

public final class Origin {

    private Origin() {
    }

    /** Would run the hooked method with its original receiver and arguments; unwoven, there is none. */
    public static Object call() {
        throw new UnsupportedOperationException("Lancet hook was not woven: Origin.call() has no original method");
    }

    /** Void variant of call(). */
    public static void callVoid() {
        throw new UnsupportedOperationException("Lancet hook was not woven: Origin.callVoid() has no original method");
    }
}
