/*
 * Drives the right-hand column of a wallpaper or video detail page: the uploader's avatar with a
 * follow button, and the like, dislike, comment and download buttons. initView binds the views,
 * initListener attaches the download handlers, and updateView fills each button from the current
 * item in mViewMode and attaches click handlers that act on that item. setVisible slides the
 * column in or out, and in unlock mode it dims and disables the buttons. update reacts to
 * event-bus notifications about follow state, likes, dislikes and new comments, and refreshes a
 * button only when the event's id matches the item on display. A download first resolves the
 * original URL asynchronously and drops the result if the activity is gone or the item has
 * changed.
 */
package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.RES;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.TYPE;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.manager.follow.IFollowListener;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.ui.detail.view.WpDetailBtnView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;
import com.soldaren.wallpaper.video.callshow.VideoCallshowSetterImpl;
import com.soldaren.wallpaper.view.dialog.AddTopicDataDialog;

/**
 * Uses mActivity, mViewMode and the id and type helpers from its base class. The view fields below
 * stay null until initView runs, so most methods check them for null first.
 */
public class WpDetailRightViewController extends WpDetailBaseViewController {
   private View userHeadLayout;
   private CustomAvatarView avatarView;
   /**
    * Follow button beside the avatar. It is shown and clickable only while the uploader is neither
    * the signed-in user nor already followed.
    */
   private View attentionView;
   private View praiseView;
   private WpDetailBtnView dissView;
   private TextView praiseText;
   /**
    * Like toggle from the like-button library. Its liked state and praiseText's selected state are
    * kept in step.
    */
   private LikeButton praiseButton;
   private WpDetailBtnView downView;
   private WpDetailBtnView commentView;
   private VideoCallshowSetterImpl callshowSetter;

   public WpDetailRightViewController(final Context context, final WpDetailViewMode viewMode, final IWpDetailViewListener listener) {
      super(context, viewMode, listener);
   }

   /**
    * Must run before initListener and updateView, because both use these fields. An id missing
    * from the layout leaves the matching field null.
    */
   public void initView(View parent) {
      this.userHeadLayout = parent.findViewById(R.id.user_head_rl);
      this.avatarView = parent.findViewById(R.id.user_head_iv);
      this.attentionView = parent.findViewById(R.id.user_attention_iv);
      this.praiseView = parent.findViewById(R.id.praise_view);
      this.praiseButton = parent.findViewById(R.id.praise_btn);
      this.praiseText = parent.findViewById(R.id.praise_tv);
      this.dissView = parent.findViewById(R.id.diss_view);
      this.downView = parent.findViewById(R.id.down_view);
      this.commentView = parent.findViewById(R.id.comment_view);
      this.avatarView.setFilterRepeatURL(true);
   }

   /**
    * Requires initView to have found downView, because it is used here without a null check.
    */
   public void initListener() {
      this.downView.setOnClickListener(new WpDetailRightViewController.DownloadClickListener());
      // The long-click listener consumes the press only when it opens the admin dialog, so the
      // download click does not also fire on release.
      this.downView.setOnLongClickListener(new WpDetailRightViewController.AddTopicLongClickListener());
   }

   /**
    * Unlock mode forces the buttons to be shown even when the base class would hide them.
    * setVisible then dims and disables them instead.
    */
   public boolean isShowOtherView() {
      return super.isShowOtherView() || this.getPageMode() == WpDetailController.PageMode.MODE_UNLOCK;
   }

   public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
      if (this.callshowSetter != null) {
          this.callshowSetter.onActivityResult(requestCode, resultCode, data);
      }

   }

   /**
    * Releasing and clearing the setter makes any later onActivityResult a no-op.
    */
   public void onDestroy() {
      if (this.callshowSetter != null) {
         this.callshowSetter.release();
         this.callshowSetter = null;
      }

   }

   /**
    * Example: with show true in MODE_UNLOCK, each button that has a resource id is made visible at
    * alpha 0.5 and disabled. In any other mode it is fully opaque and enabled. The slide animation
    * is attached only when visibility actually changes, so repeated calls do not replay it.
    */
   public void setVisible(final boolean show) {
      float btn_alpha = 1.0F;
      boolean isClickable = true;
      if (show) {
         if (this.getPageMode() == WpDetailController.PageMode.MODE_UNLOCK) {
            btn_alpha = 0.5F;
            isClickable = false;
         }

         // The avatar depends on the uploader id rather than the resource id, and unlock mode does
         // not change its alpha or enabled state.
         if (this.userHeadLayout != null && this.getUserId() > 0 && this.userHeadLayout.getVisibility() != View.VISIBLE) {
            this.userHeadLayout.setAnimation(AnimationUtils.loadAnimation(this.mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            this.userHeadLayout.setVisibility(View.VISIBLE);
         }

         if (this.commentView != null && this.getResId() > 0) {
            this.commentView.setAlpha(btn_alpha);
            this.commentView.setEnabled(isClickable);
            if (this.commentView.getVisibility() != View.VISIBLE) {
               this.commentView.setAnimation(AnimationUtils.loadAnimation(this.mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
               this.commentView.setVisibility(View.VISIBLE);
            }
         }

         if (this.praiseView != null && this.getResId() > 0) {
            this.praiseView.setAlpha(btn_alpha);
            this.praiseView.setEnabled(isClickable);
            // The like button is disabled on its own because disabling a parent view does not
            // disable its children.
            if (this.praiseButton != null) {
                this.praiseButton.setEnabled(isClickable);
            }

            if (this.praiseView.getVisibility() != View.VISIBLE) {
               this.praiseView.setAnimation(AnimationUtils.loadAnimation(this.mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
               this.praiseView.setVisibility(View.VISIBLE);
            }
         }

         if (this.dissView != null && this.getResId() > 0) {
            this.dissView.setAlpha(btn_alpha);
            this.dissView.setEnabled(isClickable);
            if (this.dissView.getVisibility() != View.VISIBLE) {
               this.dissView.setAnimation(AnimationUtils.loadAnimation(this.mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
               this.dissView.setVisibility(View.VISIBLE);
            }
         }

         if (this.downView != null && this.getResId() > 0) {
            this.downView.setAlpha(btn_alpha);
            this.downView.setEnabled(isClickable);
            if (this.downView.getVisibility() != View.VISIBLE) {
               this.downView.setAnimation(AnimationUtils.loadAnimation(this.mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
               this.downView.setVisibility(View.VISIBLE);
            }
         }

      } else {
         // Hiding uses INVISIBLE, which keeps the space reserved. The update methods use GONE when
         // there is no resource id.
         if (this.userHeadLayout != null && this.userHeadLayout.getVisibility() == View.VISIBLE) {
            this.userHeadLayout.setAnimation(AnimationUtils.loadAnimation(this.mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            this.userHeadLayout.setVisibility(View.INVISIBLE);
         }

         if (this.commentView != null && this.commentView.getVisibility() == View.VISIBLE) {
            this.commentView.setAnimation(AnimationUtils.loadAnimation(this.mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            this.commentView.setVisibility(View.INVISIBLE);
         }

         if (this.praiseView != null && this.praiseView.getVisibility() == View.VISIBLE) {
            this.praiseView.setAnimation(AnimationUtils.loadAnimation(this.mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            this.praiseView.setVisibility(View.INVISIBLE);
         }

         if (this.dissView != null && this.dissView.getVisibility() == View.VISIBLE) {
            this.dissView.setAnimation(AnimationUtils.loadAnimation(this.mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            this.dissView.setVisibility(View.INVISIBLE);
         }

         // Unlike the other buttons, the download button is hidden here only when a resource id
         // exists. With no id it keeps the state updateDownView gave it.
         if (this.downView != null && this.downView.getVisibility() == View.VISIBLE && this.getResId() > 0) {
            this.downView.setAnimation(AnimationUtils.loadAnimation(this.mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            this.downView.setVisibility(View.INVISIBLE);
         }
      }
   }

   /**
    * Dispatches on the event name, compared case-insensitively, and ignores every event until the
    * view mode holds a current item. The counts shown are read from the current item's own fields,
    * not from the bundle.
    */
   public void update(final Observable o, final EventInfo info) {
      if (this.mViewMode != null && this.mViewMode.mCurData != null) {
         int resId;
         boolean isCancel;
         if ("event_user_follow_state_change".equalsIgnoreCase(info.getEventName())) {
            if (info.getBundle() == null) {
               return;
            }

            // The follow event carries the affected user id. Only a change for this page's
            // uploader touches the follow button, and the followed state is read from
            // FollowManager rather than from the event.
            resId = info.getBundle().getInt("key_follow_change_suid");
            int mSuid = this.getUserId();
            if (mSuid > 0 && mSuid == resId && this.attentionView != null) {
               if (FollowManager.getInstance().isFollowed(mSuid)) {
                  this.attentionView.setVisibility(View.INVISIBLE);
                  this.attentionView.setClickable(false);
                  this.attentionView.setOnClickListener(null);
               } else {
                  this.attentionView.setVisibility(View.VISIBLE);
                  this.attentionView.setClickable(true);
                  // A fresh listener is attached because FollowClickListener's onStart cleared it
                  // when the follow request began.
                  this.attentionView.setOnClickListener(new WpDetailRightViewController.FollowClickListener());
               }
            }

         } else if (!"event_pic_addpraisenum".equalsIgnoreCase(info.getEventName()) && !"event_video_addpraisenum".equalsIgnoreCase(info.getEventName())) {
            // Reached for any event that is not a follow, like or dislike event. Only a
            // new-comment event is handled here; any other name passes through with no effect.
            if (!"event_pic_adddissnum".equalsIgnoreCase(info.getEventName()) && !"event_video_adddissnum".equalsIgnoreCase(info.getEventName())) {
               if ("event_comment_add".equalsIgnoreCase(info.getEventName())) {
                  if (info.getBundle() == null) {
                     return;
                  }

                  Bundle bundle = info.getBundle();
                  resId = bundle.getInt("key_comment_id");
                  String type = bundle.getString("key_comment_type");
                  if (type == null) {
                     return;
                  }

                  // valueOf throws IllegalArgumentException if the bundle holds a name that is not
                  // a COMMENT_TYPE constant.
                  CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(type);
                  // The count is refreshed only when the event's kind matches the displayed item's
                  // kind and its id matches. For example, a PIC comment with the same numeric id
                  // as a displayed video is ignored.
                  if (commentType == CommentList.COMMENT_TYPE.VIDEO && this.isVideoData() && this.getResId() == resId) {
                     if (this.commentView != null) {
                        if (this.isVideoData()) {
                           this.commentView.setDesc(ConvertUtils.convertToWCount(((VideoData)this.mViewMode.mCurData).commentnum));
                        } else if (this.isImageData()) {
                           this.commentView.setDesc(ConvertUtils.convertToWCount(((WallpaperData)this.mViewMode.mCurData).commentnum));
                        }
                     }

                     return;
                  }

                  if (commentType == CommentList.COMMENT_TYPE.PIC && this.isImageData() && this.getResId() == resId && this.commentView != null) {
                     if (this.isVideoData()) {
                        this.commentView.setDesc(ConvertUtils.convertToWCount(((VideoData)this.mViewMode.mCurData).commentnum));
                     } else if (this.isImageData()) {
                        this.commentView.setDesc(ConvertUtils.convertToWCount(((WallpaperData)this.mViewMode.mCurData).commentnum));
                     }
                  }
               }

            } else {
               Bundle bundle = info.getBundle();
               if (bundle == null) {
                  return;
               }

               // A missing id reads as -1, which matches only if getResId also returns -1.
               resId = info.getBundle().getInt("key_praiseanddiss_id", -1);
               if (this.getResId() != resId) {
                  return;
               }

               // A cancel flag of false means a dislike was added, so the view is selected. A flag
               // of true clears the selection.
               isCancel = bundle.getBoolean("key_praiseanddiss_cancel", false);
               if (this.dissView != null) {
                  this.dissView.setSelected(!isCancel);
                  if (this.isVideoData()) {
                     this.dissView.setDesc(ConvertUtils.convertToWCount(((VideoData)this.mViewMode.mCurData).dissnum));
                  } else if (this.isImageData()) {
                     this.dissView.setDesc(ConvertUtils.convertToWCount(((WallpaperData)this.mViewMode.mCurData).dissnum));
                  }
               }

            }
         } else {
            // Like events for pictures or videos land in this else of the negated check. They
            // mirror the dislike branch but drive the like button and its text.
            Bundle bundle = info.getBundle();
            if (bundle == null) {
               return;
            }

            resId = bundle.getInt("key_praiseanddiss_id", -1);
            if (this.getResId() != resId) {
               return;
            }

            isCancel = bundle.getBoolean("key_praiseanddiss_cancel", false);
            if (this.praiseText != null && this.praiseButton != null) {
                // Both the button and the text follow the event's cancel flag, whatever the button
                // showed before.
                this.praiseButton.setLiked(!isCancel);
                this.praiseText.setSelected(!isCancel);
               if (this.isVideoData()) {
                   this.praiseText.setText(ConvertUtils.convertToWCount(((VideoData)this.mViewMode.mCurData).praisenum));
               } else if (this.isImageData()) {
                   this.praiseText.setText(ConvertUtils.convertToWCount(((WallpaperData)this.mViewMode.mCurData).praisenum));
               }
            }
         }
      }
   }

   /**
    * Call this after the current item changes. The click handlers built below capture the item's
    * id and type at build time.
    */
   public void updateView() {
      this.updateUserView();
      this.updateCommentView();
      this.updatePraiseView();
      this.updateDownView();
   }

   void updateCommentView() {
      if (this.mViewMode.mCurData != null && this.commentView != null) {
         if (this.getResId() <= 0) {
            this.commentView.setVisibility(View.GONE);
         } else {
            if (this.isShowOtherView()) {
               this.commentView.setVisibility(View.VISIBLE);
            }

            // The count comes from mViewMode.commentNum here, while update() reads commentnum from
            // the item itself.
            this.commentView.setDesc(ConvertUtils.convertToWCount(this.mViewMode.commentNum));
            // The handler is rebuilt on every refresh and reads mCurData at click time. For an
            // item that is neither a picture nor a video it does nothing.
            this.commentView.setOnClickListener((v) -> {
               CommentList.COMMENT_TYPE commentType = null;
               PostData postData = null;
               if (this.isImageData()) {
                  commentType = CommentList.COMMENT_TYPE.PIC;
                  postData = ConvertUtils.convertToPostData((WallpaperData)this.mViewMode.mCurData);
               } else {
                  if (!this.isVideoData()) {
                     return;
                  }

                  commentType = CommentList.COMMENT_TYPE.VIDEO;
                  postData = ConvertUtils.convertToPostData((VideoData)this.mViewMode.mCurData);
               }

               PostDetailActivity.start(this.mActivity, postData, this.mViewMode.mListId, commentType, false);
            });
         }
      }
   }

   void updateDownView() {
      if (this.mViewMode.mCurData != null && this.downView != null) {
         // Unlike the comment and like buttons, the download button is set to GONE when
         // isShowOtherView is false, not just left as it was.
         if (this.getResId() > 0 && this.isShowOtherView()) {
            this.downView.setVisibility(View.VISIBLE);
         } else {
            this.downView.setVisibility(View.GONE);
         }

         this.downView.setDesc(ConvertUtils.convertToWCount(this.mViewMode.downNum));
      }
   }

   void updatePraiseView() {
      // All four views are required. If any is missing, the like and dislike state is left
      // untouched.
      if (this.mViewMode.mCurData != null && this.praiseView != null && this.dissView != null && this.praiseText != null && this.praiseButton != null) {
         int resId = this.getResId();
         if (resId <= 0) {
            this.praiseView.setVisibility(View.GONE);
            this.dissView.setVisibility(View.GONE);
         } else {
            // Views are only ever shown here; hiding them for a hidden column is left to
            // setVisible.
            if (this.isShowOtherView()) {
               this.praiseView.setVisibility(View.VISIBLE);
               this.dissView.setVisibility(View.VISIBLE);
            }

            RES resType;
            if (this.isImageData()) {
               resType = RES.PIC;
            } else {
               if (!this.isVideoData()) {
                  return;
               }

               resType = RES.VIDEO;
            }

            // The locally recorded like state takes priority over a stale count. With praiseNum 0
            // and a recorded like the text shows 1, while praiseNum 12 shows 12 either way.
            boolean isPraise = CommonPraiseAndDissClickListener.hasPraiseAndDiss(TYPE.PRAISE, resType, resId);
            this.praiseButton.setLiked(isPraise);
            this.praiseText.setSelected(isPraise);
            this.praiseText.setText(ConvertUtils.convertToWCount(Math.max(this.mViewMode.praiseNum, isPraise ? 1 : 0)));
            // resType and resId are fixed when the listener is built, so updatePraiseView must run
            // again before these handlers can target a new item.
            final RES resRef = resType;
            this.praiseButton.setOnLikeListener(new OnLikeListener() {
               // Reports whether the press may go ahead. When the dislike view is selected, it
               // shows a toast and returns false, so like and dislike cannot both be set from
               // here.
               public boolean isClick() {
                   boolean isDiss = WpDetailRightViewController.this.dissView != null && WpDetailRightViewController.this.dissView.isSelected();
                   if (isDiss) {
                       ToastUtils.showShort("您已经踩过了");
                   }
                  return !isDiss;
               }

               // A cancel flag of false records a new like. This handler changes only the text's
               // selected state, not the count.
               public void liked(LikeButton likeButton) {
                  (new CommonPraiseAndDissClickListener()).onPraiseAndDissClick(TYPE.PRAISE, resRef, false, WpDetailRightViewController.this.mViewMode.mCurData, resId, WpDetailRightViewController.this.mViewMode.mListId, WpDetailRightViewController.this.getUserId());
                  if (WpDetailRightViewController.this.praiseText != null) {
                      WpDetailRightViewController.this.praiseText.setSelected(true);
                  }

               }

               // A cancel flag of true withdraws the like.
               public void unLiked(LikeButton likeButton) {
                  (new CommonPraiseAndDissClickListener()).onPraiseAndDissClick(TYPE.PRAISE, resRef, true, WpDetailRightViewController.this.mViewMode.mCurData, resId, WpDetailRightViewController.this.mViewMode.mListId, WpDetailRightViewController.this.getUserId());
                  if (WpDetailRightViewController.this.praiseText != null) {
                      WpDetailRightViewController.this.praiseText.setSelected(false);
                  }

               }
            });
            // Same rule as the like count: a recorded dislike always shows at least 1.
            boolean isDiss = CommonPraiseAndDissClickListener.hasPraiseAndDiss(TYPE.DISS, resType, resId);
            this.dissView.setSelected(isDiss);
            this.dissView.setDesc(ConvertUtils.convertToWCount(Math.max(this.mViewMode.dissNum, isDiss ? 1 : 0)));
            // A dislike is refused with a toast while the like button is liked. The selected state
            // doubles as the cancel flag: a selected view sends true to withdraw, and an
            // unselected one sends false and plays the scale animation. The selection itself is
            // changed by update() when the dislike event for this id arrives, not here.
            this.dissView.setOnClickListener((v) -> {
               if (this.praiseButton != null && this.praiseButton.isLiked()) {
                   ToastUtils.showShort("您已经赞过了");
               } else {
                  if (!this.dissView.isSelected()) {
                      this.dissView.startScaleAnimation();
                  }
                  (new CommonPraiseAndDissClickListener()).onPraiseAndDissClick(TYPE.DISS, resRef, this.dissView.isSelected(), this.mViewMode.mCurData, resId, this.mViewMode.mListId, this.getUserId());
               }
            });
         }

      }
   }

   void updateUserView() {
      // avatarView is used without its own null check, so initView must have found it along with
      // the two views tested here.
      if (this.mViewMode.mCurData != null && this.userHeadLayout != null && this.attentionView != null) {
         int userId = this.mViewMode.userId;
         String headPhoto = this.mViewMode.userPic;
         if (userId > 0 && this.mViewMode.resId > 0) {
            if (this.isShowOtherView()) {
               this.userHeadLayout.setVisibility(View.VISIBLE);
            }

            this.userHeadLayout.setOnClickListener(new WpDetailRightViewController.UserHeadClickListener());
            // An empty photo URL leaves whatever avatar was shown before in place.
            if (!StringUtils.isEmpty(headPhoto)) {
                this.avatarView.displayWithBorder(this.mActivity, headPhoto, this.mViewMode.headPendant);
            }

            // The follow button is offered only for another user who is not yet followed. For the
            // signed-in user, or one already followed, it is hidden and stops taking clicks.
            if (!WallpaperLoginUtils.getInstance().isCurrentUser(userId, null) && !FollowManager.getInstance().isFollowed(userId)) {
                this.attentionView.setVisibility(View.VISIBLE);
                this.attentionView.setClickable(true);
                this.attentionView.setOnClickListener(new WpDetailRightViewController.FollowClickListener());
            } else {
                this.attentionView.setVisibility(View.INVISIBLE);
                this.attentionView.setClickable(false);
                this.attentionView.setOnClickListener(null);
            }
         } else {
             // With no uploader id or no resource id, the avatar and follow button are hidden and
             // stop taking clicks.
             this.userHeadLayout.setVisibility(View.INVISIBLE);
             this.userHeadLayout.setOnClickListener(null);
             this.userHeadLayout.setClickable(false);
             this.attentionView.setVisibility(View.INVISIBLE);
             this.attentionView.setClickable(false);
             this.attentionView.setOnClickListener(null);
         }

      }
   }

   private class FollowClickListener implements View.OnClickListener {
      private FollowClickListener() {
      }

      public void onClick(View v) {
         if (WpDetailRightViewController.this.mActivity != null) {
            if (WpDetailRightViewController.this.attentionView != null) {
               // onStart removes the listener and clickability, so repeated taps cannot start a
               // second request. update() or updateUserView restores them when the follow state is
               // refreshed.
               FollowManager.getInstance().clickAction(WpDetailRightViewController.this.mActivity, 100, WpDetailRightViewController.this.getUserId(), new IFollowListener() {
                  public void onStart() {
                     if (WpDetailRightViewController.this.attentionView != null) {
                         WpDetailRightViewController.this.attentionView.setClickable(false);
                         WpDetailRightViewController.this.attentionView.setOnClickListener(null);
                     }

                  }
               });
            }
         }
      }
   }

   private class AddTopicLongClickListener implements View.OnLongClickListener {
      public boolean onLongClick(final View v) {
         // Only an admin gets the dialog, and only when an item is loaded. Otherwise returning
         // false lets the press act normally.
         if (WallpaperLoginUtils.getInstance().isAdmin() && WpDetailRightViewController.this.mViewMode.mCurData != null) {
            (new AddTopicDataDialog(WpDetailRightViewController.this.mActivity, WpDetailRightViewController.this.mViewMode.mCurData)).show();
            return true;
         }
         return false;
      }
   }

   private class UserHeadClickListener implements View.OnClickListener {
      private UserHeadClickListener() {
      }

      public void onClick(View v) {
         // For an item that is neither a video nor a picture, neither branch runs and the tap is
         // ignored.
         if (WpDetailRightViewController.this.isVideoData()) {
            (new CommonUserHeadClickListener()).setLogPage("壁纸详情").onUserHeadClick(WpDetailRightViewController.this.mActivity, ((VideoData)WpDetailRightViewController.this.mViewMode.mCurData).getUserData());
         } else if (WpDetailRightViewController.this.isImageData()) {
            (new CommonUserHeadClickListener()).setLogPage("壁纸详情").onUserHeadClick(WpDetailRightViewController.this.mActivity, ((WallpaperData)WpDetailRightViewController.this.mViewMode.mCurData).getUserData());
         }

      }
   }

   private class DownloadClickListener implements View.OnClickListener {
      private DownloadClickListener() {
      }

      public void onClick(View v) {
         SetWallpaperController setWallpaperController = WpDetailRightViewController.this.getSetWallpaperController();
         // Ignores the tap unless the button is visible and the base class supplies a
         // SetWallpaperController.
         if (WpDetailRightViewController.this.downView != null && WpDetailRightViewController.this.downView.getVisibility() == View.VISIBLE && setWallpaperController != null) {
             if (!WpDetailRightViewController.this.isVideoData() && !WpDetailRightViewController.this.isImageData()) {
                 return;
             }

            // checkOriginalUrl answers through a callback. The result is dropped if the activity
            // has been destroyed, or if the page has moved to another item by the time it arrives,
            // which the resId comparison detects. The returned URL is not used in this handler.
            OriginManager.getInstance().checkOriginalUrl(WpDetailRightViewController.this.mViewMode.mCurData, false, (resId, originalUrl) -> {
               if (!CommonUtils.isDestroy(WpDetailRightViewController.this.mActivity)) {
                  if (WpDetailRightViewController.this.mViewMode != null && WpDetailRightViewController.this.mViewMode.resId == resId) {
                     int listId = WpDetailRightViewController.this.mViewMode.mListId;
                     if (WpDetailRightViewController.this.isVideoData()) {
                        VideoData videoData = (VideoData)WpDetailRightViewController.this.mViewMode.mCurData;
                        // Adds the video to the collect list unless the page's list id equals this
                        // fixed value.
                        if (listId != 999999993) {
                           WpDetailRightViewController.this.addCollectList(videoData);
                        }

                        // An already downloaded video only triggers a long toast; otherwise the
                        // controller starts the download.
                        if (setWallpaperController.hasDownload(videoData)) {
                            ToastUtils.showLong("视频已经下载，可以到我的视频桌面中查看");
                        } else {
                           setWallpaperController.downloadMedia(WpDetailRightViewController.this.mActivity, videoData);
                        }
                     } else if (WpDetailRightViewController.this.isImageData()) {
                        WallpaperData imageData = (WallpaperData)WpDetailRightViewController.this.mViewMode.mCurData;
                        // Pictures follow the same flow, with their own fixed list id that skips
                        // adding to the collect list.
                        if (listId != 999999999) {
                           WpDetailRightViewController.this.addCollectList(imageData);
                        }

                        if (setWallpaperController.hasDownload(imageData)) {
                            ToastUtils.showLong("图片已经下载，可以到我的图片中查看");
                        } else {
                           setWallpaperController.downloadMedia(WpDetailRightViewController.this.mActivity, imageData);
                        }
                     }
                  }
               }
            });
         }
      }
   }
}
