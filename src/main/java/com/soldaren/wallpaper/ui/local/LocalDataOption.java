/*
 * Carries the local picker's settings between screens as a Parcelable: page type, data type,
 * select limit, items already chosen, default folder and crop settings. The setters return this so
 * a caller can chain them before passing the object on. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order. Each chosen item is written after a type tag
 * so it can be read back with the matching class loader.
 */
package com.soldaren.wallpaper.ui.local;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

public class LocalDataOption implements Parcelable {
	public static final int DATA_TYPE_VIDEO = 254; // 视频
	public static final int DATA_TYPE_PIC = 253; // 图片
	EPageType pageType = EPageType.LIST; // 当前界面类型
	int dataType = DATA_TYPE_PIC; // 当前要显示或选择的数据类型，目前仅有视频DATA_TYPE_VIDEO和图片DATA_TYPE_PIC，默认为图片
	boolean containWallpaperCache = true; // 是否包含壁纸缓存路径下的图片
	boolean upload = false;
	boolean original = false;
	boolean selectExclude = false;
	boolean showTitleNum = false; // 标题行是否显示选择数量
	/**
	 * Default limit of nine chosen items.
	 */
	int selectMaxSize = 9; // 选择最大数量
	ArrayList<BaseData> selectDatas = new ArrayList<>(); // 已选列表
	String defaultFolderPath = null; // 默认目录
	boolean needCrop = false; // 是否需要裁剪
	/**
	 * Set together with cropUri by setCropOptions.
	 */
	UCrop.Options cropOptions;
	Uri cropUri;

	public LocalDataOption() {
	}

	/**
	 * 设置页面类型（列表查看还是多选），默认为EPageType.LIST
	 * @param pageType {@link LocalDataOption.EPageType}
	 */
	public LocalDataOption setPageType(EPageType pageType) {
		// A null argument is ignored, so the type stays as it was, LIST by default.
		if (pageType != null) {
			this.pageType = pageType;
		}
		return this;
	}

	/**
	 * 当前要显示或选择的数据类型，目前仅有视频DATA_TYPE_VIDEO和图片DATA_TYPE_PIC，默认为图片
	 */
	public LocalDataOption setDataType(int dataType) {
		// Stored as given with no check against the two constants.
		this.dataType = dataType;
		return this;
	}

	/**
	 * 是否包含壁纸缓存路径下的图片
	 */
	public LocalDataOption setContainWallpaperCache(boolean containWallpaperCache) {
		this.containWallpaperCache = containWallpaperCache;
		return this;
	}

	public LocalDataOption setUpload(boolean upload) {
		this.upload = upload;
		return this;
	}

	public LocalDataOption setOriginal(boolean original) {
		this.original = original;
		return this;
	}

	public LocalDataOption setSelectExclude(boolean selectExclude) {
		this.selectExclude = selectExclude;
		return this;
	}

	public LocalDataOption setShowTitleNum(boolean showTitleNum) {
		this.showTitleNum = showTitleNum;
		return this;
	}

	public LocalDataOption setSelectMaxSize(int selectMaxSize) {
		this.selectMaxSize = selectMaxSize;
		return this;
	}

	public LocalDataOption setSelectDatas(ArrayList<BaseData> selectDatas) {
		// The list is kept by reference, not copied.
		this.selectDatas = selectDatas;
		return this;
	}

	public LocalDataOption setDefaultFolderPath(String defaultFolderPath) {
		this.defaultFolderPath = defaultFolderPath;
		return this;
	}

	public LocalDataOption setNeedCrop(boolean needCrop) {
		this.needCrop = needCrop;
		return this;
	}

	public LocalDataOption setCropOptions(UCrop.Options cropOptions, Uri cropUri) {
		this.cropOptions = cropOptions;
		this.cropUri = cropUri;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as the enum ordinal, or -1 for null; reading indexes values() with it, so the
		// order of the enum constants must not change.
		dest.writeInt(this.pageType == null ? -1 : this.pageType.ordinal());
		dest.writeInt(this.dataType);
		dest.writeByte(this.containWallpaperCache ? (byte) 1 : (byte) 0);
		dest.writeByte(this.upload ? (byte) 1 : (byte) 0);
		dest.writeByte(this.original ? (byte) 1 : (byte) 0);
		dest.writeByte(this.selectExclude ? (byte) 1 : (byte) 0);
		dest.writeByte(this.showTitleNum ? (byte) 1 : (byte) 0);
		dest.writeInt(this.selectMaxSize);
		dest.writeString(this.defaultFolderPath);
		dest.writeByte(this.needCrop ? (byte) 1 : (byte) 0);
		dest.writeParcelable(cropOptions, flags);
		dest.writeParcelable(cropUri, flags);
		// The count includes items that are skipped: a skipped item writes only its -1 tag. For
		// example, [video, other, picture] writes 3, then 1 with the video, then -1, then 0 with
		// the picture.
		dest.writeInt(this.selectDatas.size());
		for (BaseData data : this.selectDatas) {
			// 类型标记：1 视频，0 图片，-1 其他（不写入数据）
			if (data instanceof VideoData) {
				dest.writeInt(1);
			} else if (data instanceof WallpaperData) {
				dest.writeInt(0);
			} else {
				dest.writeInt(-1);
				continue;
			}
			dest.writeParcelable(data, flags);
		}
	}

	public static final Parcelable.Creator<LocalDataOption> CREATOR = new Parcelable.Creator<LocalDataOption>() {
		@Override
		public LocalDataOption createFromParcel(Parcel source) {
			return new LocalDataOption(source);
		}

		@Override
		public LocalDataOption[] newArray(int size) {
			return new LocalDataOption[size];
		}
	};

	protected LocalDataOption(Parcel in) {
		int tmpPageType = in.readInt();
		// Reverses the ordinal encoding; -1 gives back null.
		this.pageType = tmpPageType == -1 ? null : EPageType.values()[tmpPageType];
		this.dataType = in.readInt();
		this.containWallpaperCache = in.readByte() != 0;
		this.upload = in.readByte() != 0;
		this.original = in.readByte() != 0;
		this.selectExclude = in.readByte() != 0;
		this.showTitleNum = in.readByte() != 0;
		this.selectMaxSize = in.readInt();
		this.defaultFolderPath = in.readString();
		this.needCrop = in.readByte() != 0;
		this.cropOptions = in.readParcelable(UCrop.Options.class.getClassLoader());
		this.cropUri = in.readParcelable(Uri.class.getClassLoader());
		// The field initializer has already created the list before this body runs, so this only
		// guards against null.
		if (this.selectDatas == null) {
			this.selectDatas = new ArrayList<>();
		}
		int selectDatasSize = in.readInt();
		for (int i = 0; i < selectDatasSize; i++) {
			// Tag 0 is read back as a picture and 1 as a video; any other tag has no body after
			// it, so nothing is read for that entry.
			int type = in.readInt();
			switch (type) {
				case 0:
					this.selectDatas.add(in.readParcelable(WallpaperData.class.getClassLoader()));
					break;
				case 1:
					this.selectDatas.add(in.readParcelable(VideoData.class.getClassLoader()));
					break;
				default: // 一个都不添加
					break;
			}
		}
	}

	/**
	 * 界面类型（普通列表界面和选择界面）
	 */
	public enum EPageType {
		LIST,  // 列表界面
		SELECT // 选择界面
	}
}
