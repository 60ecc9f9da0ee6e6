/*
 * Shows one medal's icon on a page. The icon is drawn in full color when the medal is earned and
 * in grayscale otherwise. getInstance puts the medal into the arguments bundle and onCreate reads
 * it back. onViewCreated then binds the icon, so the medal must be supplied through getInstance
 * before the fragment is created. The Glide request options for both looks are built on first use
 * and dropped when the view is destroyed.
 */
package com.soldaren.wallpaper.ui.medal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.medal.MedalData;

import jp.wasabeef.glide.transformations.GrayscaleTransformation;

/**
 * 单个勋章展示页
 */

public class MedalShowFragment extends BaseFragment {
    /**
     * Bundle key used by getInstance when writing and by onCreate when reading. Both must use the
     * same key, or medalData stays null.
     */
    private static final String medalDataKey = "KEY_MEDAL_DATA";

    /**
     * Stays null when no arguments were set, which makes initViews skip binding.
     */
    private MedalData medalData;
    private RequestOptions grayRequestOptions = null;
    private RequestOptions transparentRequestOptions = null;

    /**
     * The medal travels in the fragment arguments rather than in a field, so the framework can
     * restore it when it recreates the fragment.
     */
    public static MedalShowFragment getInstance(MedalData medalData){
        MedalShowFragment fragment = new MedalShowFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(medalDataKey, medalData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallpaperdd_item_user_medal_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null){
            // onCreate runs before onCreateView and onViewCreated, so the medal is already set
            // when initViews reads it.
            medalData = bundle.getParcelable(medalDataKey);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //清除资源
        if(grayRequestOptions != null){
            grayRequestOptions = null;
        }
        if(transparentRequestOptions != null){
            transparentRequestOptions = null;
        }
    }

    private void initViews(){
        // With no view hierarchy or no medal, nothing is bound and the image keeps whatever the
        // layout gives it.
        if(getView() == null){
            return;
        }
        if(medalData == null){
            return;
        }
        ImageView iconImageView = (ImageView) getView().findViewById(R.id.medal_iv);
        // Earned medals load unchanged with a transparent shape as placeholder. Unearned ones go
        // through GrayscaleTransformation with a transparent color as placeholder.
        if (medalData.isGot()) {
            GlideImageLoader.bindImage(mActivity, medalData.getIcon(), iconImageView, getTransparentRequestOptions());
        }else {
            GlideImageLoader.bindImage(mActivity, medalData.getIcon(), iconImageView, getMedalGrayRequestOptions());
        }
    }

    /**
     * Built once and cached in the field until onDestroyView clears it. The next call after that
     * builds a new one.
     */
    public RequestOptions getMedalGrayRequestOptions(){
        if(grayRequestOptions == null){
            grayRequestOptions = RequestOptions.bitmapTransform(
                new GrayscaleTransformation()).placeholder(
                R.color.common_color_transparent);
        }
        return grayRequestOptions;
    }

    public RequestOptions getTransparentRequestOptions() {
        if(transparentRequestOptions == null){
            transparentRequestOptions = new RequestOptions().placeholder(R.drawable.common_transparent_bg_color_shape);
        }
        return transparentRequestOptions;
    }
}
