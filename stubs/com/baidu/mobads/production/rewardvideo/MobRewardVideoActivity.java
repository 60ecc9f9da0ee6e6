// Stand-in for the Baidu ads SDK (not served here): the SDK's reward video page, a plain Activity (no ad ever opens it).
package com.baidu.mobads.production.rewardvideo;

import android.app.Activity;

public class MobRewardVideoActivity extends Activity {
}
