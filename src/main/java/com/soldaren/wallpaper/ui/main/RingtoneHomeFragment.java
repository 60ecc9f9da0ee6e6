/*
 * Builds a ringtone home page whose tabs each hold a list fragment from the shared
 * RingtoneComponent service. Below the header it shows a prompt inviting the user to install a
 * separate ringtone app. createDefaultFragmentDataList gives BaseHomeFragment a fixed tab list, in
 * which each MainTabFragmentData pairs a numeric id and a label with a method reference that
 * builds its fragment through createKeywordFragment. The lifecycle overrides pause or stop the
 * shared service when the page is paused, hidden or its view is destroyed, and onResume re-checks
 * whether the prompt should show.
 */
package com.soldaren.wallpaper.ui.main;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.InstallAppView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.main.MainTabFragmentData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.MarketInstallUtils;

import java.util.ArrayList;
import java.util.List;

public class RingtoneHomeFragment extends BaseHomeFragment {
    private InstallAppView installAppView;
    /**
     * Set when the user closes the prompt and never reset in this class, so it outlives view
     * recreation; while it is true, onResume leaves the prompt hidden.
     */
    private boolean installAppClosed = false; //安装提示是否已被关闭

    public RingtoneHomeFragment() {

    }

    /**
     * Each tab's id equals the number its factory passes to createKeywordFragment, e.g. the first
     * tab's 20 becomes keyword "20"; list order is the order of the add calls.
     */
    private List<TabFragmentData> createTabDataList() {
        List<TabFragmentData> fragmentDataList = new ArrayList<>();
        fragmentDataList.add(new MainTabFragmentData(20, "彩铃", this::createColorRingFragment));
        fragmentDataList.add(new MainTabFragmentData(1, "最热", this::createHottestFragment));
        fragmentDataList.add(new MainTabFragmentData(0, "最新", this::createNewestFragment));
        fragmentDataList.add(new MainTabFragmentData(6, "DJ榜", this::createDjRankFragment));
        fragmentDataList.add(new MainTabFragmentData(8, "情感", this::createEmotionFragment));
        fragmentDataList.add(new MainTabFragmentData(4, "动漫", this::createAnimeFragment));
        fragmentDataList.add(new MainTabFragmentData(33, "欧美馆", this::createEuropeanFragment));
        fragmentDataList.add(new MainTabFragmentData(108, "新上传", this::createNewUploadFragment));

        fragmentDataList.add(new MainTabFragmentData(2, "热歌", this::createHotSongFragment));
        fragmentDataList.add(new MainTabFragmentData(7, "搞笑", this::createFunnyFragment));
        fragmentDataList.add(new MainTabFragmentData(11, "分享榜", this::createShareRankFragment));
        fragmentDataList.add(new MainTabFragmentData(109, "振铃榜", this::createRingRankFragment));
        fragmentDataList.add(new MainTabFragmentData(5, "短信", this::createSmsFragment));
        fragmentDataList.add(new MainTabFragmentData(110, "闹铃", this::createAlarmFragment));
        return fragmentDataList;
    }

    @Override
    protected int getHomeTab() {
        return 1005;
    }

    @Override
    protected List<TabFragmentData> getServiceConfigFragmentDataList() {
        // Supplies no server-configured tabs for this page.
        return null;
    }

    @Override
    protected List<TabFragmentData> createDefaultFragmentDataList() {
        return createTabDataList();
    }

    @Override
    protected void initHeadBtmContainer(LinearLayout container) {
        if (container == null) {
            return;
        }

        // The prompt is inflated without a parent; removeAllViews runs before addView so a
        // repeated call replaces the prompt instead of stacking a second one.
        View inflateView = View.inflate(getContext(), R.layout.common_install_app_ad_view, null);
        setupInstallAppView(inflateView);

        container.removeAllViews();
        container.addView(inflateView);
    }

    /**
     * Binds the prompt's texts, icon and listeners, and keeps the prompt in installAppView for
     * onResume and hideInstallAppView. A click acts only while the target app is not installed: it
     * logs the click with source "ring_bar", records the install source, and tries the market or
     * download install. If that call returns false, a toast tells the user to download from an app
     * market.
     */
    private void setupInstallAppView(View parentView) {
        if (parentView == null) {
            return;
        }

        installAppView = parentView.findViewById(R.id.install_app_view);
        installAppView.setAppName("铃声多多");
        installAppView.setAppDesc("海量铃声，一键设置，装扮自己的个性手机");
        installAppView.setAdIcon(R.drawable.common_icon_ringtone_logo);
        installAppView.setOnCloseListener(v -> hideInstallAppView(v));
        installAppView.setOnClickListener(v -> {
            if (!CommonUtils.isAppInstalled("com.soldaren.ringtone")) {
                UmengEvent.logRingToneInstallAdClick("ring_bar");
                MarketInstallUtils.setInstallSrc("com.soldaren.ringtone", MarketInstallUtils.Install_SRC.ringbar);
                if (!MarketInstallUtils.marketAndDownloadInstall("com.soldaren.ringtone", null, "铃声多多")) {
                    ToastUtils.showShort("请到应用市场进行下载");
                }
            }
        });
    }

    /**
     * Turns the id into its decimal text as the keyword, with fixed "from" and list-type values.
     * The fragment is created by the shared ringtone service with the context from AppDepend
     * rather than this fragment's own context.
     */
    private Fragment createKeywordFragment(int histId) {
        DDListFragmentConfig config = new DDListFragmentConfig.Builder()
                .setFrom("wallpaper")
                .setKeyword(String.valueOf(histId))
                .setListType("list")
                .build();
        return RingtoneComponent.Ins.service().newDDRvListFragment(AppDepend.Ins.provideContext(), config);
    }

    private Fragment createColorRingFragment() {
        return createKeywordFragment(20);
    }

    private Fragment createHottestFragment() {
        return createKeywordFragment(1);
    }

    private Fragment createNewestFragment() {
        return createKeywordFragment(0);
    }

    private Fragment createDjRankFragment() {
        return createKeywordFragment(6);
    }

    private Fragment createEmotionFragment() {
        return createKeywordFragment(8);
    }

    private Fragment createAnimeFragment() {
        return createKeywordFragment(4);
    }

    private Fragment createEuropeanFragment() {
        return createKeywordFragment(33);
    }

    private Fragment createNewUploadFragment() {
        return createKeywordFragment(108);
    }

    private Fragment createHotSongFragment() {
        return createKeywordFragment(2);
    }

    private Fragment createFunnyFragment() {
        return createKeywordFragment(7);
    }

    private Fragment createShareRankFragment() {
        return createKeywordFragment(11);
    }

    private Fragment createRingRankFragment() {
        return createKeywordFragment(109);
    }

    private Fragment createSmsFragment() {
        return createKeywordFragment(5);
    }

    private Fragment createAlarmFragment() {
        return createKeywordFragment(110);
    }

    /**
     * Besides hiding the view, records the close so onResume will not make the prompt visible
     * again.
     */
    private void hideInstallAppView(View view) {
        installAppView.setVisibility(View.GONE);
        installAppClosed = true;
    }

    public static RingtoneHomeFragment newInstance() {
        return new RingtoneHomeFragment();
    }

    /**
     * Pauses and then stops the shared ringtone service whenever this page is hidden, in addition
     * to the base class's hide handling.
     */
    @Override
    public void hide() {
        super.hide();

        RingtoneComponent component = RingtoneComponent.Ins;
        component.service().servicePause();
        component.service().serviceStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the reference makes onResume skip the prompt until initHeadBtmContainer binds a
        // new one.
        installAppView = null;
        RingtoneComponent.Ins.service().serviceStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses here; stopping the service is left to hide and onDestroyView.
        RingtoneComponent.Ins.service().servicePause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the prompt disappears once the app is installed. It is skipped
        // after the user has closed the prompt or while no prompt view is bound.
        if (installAppView != null && !installAppClosed) {
            if (CommonUtils.isAppInstalled("com.soldaren.ringtone")) {
                installAppView.setVisibility(View.GONE);
            } else {
                installAppView.setVisibility(View.VISIBLE);
            }
        }
    }

}
