/*
 * Offers a static hook() entry point whose body is empty.
 */
package com.soldaren.wallpaper.aop;

public class HookUtil {
    public static void hook() {
    }
}
