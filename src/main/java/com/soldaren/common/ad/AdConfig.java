/*
 * Defines two shared string constants used by the ad code.
 */
package com.soldaren.common.ad;

public class AdConfig {
    public static final String mDefaultGdtIdAccount = "tqlt";
    public static final String GDT_ID_ACCOUNT = "gdt_id_account";
}
