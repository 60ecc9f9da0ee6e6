// Stand-in for the GDT (Tencent ads) SDK (not served here): the SDK's ad page, a plain Activity (no ad ever opens it).
package com.qq.e.ads;

import android.app.Activity;

public class ADActivity extends Activity {
}
