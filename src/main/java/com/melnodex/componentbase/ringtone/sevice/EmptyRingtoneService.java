/*
 * Empty implementation of the ringtone service. Each void method returns at once without doing
 * anything, and both fragment factories return null. RingtoneComponent.service() hands this out
 * whenever no real service has been set.
 */
package com.melnodex.componentbase.ringtone.sevice;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;

public class EmptyRingtoneService implements IRingtoneService {

    @Override
    public void syncWpUserInfo() {

    }

    @Override
    public void goCailingMgrPage(Activity activity) {

    }

    @Override
    public void downloadSoft(Activity context, String downloadUrl, String packageName) {

    }

    @Override
    public void bindPlayService(Activity context) {

    }

    @Override
    public void unbindPlayService(Activity context) {

    }

    @Override
    public void servicePause() {

    }

    @Override
    public void serviceStop() {

    }

    @Override
    public Fragment newDDListFragment(Context context, DDListFragmentConfig fragmentConfig) {
        // Returns null instead of a fragment, so code that adds the result to a fragment
        // transaction while this empty service is active has to handle null.
        return null;
    }

    @Override
    public Fragment newDDRvListFragment(Context context, DDListFragmentConfig fragmentConfig) {
        // Same as above: null, with no fragment created.
        return null;
    }

    @Override
    public void startRingToneMelnodexActivity(Context context) {

    }
}
