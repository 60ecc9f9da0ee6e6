// Stand-in for the GDT (Tencent ads) SDK (not served here): the app-download confirm hook an ad takes; no ad fills, so it is never asked.
package com.qq.e.comm.compliance;

public interface DownloadConfirmListener {
}
