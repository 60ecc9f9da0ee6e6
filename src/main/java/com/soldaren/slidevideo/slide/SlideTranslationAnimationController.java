/*
 * Draws a looping slideshow of images and builds video layers for it, showing each slide for
 * stayTime milliseconds. In live drawing, doDraw maps the current time to a slide index and gets a
 * drawable from getFrameDrawable. That drawable is cached for one index at a time. For export,
 * addLayer renders every slide once into a full-size black frame and adds it as a bitmap layer
 * timed to its own slot. In both paths each image is scaled to fit inside the target size with its
 * aspect ratio kept, then centred. The slide list, stay time and preview flag travel through a
 * Parcel; the cache does not.
 */
package com.soldaren.slidevideo.slide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.lansosdk.box.Layer;
import com.lansosdk.box.ScaleAnimation;
import com.lansosdk.videoeditor.DrawPadAutoExecute;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.utils.BitmapUtils;

import java.util.List;
import com.soldaren.wallpaper.model.SlideSourceData;

/**
 * 平移动画
 */
public class SlideTranslationAnimationController implements SlideAnimationController {
	private static final String TAG = SlideTranslationAnimationController.class.getSimpleName();

	private List<SlideSourceData> slideSources;
	private int stayTime; // 单位ms
	private boolean preview;

	/**
	 * Single-slot cache keyed only by slide index. A cacheIndex of -1 with a null drawable means
	 * nothing is loaded, so a change of size or preview mode does not reload the slide unless
	 * clearCache is called.
	 */
	private int cacheIndex;
	private BitmapDrawable cachedDrawable;

	public SlideTranslationAnimationController(List<SlideSourceData> slideSources) {
		this.slideSources = slideSources;
		cacheIndex = -1;
		cachedDrawable = null;
		preview = true;
		stayTime = 3*1000; // 默认图片停留时间3秒
	}

	/**
	 * Returns the drawable for the slide shown at curTime, in milliseconds, and reloads only when
	 * the slide index changes. It returns null when the slide entry, its path or the decoded
	 * bitmap is missing.
	 */
	private Drawable getFrameDrawable(int width, int height, long curTime) {
		// Subtracting one puts an exact boundary on the earlier slide. With stayTime 3000, curTime
		// 3000 becomes 2999 and gives index 0, while 3001 gives index 1.
		if (curTime > 0) {
			curTime--;
		}
		// The modulo loops the slideshow. With 3 slides of 3000 ms, curTime 10000 gives 9999/3000
		// = 3, and 3 % 3 = 0. stayTime must be nonzero and the list non-empty, or this throws.
		int index = (int)(curTime/stayTime) % slideSources.size();
		if (cachedDrawable == null || index != cacheIndex) {
			String path = null;
			if (slideSources.get(index) != null) {
				// Preview mode reads the thumbnail path and export mode the full path, but a
				// cached drawable is kept across a switch until clearCache runs.
				if (preview) {
					path = slideSources.get(index).getThumbPath();
				} else {
					path = slideSources.get(index).getPath();
				}
			}
			Bitmap bmp = null;
			if (path != null) {
				bmp = BitmapUtils.zoom(path, width, height, Bitmap.Config.RGB_565, null);
			}
			// Returning here leaves the cache untouched, so a slide that fails to load is retried
			// on every frame.
			if (bmp == null) {

				return null;
			}
			float scale = 1.0f;
			int bmpWidth = bmp.getWidth();
			int bmpHeight = bmp.getHeight();
			if (bmpWidth == 0 || bmpHeight == 0) {
				scale = 1.0f;
			} else {
				float bitmapRatio = 1.0f * bmp.getWidth() / bmp.getHeight();
				float videoRatio = 1.0f * width / height;

				// Fit inside: a 1000x500 bitmap (ratio 2.0) for a 720x1280 target (ratio 0.5625)
				// takes scale 720/1000 = 0.72 and becomes 720x360, leaving black bands above and
				// below. The 0.001 margin treats nearly equal ratios as equal.
				if (bitmapRatio - videoRatio > 0.001f) { // 缩放以适应屏幕宽度
					scale = 1.0f * width / bmp.getWidth();
				} else if (videoRatio - bitmapRatio > 0.001f) { // 缩放以适应屏幕高度
					scale = 1.0f * height / bmp.getHeight();
				} else { // 比例相等，缩放任意一侧都可以
					scale = 1.0f * width / bmp.getWidth();
				}
			}

			Bitmap tempBmp = BitmapUtils.zoom(bmp, scale, scale);
			cachedDrawable = new BitmapDrawable(BaseApplication.getContext().getResources(), tempBmp);
			cachedDrawable.setBounds(0, 0, tempBmp.getWidth(), tempBmp.getHeight());

			cacheIndex = index;
		}

		return cachedDrawable;
	}

	/**
	 * Applies the same fit-inside scaling as getFrameDrawable to any path, without the cache. It
	 * is used for export, where each slide is loaded once.
	 */
	private Drawable loadScaledDrawable(String path, int width, int height) {
		Bitmap bmp = null;
		if (path != null) {
			bmp = BitmapUtils.zoom(path, width, height, Bitmap.Config.RGB_565, null);
		}
		if (bmp == null) {
			return null;
		}
		float scale = 1.0f;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		if (bmpWidth == 0 || bmpHeight == 0) {
			scale = 1.0f;
		} else {
			float bitmapRatio = 1.0f * bmp.getWidth() / bmp.getHeight();
			float imageRatio = 1.0f * width / height;

			if (bitmapRatio - imageRatio > 0.001f) { // 缩放以适应屏幕宽度
				scale = 1.0f * width / bmp.getWidth();
			} else if (imageRatio - bitmapRatio > 0.001f) { // 缩放以适应屏幕高度
				scale = 1.0f * height / bmp.getHeight();
			} else { // 比例相等，缩放任意一侧都可以
				scale = 1.0f * width / bmp.getWidth();
			}
		}

		Bitmap tempBmp = BitmapUtils.zoom(bmp, scale, scale);
		BitmapDrawable drawable = new BitmapDrawable(BaseApplication.getContext().getResources(), tempBmp);
		drawable.setBounds(0, 0, tempBmp.getWidth(), tempBmp.getHeight());
		return drawable;
	}

	/**
	 * 生成单帧图像
	 * @param path 待加载的图像
	 * @param width 生成的帧图像宽度，即视频宽度
	 * @param height 生成的帧图像高度，即视频高度
	 * @return 帧图像
	 */
	private Bitmap createFrameBitmap(String path, int width, int height) {
		// The output is allocated and filled black before loading, so any area the scaled image
		// leaves uncovered stays black.
		Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(outBitmap);
		canvas.drawColor(Color.BLACK);
		Drawable frameDrawable = loadScaledDrawable(path, width, height);
		if (frameDrawable == null) {
			return null;
		}
		// Centres the image. The float division keeps a half-pixel offset when the leftover space
		// is odd.
		canvas.translate( (width-frameDrawable.getIntrinsicWidth())/2.0f, (height-frameDrawable.getIntrinsicHeight())/2.0f );
		frameDrawable.draw(canvas);

		return outBitmap;
	}

	@Override
	public void addLayer(DrawPadAutoExecute executor, int videoWidth, int videoHeight) {
		if (slideSources == null) return;
		for (int i = 0; i < slideSources.size(); i++) {
			SlideSourceData slideSourceData = slideSources.get(i);
			// A null entry or executor skips only that slide; the slots of the other slides keep
			// their place, since start times come from the loop index.
			if (slideSourceData == null || executor == null) {
				continue;
			}
			// Slide i starts at i * stayTime milliseconds, e.g. the third slide at 6000 ms with
			// the default stay time.
			long startTimeMs = i * stayTime;
			Layer layer = null;
			try {
				String path = slideSourceData.getPath();
				// Export always uses the full-size path, whatever the preview flag says.
				Bitmap bp = createFrameBitmap(path, videoWidth, videoHeight);
				if (bp != null) {
					layer = executor.addBitmapLayer(bp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (layer != null) {
				layer.setVisibility(4); // 先隐藏，再在动画开始后显示
				// The start time and duration are multiplied by 1000 from milliseconds, so the
				// animation gets microsecond values.
				ScaleAnimation scaleAnimation = new ScaleAnimation(startTimeMs*1000, stayTime*1000, 1.0f, 1.0f);
				layer.addAnimationOLD(scaleAnimation); // 比例不变的缩放动画，仅用于在对应时间段内显示该图层
			}
		}
	}

	/**
	 * Forces the next doDraw to reload its slide; call it after changing preview mode or when the
	 * drawable must be rebuilt.
	 */
	public void clearCache() {
		cacheIndex = -1;
		cachedDrawable = null;
	}

	@Override
	public void doDraw(Canvas canvas, int width, int height, long curTime) {
		canvas.drawColor(Color.BLACK);
		Drawable drawable = getFrameDrawable(width, height, curTime);
		if (drawable == null) {
			return;
		}
		// Integer division here rounds the centring offset down to a whole pixel before
		// translating.
		canvas.translate( (width-drawable.getIntrinsicWidth())/2, (height-drawable.getIntrinsicHeight())/2 );
		drawable.draw(canvas);

	}



	public int getCacheIndex() {
		return cacheIndex;
	}

	@Override
	public int getAllTime() {
		// Total length in milliseconds, e.g. 4 slides at 3000 ms give 12000.
		return slideSources.size() * stayTime;
	}

	public int getStayTime() {
		return stayTime;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public void setStayTime(int stayTime) {
		this.stayTime = stayTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the reads in the Parcel constructor below: list, then
		// stay time, then preview flag.
		dest.writeTypedList(slideSources);
		dest.writeInt(this.stayTime);
		dest.writeByte(this.preview ? (byte) 1 : (byte) 0);
	}

	/**
	 * The cache is not restored, so cacheIndex starts at 0 rather than -1, but cachedDrawable is
	 * null, so the first draw still loads.
	 */
	protected SlideTranslationAnimationController(Parcel in) {
		this.slideSources = in.createTypedArrayList(SlideSourceData.CREATOR);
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
}
