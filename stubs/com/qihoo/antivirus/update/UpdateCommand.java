/*
 * Stand-in for the Qihoo-360 update library (com.qihoo.antivirus.update): keeps the folder its
 * native updater is loaded from.
 */
package com.qihoo.antivirus.update;

public class UpdateCommand {
    private static String nativePath;

    private UpdateCommand() {
    }

    public static void setUpdateNativePath(String path) {
        nativePath = path;
    }
}
