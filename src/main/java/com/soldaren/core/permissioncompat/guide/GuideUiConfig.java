/*
 * Holds the settings for one guide screen: app name and icon, a rect, a type, and a title with an
 * optional coloured range. Setters return this, so a config can be built in one chain. Parcelable
 * support lets it travel inside an Intent to PermissionGuideActivity.
 */
package com.soldaren.core.permissioncompat.guide;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

public class GuideUiConfig implements Parcelable {
    /**
     * Rebuilds configs through the protected Parcel constructor.
     */
    public static final Creator<GuideUiConfig> CREATOR = new Creator<GuideUiConfig>() {
        @Override
        public GuideUiConfig createFromParcel(Parcel in) {
            return new GuideUiConfig(in);
        }

        @Override
        public GuideUiConfig[] newArray(int size) {
            return new GuideUiConfig[size];
        }
    };
    private Rect rect;
    private int type;
    private String appName;
    /**
     * 0, the default, means no icon; GuideView then keeps the installed app's own icon.
     */
    private int iconRes;
    /**
     * Title character range to colour, start inclusive and end exclusive. The defaults of 0 and 0
     * form an empty range, which GuideView treats as no colouring.
     */
    private int titleSpanStart;
    private int titleSpanEnd;
    /**
     * 0, the default, makes GuideView fall back to its own colour.
     */
    private int titleSpanColor;
    private String title;

    public GuideUiConfig() {
    }


    public String getAppName() {
        return appName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Rect getRect() {
        return rect;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleSpanColor() {
        return titleSpanColor;
    }

    public int getTitleSpanEnd() {
        return titleSpanEnd;
    }

    public int getTitleSpanStart() {
        return titleSpanStart;
    }

    public int getType() {
        return type;
    }

    public GuideUiConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public GuideUiConfig setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public GuideUiConfig setRect(Rect rect) {
        this.rect = rect;
        return this;
    }

    public GuideUiConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public GuideUiConfig setTitleSpanColor(@ColorInt int titleSpanColor) {
        this.titleSpanColor = titleSpanColor;
        return this;
    }

    public GuideUiConfig setTitleSpanEnd(int titleSpanEnd) {
        this.titleSpanEnd = titleSpanEnd;
        return this;
    }

    public GuideUiConfig setTitleSpanStart(int titleSpanStart) {
        this.titleSpanStart = titleSpanStart;
        return this;
    }

    public GuideUiConfig setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field by field; it
        // is not the declaration order. A new field has to be added at the same position in both
        // places.
        dest.writeParcelable(rect, flags);
        dest.writeInt(type);
        dest.writeInt(iconRes);
        dest.writeInt(titleSpanStart);
        dest.writeInt(titleSpanEnd);
        dest.writeInt(titleSpanColor);
        dest.writeString(title);
        dest.writeString(appName);
    }

    protected GuideUiConfig(Parcel in) {
        // Rect's class loader lets the nested Parcelable be unmarshalled; a null rect written by
        // writeParcelable reads back as null.
        rect = in.readParcelable(Rect.class.getClassLoader());
        type = in.readInt();
        iconRes = in.readInt();
        titleSpanStart = in.readInt();
        titleSpanEnd = in.readInt();
        titleSpanColor = in.readInt();
        title = in.readString();
        appName = in.readString();
    }
}
