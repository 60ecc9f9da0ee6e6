/*
 * Null-object service that VideoTemplateComponent hands out when no service has been set:
 * fragments come back null, showAETemp reports false, and the remaining methods do nothing.
 */
package com.melnodex.componentbase.template.service;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.template.config.AETempFragmentConfig;

public class EmptyVideoTemplateService implements IVideoTemplateService {
    @Override
    public void tryDownloadSo() {
    }

    @Override
    public Fragment newAETempFragment(String tab1) {
        // Callers that add this fragment to a layout must check for null first.
        return null;
    }

    @Override
    public Fragment newAETempFragment(String tab1, AETempFragmentConfig config) {
        return null;
    }

    @Override
    public void startVideoEditActivity(Context context, int mediaType, int uploadType, String selectPath, String superTitle) {
    }

    @Override
    public boolean showAETemp() {
        return false;
    }

    @Override
    public void startAETempActivity(Context context) {
    }
}
