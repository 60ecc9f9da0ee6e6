package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One AE video template of the template list. url is the template package (zip), font the fonts
 * its texts use; the counts are the server's statistics.
 */
public class AETempData implements Parcelable {
    private int id;
    private String title;
    private String desp;
    private String cate;
    private String date;
    private String from;
    private String ratio;
    private int type;
    private String preview_pic;
    private String preview_video_url;
    private String url;
    private List<FontData> font;
    private int isnew;
    private int praisenum;
    private int dissnum;
    private int viewnum;
    private int commentnum;
    private int downnum;
    private int mixnum;
    private int savenum;
    private int sharenum;

    public AETempData() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPreview_pic() {
        return preview_pic;
    }

    public void setPreview_pic(String preview_pic) {
        this.preview_pic = preview_pic;
    }

    public String getPreview_video_url() {
        return preview_video_url;
    }

    public void setPreview_video_url(String preview_video_url) {
        this.preview_video_url = preview_video_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<FontData> getFont() {
        return font;
    }

    public void setFont(List<FontData> font) {
        this.font = font;
    }

    public int getIsnew() {
        return isnew;
    }

    public int getPraisenum() {
        return praisenum;
    }

    public void setPraisenum(int praisenum) {
        this.praisenum = praisenum;
    }

    public int getDissnum() {
        return dissnum;
    }

    public int getViewnum() {
        return viewnum;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public int getDownnum() {
        return downnum;
    }

    public int getMixnum() {
        return mixnum;
    }

    public int getSavenum() {
        return savenum;
    }

    public int getSharenum() {
        return sharenum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.desp);
        dest.writeString(this.cate);
        dest.writeString(this.date);
        dest.writeString(this.from);
        dest.writeString(this.ratio);
        dest.writeInt(this.type);
        dest.writeString(this.preview_pic);
        dest.writeString(this.preview_video_url);
        dest.writeString(this.url);
        dest.writeTypedList(this.font);
        dest.writeInt(this.isnew);
        dest.writeInt(this.praisenum);
        dest.writeInt(this.dissnum);
        dest.writeInt(this.viewnum);
        dest.writeInt(this.commentnum);
        dest.writeInt(this.downnum);
        dest.writeInt(this.mixnum);
        dest.writeInt(this.savenum);
        dest.writeInt(this.sharenum);
    }

    protected AETempData(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.desp = in.readString();
        this.cate = in.readString();
        this.date = in.readString();
        this.from = in.readString();
        this.ratio = in.readString();
        this.type = in.readInt();
        this.preview_pic = in.readString();
        this.preview_video_url = in.readString();
        this.url = in.readString();
        this.font = in.createTypedArrayList(FontData.CREATOR);
        this.isnew = in.readInt();
        this.praisenum = in.readInt();
        this.dissnum = in.readInt();
        this.viewnum = in.readInt();
        this.commentnum = in.readInt();
        this.downnum = in.readInt();
        this.mixnum = in.readInt();
        this.savenum = in.readInt();
        this.sharenum = in.readInt();
    }

    public static final Creator<AETempData> CREATOR = new Creator<AETempData>() {
        @Override
        public AETempData createFromParcel(Parcel source) {
            return new AETempData(source);
        }

        @Override
        public AETempData[] newArray(int size) {
            return new AETempData[size];
        }
    };
}
