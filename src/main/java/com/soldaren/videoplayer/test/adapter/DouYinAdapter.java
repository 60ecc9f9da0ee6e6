/*
 * Binds each path in the list to a full-page item layout. On every bind it creates a titled
 * MediaController, loads a thumbnail into it with Glide, attaches it to the item's video view, and
 * sets the path with looping on. Playback is not started here; DouYinActivity starts the video for
 * the page in view.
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

public class DouYinAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Context context;
    public DouYinAdapter(Context context, @Nullable List<String> data) {
        super(R.layout.video_list_item_douyin, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String str) {
        DDVideoView videoView = (DDVideoView) helper.getView(R.id.mVideoView);
        // A new controller is built on every bind, including when a recycled view is bound again.
        MediaController controller = new MediaController(context);
        controller.setTitle("测试");
        Glide.with(context)
                .load("http://imgsrc.baidu.com/image/c0%3Dshijue%2C0%2C0%2C245%2C40/sign=304dee3ab299a9012f38537575fc600e/91529822720e0cf3f8b77cd50046f21fbe09aa5f.jpg")
                .into(controller.getThumbImage());
        videoView.setController(controller);
        videoView.setVideoPath(str);
        // Unlike RvListAdapter, each page here loops its video.
        videoView.setLooping(true);
    }
}
