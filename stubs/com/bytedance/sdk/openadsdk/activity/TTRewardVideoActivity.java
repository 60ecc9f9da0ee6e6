// Stand-in for the Pangle (bytedance) ad SDK (not served here): the SDK's ad page, a plain Activity (no ad ever opens it).
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTRewardVideoActivity extends Activity {
}
