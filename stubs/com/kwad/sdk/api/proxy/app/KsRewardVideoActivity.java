// Stand-in for the Kuaishou ad SDK (not served here): the SDK's reward video page, a plain Activity (no ad ever opens it).
package com.kwad.sdk.api.proxy.app;

import android.app.Activity;

public class KsRewardVideoActivity extends Activity {
}
