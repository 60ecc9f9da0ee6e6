package com.soldaren.wallpaper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.ArrayList;

/**
 * 图片生成视频的入口: 先打开本地图片多选页, 选好后把图片交给图片生成视频模块的预览页, 自身随即关闭.
 */
public class SlideProxyActivity extends BaseActivity {
    private static final int REQUEST_CODE_SELECT_PIC = 1001;
    /** 最多选择的图片数 */
    private static final int MAX_PIC_COUNT = 9;

    public static void start(Context context) {
        Intent intent = new Intent(context, SlideProxyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时选择页已经打开, 等它的结果即可
        if (savedInstanceState == null) {
            LocalDataOption option = new LocalDataOption()
                    .setPageType(LocalDataOption.EPageType.SELECT)
                    .setDataType(LocalDataOption.DATA_TYPE_PIC)
                    .setSelectMaxSize(MAX_PIC_COUNT)
                    .setShowTitleNum(true);
            LocalDataActivity.startForResult(this, REQUEST_CODE_SELECT_PIC, option);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_PIC) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<BaseData> selected = data.getParcelableArrayListExtra(LocalDataActivity.KEY_SELECT_DATAS);
                if (!ListUtils.isEmpty(selected)) {
                    ArrayList<String> pictures = ConvertUtils.convertToSlideDataList(selected, MAX_PIC_COUNT);
                    SlideVideoComponent.Ins.service().startSlidePreviewActivity(this, "本地图片", "本地图片", 0, pictures);
                }
            }
            finish();
        }
    }
}
