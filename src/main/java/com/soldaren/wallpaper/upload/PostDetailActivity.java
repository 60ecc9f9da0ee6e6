/*
 * Opens the detail screen for one post and hosts a PostDetailFragment built from the post, its
 * list id and a comment type. start() passes these as intent extras, and loadIntentExtras() checks
 * them before any layout is inflated; if they are invalid, the activity shows a toast and
 * finishes. The title text is chosen from the comment type.
 */
package com.soldaren.wallpaper.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;
import com.soldaren.wallpaper.list.CommentListProvider.CommentType;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.ToastUtils;

public class PostDetailActivity extends WallpaperBaseActivity {
	private static final String KEY_POST_DATA = "key_post_data";
	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_COMMENT_TYPE = "key_comment_type";
	private PostData postData;
	private int listId;
	private CommentType commentType;
	
	public static void start(Context context, PostData postData, int listId,
			CommentType commentType) {
		Intent intent = new Intent(context, PostDetailActivity.class);
		intent.putExtra(KEY_POST_DATA, postData);
		intent.putExtra(KEY_LIST_ID, listId);
		// The enum is stored by name and rebuilt with valueOf in loadIntentExtras().
		intent.putExtra(KEY_COMMENT_TYPE, commentType.name());
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!loadIntentExtras()) {
			finish();
			return;
		}
		
		setContentView(R.layout.wallpaperdd_activity_post_detail);
		
		TextView title = (TextView) findViewById(R.id.title_name_tv);
		// Any constant without its own case falls to default and gets the same title as POST.
		switch (commentType) {
		case COMMENT:
			title.setText("评论详情");
			break;
		case VIDEO:
			title.setText("视频详情");
			break;
		case PIC:
			title.setText("图片详情");
			break;
		case POST:
			title.setText("帖子详情");
			break;
		default:
			title.setText("帖子详情");
		}
		
		findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// On recreation the restored fragment is kept rather than replaced.
		if (savedInstanceState != null) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content_fl, PostDetailFragment.newInstance(postData, listId, 
				commentType));
		ft.commitAllowingStateLoss();
	}
	
	private boolean loadIntentExtras() {
		postData = (PostData) getIntent().getParcelableExtra(KEY_POST_DATA);
		// The post must be present and have media. The list id is then checked, and the type is
		// read only after both checks pass.
		if (postData == null || postData.getMedia() == null) {
			ToastUtils.show("打开帖子页面失败");
			return false;
		}
		// A missing list id defaults to 0 and is accepted. Only a negative value fails.
		listId = getIntent().getIntExtra(KEY_LIST_ID, 0);
		if (listId < 0) {
			ToastUtils.show("打开帖子页面失败");
			return false;
		}
		commentType = CommentType.valueOf(getIntent().getStringExtra(KEY_COMMENT_TYPE));
		return true;
	}
}
