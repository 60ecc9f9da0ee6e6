/*
 * Implements the template service interface by forwarding each call directly to the matching
 * AETemp screen, fragment or utility class, so other modules reach those screens only through this
 * service.
 */
package com.soldaren.template;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.template.config.AETempFragmentConfig;
import com.melnodex.componentbase.template.service.IVideoTemplateService;
import com.soldaren.template.ui.aetemp.AETempActivity;
import com.soldaren.template.ui.aetemp.AETempFragment;
import com.soldaren.template.ui.aetemp.AETempUtils;
import com.soldaren.template.ui.aetemp.VideoEditActivity;

public class VideoTemplateService implements IVideoTemplateService {
    @Override
    public Fragment newAETempFragment(String filterId) {
        return AETempFragment.newInstance(filterId);
    }

    @Override
    public boolean showAETemp() {
        return AETempUtils.showAETemp();
    }

    @Override
    public void startAETempActivity(Context context) {
        AETempActivity.start(context);
    }

    @Override
    public void startVideoEditActivity(Context context, int startFrom, int listId, String imgPath, String musicPath) {
        VideoEditActivity.start(context, startFrom, listId, imgPath, musicPath);
    }

    /**
     * Goes through the shared AETempUtils.Ins instance rather than a static method, unlike
     * showAETemp above.
     */
    @Override
    public void tryDownloadSo() {
        AETempUtils.Ins.tryDownloadSo();
    }

    /**
     * Same as the one-argument overload but passes the fragment config through unchanged.
     */
    @Override
    public Fragment newAETempFragment(String filterId, AETempFragmentConfig config) {
        return AETempFragment.newInstance(filterId, config);
    }
}
