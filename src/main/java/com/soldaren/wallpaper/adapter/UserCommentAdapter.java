/*
 * Binds a list of comments into rows showing the commenter's avatar and name, the post date, the
 * comment text, a delete button and a preview of the item the comment targets. The payload-aware
 * convert handles two partial updates itself: a decoration payload leaves the row untouched, and a
 * delete payload only rebinds the head and delete click handlers. Any other update is handed to
 * the base class, while the three-argument convert binds a whole row. Clicks are forwarded to two
 * optional listeners set through setters, and a click does nothing while its listener is null.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.CommentToData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

/**
 * 类描述：显示用户评论的adapter
 */
public class UserCommentAdapter extends CommonAdapter<CommentData> {
	/**
	 * Matched case-insensitively against the string form of the first payload, so only the first
	 * payload in the list decides how a row is updated.
	 */
	public static final String PAYLOADS_DELETE_DATA = "payloads_delete_data";
	public static final String PAYLOADS_NOTIFY_ITEM_DECORATION = "payloads_notify_item_decoration";

	/**
	 * Receives the position captured when the row was last bound, which is why delete updates
	 * rebind this handler: without that, clicks after items shift would report a stale index.
	 */
	public interface OnDeleteClickListener {
		void onDeleteClick(int position, CommentData item);
	}
	private IUserHeadClickListener userHeadClickListener;
	private OnDeleteClickListener deleteClickListener;

	public UserCommentAdapter(Activity activity, MelnodexList<CommentData> data) {
		super(activity, data, R.layout.wallpaperdd_item_user_comment);
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		deleteClickListener = listener;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		userHeadClickListener = listener;
	}

	@Override
	protected void convert(final ViewHolder holder,final CommentData comment, final int position, List<Object> payloads) {
		// A decoration-only update returns at once, so none of the row's views or listeners
		// change.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				payloads.get(0).toString().equalsIgnoreCase(PAYLOADS_NOTIFY_ITEM_DECORATION)) {
			return;
		}

		// On a delete update, text and images keep their current contents; only the two click
		// handlers are recreated so they capture the new position and comment.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				payloads.get(0).toString().equalsIgnoreCase(PAYLOADS_DELETE_DATA)) {
			// 只重新设置头像和删除按钮的点击事件
			holder.setOnClickListener(R.id.head_iv, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (userHeadClickListener != null) {
						userHeadClickListener.onUserHeadClick(mActivity, comment.getUser());
					}
				}
			});
			holder.setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (deleteClickListener != null) {
						deleteClickListener.onDeleteClick(position, comment);
					}
				}
			});
		} else {
			super.convert(holder, comment, position, payloads);
		}
	}

	@Override
	protected void convert(ViewHolder holder,final CommentData comment, final int position) {
		if (comment == null) {
			return;
		}
		// The head_iv view must be a CustomAvatarView, or this cast fails.
		CustomAvatarView user_head_iv = holder.getView(R.id.head_iv);
		if (comment.getUser() != null) {
			CommonUtils.setUserName((TextView) holder.getView(R.id.username_tv), comment.getUser());
			user_head_iv.display(mActivity, comment.getUser().getPic(), comment.getUser().getHeadPendant());
			holder.setOnClickListener(R.id.head_iv, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (userHeadClickListener != null) {
						userHeadClickListener.onUserHeadClick(mActivity, comment.getUser());
					}
				}
			});
		} else {
			// Without a user, the name and avatar are cleared and the head click listener is
			// removed, so a recycled row does not keep the previous user's picture or click.
			holder.setText(R.id.username_tv, "");
			user_head_iv.display(mActivity, "", null);
			user_head_iv.setOnClickListener(null);
		}
		holder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(comment.getTime()));
		holder.setText(R.id.text_tv, comment.getText());
		// The delete handler is bound on every full bind, whether or not the comment has a user.
		holder.setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (deleteClickListener != null) {
					deleteClickListener.onDeleteClick(position, comment);
				}
			}
		});

		// Targets are tried in the order post, pic, video, comment; for example, a comment with
		// both to_post and to_comment set previews to_post.
		CommentToData toPostData = null;
		if (comment.getTo_post() != null) {
			toPostData = comment.getTo_post();
		} else if (comment.getTo_pic() != null) {
			toPostData = comment.getTo_pic();
		} else if (comment.getTo_video() != null) {
			toPostData = comment.getTo_video();
		} else if (comment.getTo_comment() != null) {
			toPostData = comment.getTo_comment();
		}
		// With no target, the quoted text, author and media image are cleared and the rest of the
		// row is skipped.
		if (toPostData == null) {
			((ImageView)holder.getView(R.id.post_media_iv)).setImageDrawable(App.mLoadingDrawable);
			holder.setText(R.id.post_text_tv, "");
			holder.setText(R.id.post_user_name_tv, "");

			return;
		}

		// The thumbnail loads only when both the media and its thumb are non-null; otherwise the
		// shared loading drawable replaces any image left in a recycled row.
		if (toPostData.getMedia() != null && toPostData.getMedia().getThumb() != null) {
			GlideImageLoader.bindImage(mActivity, toPostData.getMedia().getThumb(), (ImageView)holder.getView(R.id.post_media_iv));
		} else {
			((ImageView)holder.getView(R.id.post_media_iv)).setImageDrawable(App.mLoadingDrawable);
		}
		holder.setText(R.id.post_text_tv, toPostData.getText());
		// The quoted text is set even when null, while a missing target author clears the name.
		if (toPostData.getUser() != null) {
			holder.setText(R.id.post_user_name_tv, toPostData.getUser().getName());
		} else {
			holder.setText(R.id.post_user_name_tv, "");
		}
	}
}
