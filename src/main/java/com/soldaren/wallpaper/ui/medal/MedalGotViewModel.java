/*
 * Keeps the medal shown by MedalGotDialog, and whether its entry animation has run, across
 * fragment recreation.
 */
package com.soldaren.wallpaper.ui.medal;

import androidx.lifecycle.ViewModel;

import com.soldaren.wallpaper.model.medal.MedalData;

public class MedalGotViewModel extends ViewModel {

    private MedalData medalData;
    private boolean showedAnimator;

    public MedalData getMedalData() {
        return medalData;
    }

    public boolean isShowedAnimator() {
        return showedAnimator;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Drops the medal reference when the owning fragment is finally destroyed.
        medalData = null;
    }

    public void setMedalData(MedalData medalData) {
        this.medalData = medalData;
    }

    public void setShowedAnimator(boolean showedAnimator) {
        this.showedAnimator = showedAnimator;
    }
}
