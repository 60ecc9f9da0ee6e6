/*
 * Shows a bottom-anchored menu dialog where the user picks call-show options before applying them.
 * The constructor creates one CallshowOptions that the SIM-card radio group, the ring-type radio
 * group and handleContactsResult all write into, and the set button hands that same object to the
 * listener. Contact picking runs outside the dialog: the listener's onContactsClicked starts it,
 * and the host must forward the result to handleContactsResult so the choice reaches both the
 * options and the label.
 */
package com.soldaren.wallpaper.video.callshow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.soldaren.callshow.CallShowHelper;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.view.imageview.PreviewImageView;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;

import java.util.ArrayList;

/**
 * 来电秀的菜单dialog。
 */
class CallshowMenuDialog extends Dialog {
	/**
	 * Controls whether the effect title and its radio group are shown. Its inverse decides whether
	 * the cover preview may change scale.
	 */
	private boolean showEffectOptions = false;// 是否显示特效选项

	private String imageUrl;

	private CallshowOptions option;// 来电秀应用对象
	/**
	 * handleContactsResult ignores any result whose request code differs from this value, so the
	 * contact picker must be launched with it.
	 */
	public static final int CONTACTS_REQUEST_CODE = 11;
	private TextView contactsText;
	private PreviewImageView coverImage;
	private RequestOptions glideOptions;

	/**
	 * 菜单中响应按钮事件的回调函数。
	 */
	public interface CallshowMenuListener{
		/**
		 * 用户点击取消
		 */
		void onUserCancel();

		/**
		 * 选择联系人
		 */
		void onContactsClicked();

		/**
		 * 点击了“设置”按钮
		 * @param option 来电秀设置选项
		 */
		void onSetButtonClicked(@NonNull CallshowOptions option);
	}

	private CallshowMenuListener listener;


	CallshowMenuDialog(Context context, boolean showEffectOptions, String imageUrl, CallshowMenuListener listener) {
		super(context, R.style.wallpaperdd_MelnoDexDialog);
		this.showEffectOptions = showEffectOptions;
		this.imageUrl = imageUrl;
		this.listener = listener;
		// Options start at whatever CallshowOptions defaults to, so a radio group the user never
		// touches leaves its field at that default.
		option = new CallshowOptions();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_dialog_callshow_set_menu);

		Window window = getWindow();
		if (window != null) {
			// Full width, bottom gravity and the popup animation together make the dialog slide in
			// as a bottom sheet.
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.windowAnimations = R.style.wallpaperdd_menuPopupStyle;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);

		}
		FrameLayout frame = (FrameLayout)findViewById(R.id.previewContainer);
		ViewGroup.LayoutParams frameParam = frame.getLayoutParams();
		frameParam.width = (int)DensityUtils.dp2px(144);
		// Gives the preview frame the screen's real aspect ratio at a fixed 144dp width. For
		// example, a 432px width on a 1080 by 2340 screen gives 2340 / 1080 * 432 = 936px of
		// height. The double cast keeps the division from truncating.
		frameParam.height = (int)((double)ScreenUtils.getScreenRealHeight()*1.0d/ScreenUtils.getScreenWidth()*frameParam.width);
		frame.setLayoutParams(frameParam);


		contactsText = (TextView)findViewById(R.id.contactsList);
		coverImage = (PreviewImageView)findViewById(R.id.coverImage);

		coverImage.setChangeScale(!showEffectOptions);

		setupCardSelector();
		bindListeners();

		(findViewById(R.id.set_effect_title)).setVisibility(showEffectOptions ? View.VISIBLE : View.GONE);
		(findViewById(R.id.rdg_set_effect)).setVisibility(showEffectOptions ? View.VISIBLE : View.GONE);

		// An empty or null URL starts no Glide request, so not even the placeholder is drawn on
		// the cover.
		if (!StringUtils.isEmpty(imageUrl)) {
			GlideImageLoader.bindImage(getContext(), imageUrl, coverImage, getRequestOptions());
		}
	}

	private void setupCardSelector() {
		RadioGroup group = (RadioGroup) findViewById(R.id.selectionCard);

		// When the slots can't be told apart, the group stays hidden and gets no listener, so the
		// option's slot keeps its default.
		boolean distinguishSlotEnable = CallShowHelper.distinguishSlotEnable(getContext().getApplicationContext());
		if (!distinguishSlotEnable) { // 不能区分卡一和卡二的情况下隐藏对应的标题和按钮
			findViewById(R.id.selectCardTitle).setVisibility(View.GONE);
			group.setVisibility(View.GONE);
		} else {
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Maps buttons to slot values: all cards is 2 and card one is 0. Any other
					// checked id, card two included, gives 1.
					if (checkedId == R.id.cardAll) {
						option.setSlot(2);// 启用所有卡
					} else if (checkedId == R.id.cardOne){
						option.setSlot(0); // 启用卡一
					} else {
						option.setSlot(1); // 启动卡二
					}
				}
			});
		}
	}

	private void bindListeners() {
		// dialog取消时回调
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onUserCancel();
				}
			}
		});

		// 【选择联系人】按钮的点击监听
		View contactsContainer = findViewById(R.id.selectedContacts);
		if (contactsContainer != null) {
			contactsContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onContactsClicked();
					}
				}
			});
		}

		View setButton = findViewById(R.id.setButton);
		if (setButton != null) {
			setButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// cancel() also triggers the cancel listener registered above, so a set click
					// delivers onUserCancel as well as onSetButtonClicked.
					cancel();
					if (listener != null) {
						listener.onSetButtonClicked(option);
					}
				}
			});
		}

		RadioGroup group = findViewById(R.id.rdg_set_effect);
		if (group != null) {
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Only the videoVoice button selects ring type 1. Every other checked id
					// selects 2.
					if (checkedId == R.id.videoVoice) {
						option.setRingType(1);
					} else {
						option.setRingType(2);
					}
				}
			});
		}
	}

	public RequestOptions getRequestOptions() {
		// Built once on first use and reused after that. One drawable covers the error, null-URL
		// and loading states.
		if (glideOptions == null) {
			glideOptions = new RequestOptions()
					.error(R.drawable.wallpaperdd_shape_callshow_preview_phone_edge_bkg)
					.fallback(R.drawable.wallpaperdd_shape_callshow_preview_phone_edge_bkg)
					.placeholder(R.drawable.wallpaperdd_shape_callshow_preview_phone_edge_bkg);

		}
		return glideOptions;
	}

	void handleContactsResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CONTACTS_REQUEST_CODE) {
			if (data != null) {
				// A missing extra yields null. That null is stored as is and labelled the same way
				// as an empty list.
				ArrayList<SimpleContact> contactsList = data.getParcelableArrayListExtra("contacts_key");
				option.setContactList(contactsList);
				String contacts;
				if (contactsList == null || contactsList.isEmpty()) {
					contacts = "所有联系人";
				} else {
					StringBuilder contactsBuilder = new StringBuilder();
					for (SimpleContact contact : contactsList) {
						// Each name is followed by two spaces, leaving a trailing separator. For
						// contacts A and B the label reads "A  B  ".
						contactsBuilder.append(contact.getName()).append("  ");
					}
					contacts = contactsBuilder.toString();
				}
				if (contactsText != null) {
					contactsText.setText(contacts);
				}
			}
		}
	}
}
