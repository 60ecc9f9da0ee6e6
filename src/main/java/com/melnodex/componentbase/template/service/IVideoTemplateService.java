/*
 * Defines the operations the template module exposes to the rest of the app;
 * VideoTemplateComponent.service() returns an implementation, the empty one when none has been
 * set.
 */
package com.melnodex.componentbase.template.service;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.template.config.AETempFragmentConfig;

public interface IVideoTemplateService {
    void tryDownloadSo();
    Fragment newAETempFragment(String tab1);
    Fragment newAETempFragment(String tab1, AETempFragmentConfig config) ;
    void startVideoEditActivity(Context context, int mediaType, int uploadType, String selectPath, String superTitle);
    boolean showAETemp();
    void startAETempActivity(Context context);
}
