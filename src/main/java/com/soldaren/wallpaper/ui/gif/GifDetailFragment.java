/*
 * Shows one GIF inside a GifListFragment with its caption, download progress, retry, share and
 * previous/next controls. onCreateView reads the item from the arguments, binds the views and
 * wires the clicks, and onActivityCreated then loads it through onChooseGif. The parent can also
 * call onChooseGif directly to switch items. Navigation and closing are handed to the parent
 * fragment. onDestroyView clears the data and view fields, so later onChooseGif calls return
 * without effect.
 */
package com.soldaren.wallpaper.ui.gif;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class GifDetailFragment extends BaseFragment {
    public static final String KEY_GIF_LIST_DATA = "gif_list_data";

    private GifImageView gifImageView;
    private View rootView;
    private TextView progressText;
    private TextView contentText;
    private DownloadProgressView progressView;
    private GifListData gifData;
    private GifListFragment parentFragment;

    /**
     * Sharing needs the full GIF already cached at GifHelper's path for its link; when that file
     * is missing, a hint is shown instead. An id that fails conversion is passed as -1.
     */
    private void shareGif(ShareMedia shareMedia) {
        if (gifData == null) {
            ToastUtils.showShort("分享失败");
            return;
        }
        String pathCache = GifHelper.getCachePath(mActivity,gifData.getLink());
        File file = new File(pathCache);
        if (!file.exists()) {
            ToastUtils.showShort("图片加载完成才能分享哦~");
            return;
        }
        WallpaperShareUtils.shareGif(mActivity, shareMedia, ConvertUtils.convertToInt(gifData.getId(),-1), gifData.getLink(), pathCache);
    }

    private void onRetryClick(View v) {
        // Rapid repeated taps are dropped, so one failure does not start several loads.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // Retries with the current gifData; if that is null, onChooseGif just shows the failure
        // text again.
        onChooseGif(gifData);
    }

    private void onWeixinShareClick(View v) {
        shareGif(ShareMedia.WEIXIN);
    }

    private void onQqShareClick(View v) {
        shareGif(ShareMedia.QQ);
    }

    private void onCloseClick(View v) {
        parentFragment.exitDetailFragment();
    }

    private void onPrevClick(View v) {
        parentFragment.selectLast();
    }

    private void onNextClick(View v) {
        parentFragment.selectNext();
    }

    /**
     * The bundle is empty, so the caller must put a GifListData under KEY_GIF_LIST_DATA before the
     * fragment is created. Without it gifData starts null and the failure text appears.
     */
    public static GifDetailFragment newInstance() {

        Bundle args = new Bundle();

        GifDetailFragment fragment = new GifDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onChooseGif(gifData);
    }

    public void onChooseGif(GifListData data) {
        // Returns quietly before onCreateView has bound the views or after onDestroyView has
        // cleared them, so the parent may call this at any time.
        if (rootView == null || progressText == null || contentText==null || gifImageView == null || progressView == null) {
            return;
        }
        if (data == null) {
            gifData = null;
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("图片加载失败,点击重试");
            return;
        }
        gifData = data;
        contentText.setText(gifData.getName());
        // The display width is the screen width less 10dp. For example, a 1080px screen at density
        // 3 gives 1080 - 30 = 1050px.
        GifHelper.displayImage(ConvertUtils.convertToInt(gifData.getId(),-1), gifData.getLink(), gifData.getThumblink(), ScreenUtils.getScreenWidth()- CommonUtils.dip2px(10f), gifImageView, progressView, progressText);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        gifData = getArguments().getParcelable(KEY_GIF_LIST_DATA);
        // The cast assumes this fragment is hosted inside a GifListFragment; any other parent
        // throws ClassCastException here.
        parentFragment = (GifListFragment) getParentFragment();
        rootView = inflater.inflate(R.layout.wallpaperdd_fragment_gif_detail, container, false);
        gifImageView = rootView.findViewById(R.id.gif_piv);
        progressText = rootView.findViewById(R.id.progress_tv);
        contentText = rootView.findViewById(R.id.content_tv);
        progressView = rootView.findViewById(R.id.progress_pw);
        // The progress text doubles as the retry button, since its failure message asks the user
        // to tap it.
        progressText.setOnClickListener(v -> onRetryClick(v));
        rootView.findViewById(R.id.weixin_share_iv).setOnClickListener(v -> onWeixinShareClick(v));
        rootView.findViewById(R.id.qq_share_iv).setOnClickListener(v -> onQqShareClick(v));
        rootView.findViewById(R.id.close_iv).setOnClickListener(v -> onCloseClick(v));
        rootView.findViewById(R.id.gif_arrow_left_iv).setOnClickListener(v -> onPrevClick(v));
        rootView.findViewById(R.id.gif_arrow_right_iv).setOnClickListener(v -> onNextClick(v));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gifData = null;
        parentFragment = null;
        rootView = null;
        gifImageView = null;
        progressText = null;
        contentText = null;
        progressView = null;
    }
}
