/*
 * Shows a dialog that collects a display name, an uploader name and one category for a made
 * ringtone, then hands the data to RingUploader. Ten radio buttons are split across two radio
 * groups, so the check listener clears the other group by hand to keep one choice and stores a
 * numeric category code. The upload button needs a category and a non-blank uploader name, saves
 * that name in shared preferences for the next dialog, and dismisses after starting the upload.
 */
package com.soldaren.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.mod.userlist.RingUploader;
import com.soldaren.ringtone.R;
import com.soldaren.util.SharedPref;
import com.soldaren.util.widget.KwToast;

public class RingUploadDialog extends Dialog {
	private static final String TAG = "RingUploadDialog";
	private Context context;
	private RingUploader uploader;
	private MakeRingData ringData;
	private Button uploadButton;
	private EditText uploadNameEdit;
	private EditText userNameEdit;
	private RadioGroup categoryGroup1;
	private RadioGroup categoryGroup2;
	private RadioButton categoryButtons[];
	private int category;
	private ImageButton closeButton;
	
	/**
	 * The ring data is cast to MakeRingData, so passing any other RingData type fails here with
	 * ClassCastException.
	 */
	public RingUploadDialog(Context context, int themeResId, RingData ringData) {
		super(context, themeResId);
		this.context = context;
		// Sized for the ten category buttons looked up in onCreate.
		this.categoryButtons = new RadioButton[10];
		this.ringData = (MakeRingData)ringData;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_ring_upload);
		uploader = new RingUploader();
		// Prefills the uploader name saved by an earlier upload, or empty when none was saved.
		String usrName = SharedPref.loadPrefString(context, "user_upload_name", "");
		uploadNameEdit = (EditText)this.findViewById(R.id.et_upload_name);
		uploadNameEdit.setText(ringData.name);
		userNameEdit = (EditText)this.findViewById(R.id.et_user_name);
		userNameEdit.setText(usrName);
		this.categoryGroup1 = (RadioGroup)this.findViewById(R.id.group1);
		this.categoryGroup2 = (RadioGroup)this.findViewById(R.id.group2);
		this.categoryButtons[0] = (RadioButton)this.findViewById(R.id.liuxingjinqu);
		this.categoryButtons[1] = (RadioButton)this.findViewById(R.id.xinxiduanxi);
		this.categoryButtons[2] = (RadioButton)this.findViewById(R.id.yingshiguanggao);
		this.categoryButtons[3] = (RadioButton)this.findViewById(R.id.djwuqu);
		this.categoryButtons[4] = (RadioButton)this.findViewById(R.id.dongmanyouxi);
		this.categoryButtons[5] = (RadioButton)this.findViewById(R.id.gaoxiaolinglei);
		this.categoryButtons[6] = (RadioButton)this.findViewById(R.id.rihanchaoliu);
		this.categoryButtons[7] = (RadioButton)this.findViewById(R.id.chunyinyue);
		this.categoryButtons[8] = (RadioButton)this.findViewById(R.id.oumeiliuxing);
		this.categoryButtons[9] = (RadioButton)this.findViewById(R.id.yueyuliuxing);
		// Each listener acts only on the checked event; a RadioGroup unchecks siblings only inside
		// itself, so checking a button in one group clears the other group.
		for (int i = 0; i <= 9; i++) {
			this.categoryButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (buttonView.getParent() == categoryGroup1) {
							categoryGroup2.clearCheck();
						} else {
							categoryGroup1.clearCheck();
						}
						// Codes run 1 to 6, then jump to 31 to 34 for the last four buttons; e.g.
						// checking the chunyinyue button sets category 32.
						if (buttonView.getId() == R.id.liuxingjinqu) {
							category = 1;
						} else if (buttonView.getId() == R.id.xinxiduanxi) {
							category = 2;
						} else if (buttonView.getId() == R.id.yingshiguanggao) {
							category = 3;
						} else if (buttonView.getId() == R.id.djwuqu) {
							category = 4;
						} else if (buttonView.getId() == R.id.dongmanyouxi) {
							category = 5;
						} else if (buttonView.getId() == R.id.gaoxiaolinglei) {
							category = 6;
						} else if (buttonView.getId() == R.id.rihanchaoliu) {
							category = 31;
						} else if (buttonView.getId() == R.id.chunyinyue) {
							category = 32;
						} else if (buttonView.getId() == R.id.oumeiliuxing) {
							category = 33;
						} else if (buttonView.getId() == R.id.yueyuliuxing) {
							category = 34;
						}
					}
				}
			});
		}
		//设置关闭按钮事件
		closeButton = (ImageButton)this.findViewById(R.id.upload_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
			}
		});
		//设置上传按钮事件
		uploadButton = (Button)this.findViewById(R.id.btn_upload);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// category stays 0 until some button is checked, and 0 blocks the upload.
				if (category == 0) {
					Toast.makeText(context, R.string.pick_category, Toast.LENGTH_LONG).show();
				} else {
					String userName = userNameEdit.getText().toString();
					// The name is trimmed for the check and for saving, so a name of only spaces
					// is rejected; the ring name is taken untrimmed and may be empty.
					if (!TextUtils.isEmpty(userName.trim())) {
						SharedPref.savePrefString(context, "user_upload_name", userName.trim());
						ringData.name = uploadNameEdit.getText().toString();
						// The edited ring name is written into ringData just before upLoadRing, so
						// the upload sends what the user typed.
						uploader.upLoadRing(ringData, category);
						KwToast.show(R.string.ring_is_uploading);
						dismiss();
					} else {
						Toast.makeText(context, R.string.input_user_name_hint, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
	}
}
