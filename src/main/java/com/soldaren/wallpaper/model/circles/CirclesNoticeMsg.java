/*
 * Carries a circle notice for display: body text, a highlighted fragment, an action label, and the
 * content that action shows. Gson fills it, mapping highlight_text and action_content to
 * camel-case fields. It is Parcelable, so it can travel in an Intent or Bundle; the Parcel
 * constructor reads the four strings in the order writeToParcel writes them.
 */
package com.soldaren.wallpaper.model.circles;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CirclesNoticeMsg implements Parcelable {
    /**
     * 内容
     */
    private String text;
    /**
     * 高亮文字
     */
    @SerializedName("highlight_text")
    private String highlightText;
    /**
     * 编辑/查看
     */
    private String action;
    /**
     * 查看的文本内容
     */
    @SerializedName("action_content")
    private String actionContent;

    public String getAction() {
        return action;
    }

    public String getActionContent() {
        return actionContent;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public String getText() {
        return text;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionContent(String actionContent) {
        this.actionContent = actionContent;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    public void setText(String text) {
        this.text = text;
    }

    public static final Creator<CirclesNoticeMsg> CREATOR = new Creator<CirclesNoticeMsg>() {
        @Override
        public CirclesNoticeMsg createFromParcel(Parcel in) {
            return new CirclesNoticeMsg(in);
        }

        @Override
        public CirclesNoticeMsg[] newArray(int size) {
            return new CirclesNoticeMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order text, highlightText, action, actionContent is the only contract with the Parcel
     * constructor, since Parcel reads by position. A new field must go at the same position in
     * both places. Null strings survive because writeString accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.highlightText);
        dest.writeString(this.action);
        dest.writeString(this.actionContent);
    }

    protected CirclesNoticeMsg(Parcel in) {
        this.text = in.readString();
        this.highlightText = in.readString();
        this.action = in.readString();
        this.actionContent = in.readString();
    }

    public CirclesNoticeMsg() {

    }
}
