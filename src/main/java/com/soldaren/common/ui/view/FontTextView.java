/*
 * A TextView that loads its typeface from an asset path or from a file path. Each setter stores
 * its path, clears the other one, then reapplies the current typeface. The overridden setTypeface
 * swaps whatever typeface it is given for one loaded from the stored path, keeping the given one
 * when no path is set or loading throws.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class FontTextView extends AppCompatTextView {
	private String fontAssetsPath;
	private String fontFilePath;

	public FontTextView(Context context) {
		super(context);
	}

	public FontTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setFontAssetsPath(String fontAssetsPath) {
		this.fontAssetsPath = fontAssetsPath;
		this.fontFilePath = null;
		invalidate();
		// Passing the current typeface only triggers the override below, which substitutes the
		// font loaded from the new path.
		setTypeface(getTypeface());
	}

	public void setFontFilePath(String fontFilePath) {
		this.fontFilePath = fontFilePath;
		this.fontAssetsPath = null;
		setTypeface(getTypeface());
	}

	@Override
	public void setTypeface(Typeface tf) {
		try {
			// The setters clear each other's path, so at most one branch applies.
			if (fontAssetsPath != null) {
				AssetManager assetsManager = getContext().getAssets();
				tf = Typeface.createFromAsset(assetsManager, fontAssetsPath);
			} else if (fontFilePath != null) {
				tf = Typeface.createFromFile(fontFilePath);
			}

		}catch(Exception e) {
			e.printStackTrace();
		}
		// When loading threw or no path is set, tf is still the caller's typeface.
		super.setTypeface(tf);
	}
}
