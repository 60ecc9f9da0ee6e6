/*
 * Binds one comment row of a post's comment list: a group header, the author, the date, the text,
 * praise and diss counters, up to nine media thumbnails, an optional "look at source" link and a
 * nested preview of replies. A comment that answers a comment other than the source comment gets a
 * clickable, coloured "回复name：" prefix. Partial refreshes arrive as payload strings. The
 * four-argument convert handles the three known payloads by touching only the counter views, and
 * hands every other call to CommonAdapter's convert. Click handling goes to listeners set through
 * the setters, and each listener is null-checked at click time. Group positions, background colour
 * and the preview and source flags are read on each full bind, so a change shows only after the
 * rows are rebound.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.view.ClickSpanTextView;
import com.soldaren.wallpaper.view.ListLinearLayout;

import java.util.List;

/**
 * 动态详情里的评论列表
 */

public class PostDetailCommentAdapter extends CommonAdapter<CommentData> {
    /**
     * Payload keys that convert compares with equals against the first payload object only; a
     * notify carrying one of them refreshes just the counters instead of rebinding the whole row.
     */
    public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum"; // 对于payloads异步更新消息
    public static final String PAYLOADS_ADDDISSNUM = "payloads_adddissnum";
    public static final String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail"; // 更新资源详情
    private IPraiseAndDissClickListener praiseAndDissClickListener;
    private OnLookAtSourceClickListener lookAtSourceClickListener;
    private IUserHeadClickListener userHeadClickListener;
    private IMediaClickListener mediaClickListener;
    private OnItemCommentClickListener commentClickListener;

    /**
     * A value of 0 or below turns the reply prefix off for every row. A reply whose replyee cmtid
     * equals this id is shown as plain text.
     */
    private int sourceCmtId; // 回复的不是该评论时，显示“回复xxx：”前缀
    /**
     * Starts as white in the constructor and is applied to every row's root view on each full
     * bind.
     */
    private int contentViewBackgroundColor;

    /**
     * Compared with the adapter position in the full bind, so a position that no row has means
     * that header is never shown.
     */
    private int hotGroupPos = 0;       // 最热评论的分组位置
    private int newGroupPos = 1;       // 最新评论的分组位置

    /**
     * When false, the nested reply preview is hidden even for comments that have replies.
     */
    private boolean showCommentPreview = true;  //是否显示预览的评论
    /**
     * When true, each row shows the look-at-source link, wired to lookAtSourceClickListener.
     */
    private boolean lookAtSource = false;   // 显示查看该评论的来源

    /**
     * Receives the adapter position that was captured when the row was bound.
     */
    public interface OnLookAtSourceClickListener {
        void onLookAtSourceClick(int pos);
    }

    /**
     * Receives the tapped preview view, the row position and the comment whose replies were
     * tapped.
     */
    public interface OnItemCommentClickListener {
        void onCommentClick(View view, int pos, CommentData commentData);
    }

    /**
     * commentId becomes sourceCmtId, which decides which replies get the "回复name：" prefix.
     */
    public PostDetailCommentAdapter(Activity context, MelnodexList<CommentData> data, int commentId) {
        super(context, data, R.layout.wallpaperdd_item_post_detail_comment);
        sourceCmtId = commentId;
        contentViewBackgroundColor = Color.rgb(255, 255, 255);
    }

    public void setContentViewBackGroudColor(int color) {
        contentViewBackgroundColor = color;
    }

    public void setHotGroupPos(int pos) {
        hotGroupPos = pos;
    }

    public void setLookAtSource(boolean lookSource) {
        lookAtSource = lookSource;
    }

    public void setNewGroupPos(int pos) {
        newGroupPos = pos;
    }

    public void setOnItemCommentClickListener(OnItemCommentClickListener listener) {
        commentClickListener = listener;
    }

    public void setOnItemMediaClickListener(IMediaClickListener listener) {
        mediaClickListener = listener;
    }

    public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener listener) {
        praiseAndDissClickListener = listener;
    }

    public void setOnLookAtSourceClickListener(OnLookAtSourceClickListener listener) {
        lookAtSourceClickListener = listener;
    }

    public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
        userHeadClickListener = listener;
    }

    public void setShowCommentPreview(boolean showCommentPreview) {
        this.showCommentPreview = showCommentPreview;
    }

    /**
     * Binds media entry pos of the comment to one thumbnail slot. It shows the video badge only
     * when the entry's video flag is 1, and it loads the thumbnail. If the comment, its media list
     * or that entry is missing, it returns and leaves the slot's views as they were.
     */
    private void bindMediaItem(CommentData commentData, int pos, ImageView imageView, View videoView) {
        if ((commentData == null) || (commentData.getMedia() == null) || (commentData.getMedia().size() <= pos) || (commentData.getMedia().get(pos) == null)) {
            return;
        }

        videoView.setVisibility(commentData.getMedia().get(pos).getVideo() == 1 ? View.VISIBLE : View.GONE);
        ImageLoaderUtils.displayListImage(commentData.getMedia().get(pos).getThumb(), imageView);

        // On tap, each media entry of the comment gets a SimpleUserData copy of the comment author
        // before the listener receives the whole list and the tapped index.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (commentData.getMedia() == null) {
                    return;
                }

                if (commentData.getUser() != null) {
                    for (MediaData mediaData : commentData.getMedia()) {
                        SimpleUserData userData = new SimpleUserData();
                        userData.setSuid(commentData.getUser().getSuid());
                        userData.setName(commentData.getUser().getName());
                        userData.setPic(commentData.getUser().getPicurl());

                        mediaData.setUser(userData);
                    }
                }

                if (mediaClickListener != null && commentData.getMedia() != null) {
                    mediaClickListener.onMediaClick(mActivity, pos, commentData.getMedia());
                }
            }
        });
    }

    /**
     * Only payloads.get(0) is inspected. An empty or null list, or any other first payload, goes
     * to the base convert.
     */
    @Override
    protected void convert(final ViewHolder holder, CommentData data, int position, List<Object> payloads) {
        // 这个是局部刷新的机制
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDPRAISENUM)) {
            final LinearLayout praiseLl = holder.getView(R.id.praise_ll);
            final TextView praiseTv = holder.getView(R.id.praise_tv);
            // The count comes from the data object, so the caller must have updated praisenum
            // before notifying. The selected state is read back from
            // CommonPraiseAndDissClickListener's record for this comment id.
            praiseTv.setText(ConvertUtils.convertToWCount(data.getPraisenum()));     // 数目递增
            praiseLl.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.COMMENT, data.getId()));

            // The "+1" popup is posted 50 ms later and skipped if mActivity is null by then; it is
            // shown over praiseLl with a -10dp offset.
            CommonUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mActivity == null) return;
                    PraiseView praiseView = new PraiseView(mActivity);
                    praiseView.setText("+1");
                    praiseView.show(praiseLl, -CommonUtils.dip2px(10));
                }
            }, 50);
            // Returning here leaves the rest of the row exactly as it was bound before.
            return;
        }

        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDDISSNUM)) {
            final LinearLayout dissLl = holder.getView(R.id.diss_ll);
            final TextView dissTv = holder.getView(R.id.diss_tv);
            dissTv.setText(ConvertUtils.convertToWCount(data.getDissnum()));     // 数目递增
            dissLl.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.COMMENT, data.getId()));

            CommonUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mActivity == null) return;
                    PraiseView dissView = new PraiseView(mActivity);
                    dissView.setText("+1");
                    // The diss popup uses a pink text colour in place of PraiseView's default.
                    dissView.setTextColor(Color.argb(255, 0xff, 0x6c, 0x88));
                    dissView.show(dissLl, -CommonUtils.dip2px(10));
                }
            }, 50);
            return;
        }

        // Refreshes both count texts only, without selected state or the popup animation.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_RES_DETAIL)) {
            final TextView praiseTv = holder.getView(R.id.praise_tv);
            final TextView dissTv = holder.getView(R.id.diss_tv);

            praiseTv.setText(ConvertUtils.convertToWCount(data.getPraisenum()));
            dissTv.setText(ConvertUtils.convertToWCount(data.getDissnum()));
            return;
        }

        super.convert(holder, data, position, payloads);
    }

    /**
     * Full bind. Every view that a recycled row may carry over from another comment is set on
     * every path here, except when data is null.
     */
    @Override
    protected void convert(final ViewHolder holder, final CommentData data, final int position) {

        // This is an if/else-if chain, so if both group positions are equal, that row gets the hot
        // header and the hot tag.
        if (hotGroupPos == position) {
            holder.setVisible(R.id.group_tv, true);
            holder.setText(R.id.group_tv, "最热评论");
            holder.setVisible(R.id.hot_tag_iv, true);
        } else if (newGroupPos == position) {
            holder.setVisible(R.id.group_tv, true);
            holder.setText(R.id.group_tv, "所有评论");
            holder.setVisible(R.id.hot_tag_iv, false);
        } else {
            holder.setVisible(R.id.group_tv, false);
            holder.setVisible(R.id.hot_tag_iv, false);
        }

        // The background is set before the null check, so a row with null data still gets the
        // colour and the header state.
        holder.getConvertView().setBackgroundColor(contentViewBackgroundColor);

        if (data == null) {
            return;
        }

        // The else branch clears the name, the avatar and the click listener so that a recycled
        // row does not keep the previous author.
        if (data.getUser() != null) {
            holder.setText(R.id.username_tv, data.getUser().getName());
            ImageLoaderUtils.displayListImage(data.getUser().getPic(), (ImageView) holder.getView(R.id.head_iv));
            holder.setOnClickListener(R.id.head_iv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userHeadClickListener != null) {
                        userHeadClickListener.onUserHeadClick(mActivity, data.getUser());
                    }
                }
            });
        } else {
            holder.setText(R.id.username_tv, "");
            ((ImageView) holder.getView(R.id.head_iv)).setImageDrawable(null);
            holder.getView(R.id.head_iv).setOnClickListener(null);
        }
        holder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(data.getTime()));

        ////////////////////////////////////////////////
        /////////////////// 评论的文字信息
        final TextView tv = holder.getView(R.id.text_tv);

        // Plain text is shown when prefixes are off, when the comment replies to no comment, or
        // when it replies to the source comment itself. Example: with sourceCmtId 5, a replyee
        // cmtid of 5 gives plain text and a cmtid of 7 gives the prefix.
        if ((sourceCmtId <= 0) || (data.getReplyee() == null) || (data.getReplyee().getCmtid() <= 0) || (data.getReplyee().getCmtid() == sourceCmtId)) {
            if (!StringUtils.isEmpty(data.getText())) {
                // 没有回复别的评论，或回复的是特定评论时，只显示文字
                tv.setVisibility(View.VISIBLE);
                tv.setText(data.getText());
            } else {
                // Without a prefix, an empty comment hides the text view entirely.
                tv.setVisibility(View.GONE);
            }
        } else {
            // 该评论是针对别的某个评论的回复
            tv.setVisibility(View.VISIBLE);
            // With replyee name "Ann" and text "hi", the built content is "回复Ann：hi".
            StringBuilder content = new StringBuilder();
            content.append("回复");
            if (data.getReplyee() != null) {
                content.append(data.getReplyee().getName());
            }
            content.append("：");
            if (!StringUtils.isEmpty(data.getText())) {
                content.append(data.getText());
            }
            SpannableString spannableString = new SpannableString(content.toString());

            if (data.getReplyee() != null && data.getReplyee().getName() != null && data.getReplyee().getName().length() > 0) {
                // The spans start at index 2, just after the two characters of "回复", and cover the
                // name. For "Ann" that is [2, 5). They are added only for a non-empty name.
                spannableString.setSpan(new UserClickSpan(data.getReplyee().getSuid(), data.getReplyee().getName()), 2, 2 + data.getReplyee().getName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Same blue that UserClickSpan sets in updateDrawState, applied here as a separate
                // foreground span.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(81, 171, 233));
                spannableString.setSpan(colorSpan, 2, 2 + data.getReplyee().getName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tv.setText(spannableString);
            // Without a movement method, the TextView would not pass taps to UserClickSpan.
            tv.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());
        }

        final LinearLayout praiseLl = holder.getView(R.id.praise_ll);
        final TextView praiseTv = holder.getView(R.id.praise_tv);
        // The count and selected state are bound the same way as in the PAYLOADS_ADDPRAISENUM
        // path, so both paths render identically.
        praiseTv.setText(ConvertUtils.convertToWCount(data.getPraisenum()));
        praiseLl.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.COMMENT, data.getId()));
        praiseLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vote is reported only when the data is a MelnodexList, since its list id is
                // passed along. An author id of -1 means the comment has no user.
                if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
                    praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.COMMENT, data.getId(), ((MelnodexList) mData).getListID(), data.getUser() != null ? data.getUser().getSuid() : -1);
                }
            }
        });

        final LinearLayout dissLl = holder.getView(R.id.diss_ll);
        final TextView dissTv = holder.getView(R.id.diss_tv);
        dissTv.setText(ConvertUtils.convertToWCount(data.getDissnum()));
        dissLl.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.COMMENT, data.getId()));
        // Same rules as the praise click: reported only when mData is a MelnodexList, with -1 as
        // the author id when the comment has no user.
        dissLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
                    praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.COMMENT, data.getId(), ((MelnodexList) mData).getListID(), data.getUser() != null ? data.getUser().getSuid() : -1);
                }
            }
        });

        TextView lookAtSourceTv = holder.getView(R.id.look_at_source_tv);
        // The click reports the position captured at this bind, not the row's current position.
        if (lookAtSource) {
            lookAtSourceTv.setVisibility(View.VISIBLE);
            lookAtSourceTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lookAtSourceClickListener != null) {
                        lookAtSourceClickListener.onLookAtSourceClick(position);
                    }
                }
            });
        } else {
            lookAtSourceTv.setVisibility(View.GONE);
        }

        // 先隐藏所有的媒体视图，后面再一一显示
        View llForRow1 = holder.getView(R.id.media_row1_ll);
        View llForRow2 = holder.getView(R.id.media_row2_ll);
        View llForRow3 = holder.getView(R.id.media_row3_ll);
        // The rows and all nine slots are hidden first because a recycled row may still show
        // another comment's media.
        llForRow1.setVisibility(View.GONE);
        llForRow2.setVisibility(View.GONE);
        llForRow3.setVisibility(View.GONE);
        holder.getView(R.id.media9_fl).setVisibility(View.GONE);
        holder.getView(R.id.media8_fl).setVisibility(View.GONE);
        holder.getView(R.id.media7_fl).setVisibility(View.GONE);
        holder.getView(R.id.media6_fl).setVisibility(View.GONE);
        holder.getView(R.id.media5_fl).setVisibility(View.GONE);
        holder.getView(R.id.media4_fl).setVisibility(View.GONE);
        holder.getView(R.id.media3_fl).setVisibility(View.GONE);
        holder.getView(R.id.media2_fl).setVisibility(View.GONE);
        holder.getView(R.id.media1_fl).setVisibility(View.GONE);

        // 处理评论中的媒体信息（图片和视频）
        if (data.getMedia() != null && data.getMedia().size() > 0) {
            // The cases fall through with no break until case 1. A list of size n binds slots n
            // down to 1, which are media indices n-1 down to 0. Row 3 appears for 7 or more items
            // and row 2 for 4 or more. Example: for size 5, indices 4 to 0 are bound and rows 1
            // and 2 are visible. A size above 9 matches no case, so no media is shown.
            switch (data.getMedia().size()) {
                case 9:
                    bindMediaItem(data, 8, (ImageView) holder.getView(R.id.media9_iv), holder.getView(R.id.media9_video_iv));
                    holder.getView(R.id.media9_fl).setVisibility(View.VISIBLE);
                case 8:
                    bindMediaItem(data, 7, (ImageView) holder.getView(R.id.media8_iv), holder.getView(R.id.media8_video_iv));
                    holder.getView(R.id.media8_fl).setVisibility(View.VISIBLE);
                case 7:
                    bindMediaItem(data, 6, (ImageView) holder.getView(R.id.media7_iv), holder.getView(R.id.media7_video_iv));
                    holder.getView(R.id.media7_fl).setVisibility(View.VISIBLE);
                    llForRow3.setVisibility(View.VISIBLE);
                case 6:
                    bindMediaItem(data, 5, (ImageView) holder.getView(R.id.media6_iv), holder.getView(R.id.media6_video_iv));
                    holder.getView(R.id.media6_fl).setVisibility(View.VISIBLE);
                case 5:
                    bindMediaItem(data, 4, (ImageView) holder.getView(R.id.media5_iv), holder.getView(R.id.media5_video_iv));
                    holder.getView(R.id.media5_fl).setVisibility(View.VISIBLE);
                case 4:
                    bindMediaItem(data, 3, (ImageView) holder.getView(R.id.media4_iv), holder.getView(R.id.media4_video_iv));
                    holder.getView(R.id.media4_fl).setVisibility(View.VISIBLE);
                    llForRow2.setVisibility(View.VISIBLE);
                case 3:
                    bindMediaItem(data, 2, (ImageView) holder.getView(R.id.media3_iv), holder.getView(R.id.media3_video_iv));
                    holder.getView(R.id.media3_fl).setVisibility(View.VISIBLE);
                case 2:
                    bindMediaItem(data, 1, (ImageView) holder.getView(R.id.media2_iv), holder.getView(R.id.media2_video_iv));
                    holder.getView(R.id.media2_fl).setVisibility(View.VISIBLE);
                case 1:
                    bindMediaItem(data, 0, (ImageView) holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv));
                    holder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
                    llForRow1.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /////////////////////////////////////////////
        /////// 显示对该评论的预览评论
        if (showCommentPreview && data.getReply() != null && data.getReply().size() != 0) {
            holder.setVisible(R.id.comment_ll, true);
            holder.setOnClickListener(R.id.comment_ll, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentClick(v, position, data);
                    }
                }
            });
            ListLinearLayout commentLl = holder.getView(R.id.comment_ll);
            // A recycled row keeps its nested adapter, which is cast to PostDetailHotCommentAdaper
            // and given the new comment instead of being rebuilt.
            if (commentLl.getAdapter() != null) {
                // A nested count equal to the reply count plus one means the item count has not
                // changed, so only the first reply-size items are notified. Example: 3 replies and
                // a count of 4 notify items 0 to 2. Any other count triggers a full refresh.
                if (commentLl.getAdapter().getCount() == data.getReply().size() + 1) {
                    // 前一次的ui和本次一致，可以用局部刷新
                    ((PostDetailHotCommentAdaper) commentLl.getAdapter()).setCommentData(data);
                    commentLl.notifyItemRangeChanged(0, data.getReply().size());
                } else {
                    ((PostDetailHotCommentAdaper) commentLl.getAdapter()).setCommentData(data);
                    commentLl.notifyDataSetChanged();
                }
            } else {
                // Only the first bind of a row creates the nested adapter.
                PostDetailHotCommentAdaper adapter = new PostDetailHotCommentAdaper(mActivity, data);
                commentLl.setAdapter(adapter);
            }
        } else {
            holder.setVisible(R.id.comment_ll, false);
        }
    }

    /**
     * Span placed over the replyee name in the reply prefix. A tap opens UserDetailActivity for
     * that user, and the span draws blue without an underline.
     */
    private class UserClickSpan extends ClickableSpan {
        private int suid;
        private String name;

        public UserClickSpan(int suid, String name) {
            this.suid = suid;
            this.name = name;
        }

        @Override
        public void onClick(View widget) {
            if (mActivity == null) {
                return;
            }
            // A UserData with only the suid and name is passed, and a tap does nothing when the
            // suid is not positive or the name is null.
            if (suid > 0 && name != null) {
                UserData userData = new UserData();
                userData.setSuid(suid);
                userData.setName(name);
                UserDetailActivity.start(mActivity, userData);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.rgb(81, 171, 233));
            ds.setUnderlineText(false);
        }
    }
}
