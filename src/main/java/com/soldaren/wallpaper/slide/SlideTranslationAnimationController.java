/*
 * Turns a list of slide images into a timed slideshow: each slide holds for stayTime, is scaled to
 * fit the frame, and is centered on black. doDraw handles live drawing. It maps a time to a slide
 * index through getDrawableAt, which keeps one decoded drawable cached until the index changes.
 * addLayer handles export: it renders every slide into a full-frame bitmap and adds it as a layer
 * whose animation starts at index * stayTime. The preview flag chooses thumbnail or full paths for
 * live drawing only, and the Parcelable form carries only slides, stayTime and preview.
 */
package com.soldaren.wallpaper.slide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.lansosdk.box.Layer;
import com.lansosdk.box.ScaleAnimation;
import com.lansosdk.videoeditor.DrawPadPictureExecute;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.wallpaper.model.SlideSourceData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

/**
 * 按停留时间依次切换幻灯片，每张居中绘制在黑色背景上
 */
public class SlideTranslationAnimationController implements SlideAnimationController {
	private static final String TAG = SlideTranslationAnimationController.class.getSimpleName();

	private List<SlideSourceData> slides;
	private int stayTime;
	/**
	 * Holds the one scaled drawable for cacheIndex; a cacheIndex of -1 means nothing is cached,
	 * which is how clearCache and the constructor reset it.
	 */
	private BitmapDrawable cachedDrawable;
	private int cacheIndex;
	private boolean preview;

	public SlideTranslationAnimationController(List<SlideSourceData> slides) {
		this.slides = slides;
		cachedDrawable = null;
		cacheIndex = -1;
		preview = true;
		// Default hold per slide, in the same units as the time passed to doDraw; getAllTime is
		// slides.size() times this.
		stayTime = 3 * 1000;
	}

	/**
	 * 取得相应时刻的幻灯片
	 * @param width 视频的宽度
	 * @param height 视频的高度
	 * @param time 应该显示的时刻
	 * @return Drawable
	 */
	private Drawable getDrawableAt(int width, int height, long time) {
		// Stepping back one unit puts each boundary on the earlier slide: with stayTime 3000, a
		// time of 3000 gives 2999 / 3000 = index 0, while 3001 gives index 1.
		if(time > 0) {
			time--;
		}
		// The modulo loops the show. slides must be non-empty and stayTime nonzero, or this line
		// throws on division by zero.
		int index = (int) (time / stayTime) % slides.size();
		if (cachedDrawable == null || index != cacheIndex) {
			String p = null;
			if (slides.get(index) != null) {
				if(preview){
					p = slides.get(index).getThumbPath();
				} else {
					p = slides.get(index).getPath();
				}
			}
			Bitmap bitmap = null;
			if (p != null) {
				bitmap = BitmapUtil.zoom(p, width, height, Bitmap.Config.RGB_565, null);
			}
			// A missing path or a failed load returns null, and the previous cache is left
			// untouched.
			if (bitmap == null) {
				return null;
			}
			float scale;
			if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
				scale = 1.0f;
			} else {
				float aspect = 1.0f * bitmap.getWidth() / bitmap.getHeight();
				float screenAspect = 1.0f * width / height;

				// Fits the image inside the frame: a wider image is scaled to full width, a taller
				// one to full height, and aspects within 0.001 use width. For a 1000x500 image in
				// a 1080x1920 frame, aspect 2 exceeds 0.5625, so the scale is 1.08 and the result
				// is 1080x540.
				if (aspect - screenAspect > 0.001f) {
					scale = 1.0f * width / bitmap.getWidth();
				} else if (screenAspect - aspect > 0.001f) {
					scale = 1.0f * height / bitmap.getHeight();
				} else {
					scale = 1.0f * width / bitmap.getWidth();
				}
			}
			bitmap = BitmapUtil.zoom(bitmap, scale, scale);
			cachedDrawable = new BitmapDrawable(CommonUtils.getAppContext().getResources(), bitmap);
			cachedDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			cacheIndex = index;
		}
		return cachedDrawable;
	}

	/**
	 * Builds one full-frame black bitmap with the slide centered on it, for export; returns null
	 * when the image cannot be loaded.
	 */
	private Bitmap renderBitmap(String path, int width, int height) {
		Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(canvasBitmap);
		canvas.drawColor(0xff000000);
		Drawable drawable = loadScaledDrawable(path, width, height);
		if (drawable == null) {
			return null;
		}
		float startX = (width - drawable.getIntrinsicWidth()) / 2.0f;
		float startY = (height - drawable.getIntrinsicHeight()) / 2.0f;
		canvas.translate(startX, startY);
		drawable.draw(canvas);
		return canvasBitmap;
	}

	@Override
	public void addLayer(DrawPadPictureExecute executor, int width, int height) {
		if (slides == null) {
			return;
		}
		for (int index = 0; index < slides.size(); index++) {
			SlideSourceData slide = slides.get(index);
			if (slide == null || executor == null) {
				continue;
			}
			// The start is the slide index times stayTime, so with the default slide 2 starts at
			// 6000; both start and length are multiplied by 1000 for the animation.
			long offset = index * stayTime;
			Bitmap bitmap = renderBitmap(slide.getPath(), width, height);
			Layer layer = executor.addBitmapLayer(bitmap, null);
			if (layer != null) {
				layer.setVisibility(4);
				ScaleAnimation animation = new ScaleAnimation(1000 * offset, 1000 * stayTime, 1.0f, 1.0f);
				layer.addAnimation(animation);
			}
		}
	}

	public void clearCache() {
		cachedDrawable = null;
		cacheIndex = -1;
	}

	@Override
	public void doDraw(Canvas canvas, int width, int height, long time) {
		canvas.drawColor(0xff000000);
		Drawable drawable = getDrawableAt(width, height, time);
		if (drawable == null) {
			return;
		}
		// Centers the slide; for the 1080x540 example, startY is (1920 - 540) / 2 = 690, leaving
		// black bars above and below.
		int startX = (width - drawable.getIntrinsicWidth()) / 2;
		int startY = (height - drawable.getIntrinsicHeight()) / 2;
		canvas.translate(startX, startY);
		drawable.draw(canvas);
	}

	@Override
	public int getAllTime() {
		return slides.size() * stayTime;
	}

	public int getCacheIndex() {
		return cacheIndex;
	}

	public int getStayTime() {
		return stayTime;
	}

	/**
	 * Affects only getDrawableAt. A cached slide is kept until the index changes, so call
	 * clearCache after switching to reload it from the other path.
	 */
	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	/**
	 * Changes timing for doDraw, addLayer and getAllTime; the cache is keyed by index only, so it
	 * is not rebuilt unless the computed index differs.
	 */
	public void setStayTime(int stayTime) {
		this.stayTime = stayTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.slides);
		dest.writeInt(this.stayTime);
		dest.writeByte(this.preview ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads in the same order writeToParcel writes: slides, stayTime, then the preview byte. No
	 * cache is restored, so the first getDrawableAt call decodes afresh.
	 */
	protected SlideTranslationAnimationController(Parcel in) {
		this.slides = in.createTypedArrayList(SlideSourceData.CREATOR);
		this.stayTime = in.readInt();
		this.preview = in.readByte() != 0;
	}

	public static final Parcelable.Creator<SlideTranslationAnimationController> CREATOR = new Parcelable.Creator<SlideTranslationAnimationController>() {
		@Override
		public SlideTranslationAnimationController createFromParcel(Parcel source) {
			return new SlideTranslationAnimationController(source);
		}

		@Override
		public SlideTranslationAnimationController[] newArray(int size) {
			return new SlideTranslationAnimationController[size];
		}
	};

	/**
	 * Applies the same load-and-fit rule as getDrawableAt, but always uses the given path and
	 * caches nothing.
	 */
	private Drawable loadScaledDrawable(String wallpaperPath, int w, int h) {
		Bitmap wallpaperImage = null;
		if (wallpaperPath != null) {
			wallpaperImage = BitmapUtil.zoom(wallpaperPath, w, h, Bitmap.Config.RGB_565, null);
		}
		if (wallpaperImage == null) {
			return null;
		}
		float scale;
		if (wallpaperImage.getWidth() == 0 || wallpaperImage.getHeight() == 0) {
			scale = 1.0f;
		} else {
			float aspect = 1.0f * wallpaperImage.getWidth() / wallpaperImage.getHeight();
			float screenAspect = 1.0f * w / h;

			if (aspect - screenAspect > 0.001f) {
				scale = 1.0f * w / wallpaperImage.getWidth();
			} else if (screenAspect - aspect > 0.001f) {
				scale = 1.0f * h / wallpaperImage.getHeight();
			} else {
				scale = 1.0f * w / wallpaperImage.getWidth();
			}
		}
		wallpaperImage = BitmapUtil.zoom(wallpaperImage, scale, scale);
		BitmapDrawable drawable = new BitmapDrawable(CommonUtils.getAppContext().getResources(), wallpaperImage);
		drawable.setBounds(0, 0, wallpaperImage.getWidth(), wallpaperImage.getHeight());
		return drawable;
	}
}
