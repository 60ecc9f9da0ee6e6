// Stand-in for the Pangle (bytedance) ad SDK (not served here): the SDK's ad page, a plain Activity (no ad ever opens it).
package com.bytedance.sdk.openadsdk.stub.activity;

import android.app.Activity;

public class Stub_Standard_Portrait_Activity extends Activity {
}
