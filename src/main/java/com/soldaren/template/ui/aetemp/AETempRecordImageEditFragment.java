/*
 * Shows one range of an AE template as an editable page and lets the user swap its images and
 * texts. onCreate reads the config and range index from the arguments, pairs each range element
 * with its element config by eid, and fills in image paths under the given directory. onCreateView
 * places those items in an AERangeElementLayout and connects the image and text click listeners.
 * Those listeners open a picker or text popup and write the result back into the element config.
 * The selectPage flag is shared by setSelectPage and onCreateView and drives the layout's border
 * animation.
 */
package com.soldaren.template.ui.aetemp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.componentbase.template.config.ISelectPicPopupWindow;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.template.App;
import com.soldaren.template.model.AEConfigData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AETempRecordImageEditFragment extends BaseFragment {

	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String KEY_CONFIG_DATA = "key_config_data";
	private static final String KEY_AE_PATH = "key_ae_path";
	private static final String KEY_AE_TYPE = "key_ae_type";
	private static final String KEY_INDEX = "key_index";

	private AERangeElementLayout rangeLayout;

	/**
	 * One item per range element that has a matching element config, in range order; built in
	 * onCreate and handed to the layout in onCreateView.
	 */
	private List<AERangeElementLayout.ElementItem> elementWraps;
	private List<AEConfigData.Range.RangeElement> rangeElements;
	private AEConfigData configData;
    private int aeType;

    private ISelectPicPopupWindow imagePopup;
	private SelectTextPopupWindow textPopup;
	private boolean selectPage;// true while this page is the selected one

	/**
	 * index selects the entry in configData.getRanges(). path is the directory that image names
	 * are resolved against.
	 */
	public static AETempRecordImageEditFragment newInstance(String path, int type, int index, AEConfigData configData) {
		Bundle args = new Bundle();
		args.putString(KEY_AE_PATH, path);
		args.putInt(KEY_AE_TYPE, type);
		args.putInt(KEY_INDEX, index);
		args.putParcelable(KEY_CONFIG_DATA, configData);
		AETempRecordImageEditFragment fragment = new AETempRecordImageEditFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (imagePopup != null) {
			imagePopup.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on arguments set by newInstance; onCreate reads the arguments without checking
		// them.
		String path = getArguments().getString(KEY_AE_PATH);
        aeType = getArguments().getInt(KEY_AE_TYPE);
		int index = getArguments().getInt(KEY_INDEX);
		configData = getArguments().getParcelable(KEY_CONFIG_DATA);
		rangeElements = configData.getRanges().get(index).getRangeElements();
		elementWraps = new ArrayList<>();

		// For each range element, the first element config with an equal non-null eid becomes an
		// item; a null eid or no match yields none. Example: range eids [a, null, c] with configs
		// [c, a] gives items for a, then c.
		for (AEConfigData.Range.RangeElement element : rangeElements) {
			if(element == null) continue;
			for (AEConfigData.Element config : configData.getElements()) {
				if(config == null) continue;
				if(element.getEid() != null && element.getEid().equals(config.getEid())) {
					elementWraps.add(new AERangeElementLayout.ElementItem(element.getX(), element.getY(), config));
					break;
				}
			}
		}

		for (AERangeElementLayout.ElementItem wrap: elementWraps) {
			AEConfigData.Element element = wrap.element;
			// Type 0 elements are handled as images. A path is filled in only when none is set and
			// a name exists, so a path already on the element is kept. Example: path "/t", name
			// "1.png" gives "/t/1.png".
			if(element.getType() == 0 && element.getImagePath() == null && !StringUtils.isEmpty(element.getImageName())) {
				File file = new File(path, element.getImageName());
                element.setImagePath(file.toString());
            }
        }
	}

	@Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    // A new layout is built each time the view is created, sized from the config's record
	    // width and height.
	    rangeLayout = new AERangeElementLayout(mActivity);
        rangeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rangeLayout.setRecordSize(configData.getW(), configData.getH());  // initial width and height of the record
        rangeLayout.setAEVersion(aeType);
        for (AERangeElementLayout.ElementItem wrap : elementWraps) {
            rangeLayout.addElementWrap(wrap);
        }
        rangeLayout.setOnImageClickListener(new ImageClickListener());
        rangeLayout.setOnTextClickListener(new TextClickListener());
        // If the page is already selected, the border animation starts 500 ms later on the main
        // thread. startBorderAnimIfSelected checks the flag and the view again, so a deselect or
        // destroyed view during the delay starts nothing.
        if(selectPage) {
		    Handler delayHandler = new Handler(Looper.getMainLooper());
		    delayHandler.postDelayed(() -> startBorderAnimIfSelected(), 500);
        }
        return rangeLayout;
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();
		if(rangeLayout != null) {
			// With the layout cleared, setSelectPage and the delayed start leave the animation
			// alone.
			rangeLayout = null;
		}
		if(imagePopup != null && imagePopup.isShowing()) {
			imagePopup.dismiss();
            imagePopup = null;
		}

		if(textPopup != null && textPopup.isShowing()) {
			textPopup.dismiss();
			textPopup = null;
		}
	}

	/**
	 * An unchanged value returns at once. Without a view only the flag is stored, and onCreateView
	 * reads it later.
	 */
	public void setSelectPage(boolean selectPage) {
		if(this.selectPage == selectPage) return;
		this.selectPage = selectPage;
		if(rangeLayout == null) return;
		if(selectPage) {
			rangeLayout.startBorderAnim();
		} else {
			rangeLayout.cancelBorderAnim();
		}
	}

	private void startBorderAnimIfSelected() {
		if(selectPage && rangeLayout != null) {
			rangeLayout.startBorderAnim();
		}
	}

	private class ImageClickListener extends AERangeElementLayout.OnImageClickListener {

		@Override
		public void onImageClick(AEConfigData.Element element) {
			if(element == null) return;
			// Each click replaces the stored popup, and onActivityResult forwards results to the
			// new one.
			imagePopup = App.getConfig().config().createSelectPicPopupWindow(AETempRecordImageEditFragment.this);
			imagePopup.setUseOwnerAlubm(true);
			imagePopup.setNeedCrop(false);  // picked images are used without cropping
			imagePopup.setOnSelectListener(new ISelectPicPopupWindow.OnSelectListener() {
				@Override
				public void onSelectFinish(Uri uri, String path) {
					// Stores the picked path on the element config, replacing any path set in
					// onCreate.
					element.setImagePath(path);
					applyImageBitmap(path, element);
				}

				@Override
				public void onSelectFailed(int errorCode) {
					//nothing
				}
			});
			imagePopup.show();
		}
	}


	private class TextClickListener extends AERangeElementLayout.OnTextClickListener {

		@Override
		public void onTextClick(AEConfigData.Element element) {
			if(element == null) return;
			// The popup is pre-filled with the element's text, limited to 100 characters and
			// multi-line; every change is passed to updateText.
			textPopup = new SelectTextPopupWindow.Builder(mActivity)
					.setText(element.getText())
					.setHint("\u8f93\u5165\u6587\u5b57\u5427")
					.setMaxLength(100)
					.setSingleLine(false)
					.setOnTextChangedListener((window, text) -> updateText(element, window, text))
					.build();
			textPopup.show();
		}


		private void updateText(AEConfigData.Element element, SelectTextPopupWindow window, String text) {
			// Writes the new text into the element config before updating the displayed text.
			element.setText(text);
			setTextContent(text);
		}
	}
}
