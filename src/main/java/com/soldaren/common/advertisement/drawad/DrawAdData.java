package com.soldaren.common.advertisement.drawad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.advertisement.nativead.NativeAdData;

import java.util.List;

/**
 * Older full-screen (draw) video ad model: a native ad that can also register several click
 * views, and whose video pause and interruption are set by the caller.
 */
public abstract class DrawAdData extends NativeAdData {
	public abstract void registerViewForInteraction(Activity activity, @NonNull ViewGroup container, @NonNull List<View> clickViews,
													@Nullable List<View> creativeViews, NativeAdData.AdInteractionListener listener);

	public abstract void setCanInterruptVideoPlay(boolean canInterrupt);

	public abstract void setPauseIcon(Bitmap bitmap, int position);
}
