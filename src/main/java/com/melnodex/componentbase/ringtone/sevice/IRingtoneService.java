/*
 * Contract for the ringtone feature's service. It covers syncing user info, opening pages from an
 * activity or context, downloading by URL and package name, binding, pausing and stopping a play
 * service, and building two list fragments from one DDListFragmentConfig.
 */
package com.melnodex.componentbase.ringtone.sevice;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;

public interface IRingtoneService {

    void syncWpUserInfo();

    void goCailingMgrPage(Activity context);

    void downloadSoft(Activity context, String downloadUrl, String packageName);

    void bindPlayService(Activity context);

    void unbindPlayService(Activity context);

    void servicePause();

    void serviceStop();

    void startRingToneMelnodexActivity(Context context);

    /**
     * No non-null guarantee on the result; the empty implementation returns null from both
     * factories.
     */
    Fragment newDDListFragment(Context context, DDListFragmentConfig fragmentConfig);

    Fragment newDDRvListFragment(Context context, DDListFragmentConfig fragmentConfig);
}
