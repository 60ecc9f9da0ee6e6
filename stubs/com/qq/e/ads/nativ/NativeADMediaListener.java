// Stand-in for the GDT (Tencent ads) SDK (not served here): native video ad callbacks (the code only passes it along).
package com.qq.e.ads.nativ;

public interface NativeADMediaListener {
}
