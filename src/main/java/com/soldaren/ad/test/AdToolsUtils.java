/*
 * Holds two static methods that take a Context and have empty bodies.
 */
package com.soldaren.ad.test;

import android.content.Context;

public class AdToolsUtils {

    public static void startTTTools(Context activity){
    }

    public static void startGdtTools(Context activity){
    }
}
