/*
 * Binds each path to a list row. On every bind it creates a titled MediaController, loads a Glide
 * thumbnail into it, attaches it to the row's video view and sets the path. Playback is not
 * started in this class.
 */
package com.soldaren.videoplayer.test.adapter;

import android.content.Context;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.videoplayer.DDVideoView;
import com.soldaren.videoplayer.R;
import com.soldaren.videoplayer.controller.MediaController;

import java.util.List;

public class RvListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Context context;
    public RvListAdapter(Context context, @Nullable List<String> data) {
        super(R.layout.video_list_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String str) {
        DDVideoView videoView = (DDVideoView) helper.getView(R.id.mVideoView);
        // Each bind builds its own controller, even for a recycled row.
        MediaController controller = new MediaController(context);
        controller.setTitle("测试");
        Glide.with(context)
                .load("http://imgsrc.baidu.com/image/c0%3Dshijue%2C0%2C0%2C245%2C40/sign=304dee3ab299a9012f38537575fc600e/91529822720e0cf3f8b77cd50046f21fbe09aa5f.jpg")
                .into(controller.getThumbImage());
        videoView.setController(controller);
        // No looping is set here, unlike the paged adapter.
        videoView.setVideoPath(str);
    }
}
