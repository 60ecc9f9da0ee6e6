/*
 * Topic collection summary with header images, item counts, an update date and a new-data flag,
 * built on BaseData for shared name and author fields, and passed as a Parcelable. writeToParcel
 * writes this class's fields and then hands off to BaseData. The Parcel constructor reads the same
 * fields and then reads name, author, uploader and dataid itself instead of calling a BaseData
 * constructor.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;

public class TopicCollData extends BaseData {
    private String header_pic;
    private int    id;
    private int    new_items;
    private String page_header_pic;
    private int pic_cnt;
    private String update_date;
    private int video_cnt;
    private int viewcnt;
    /**
     * Starts false; only setNewData changes it.
     */
    private boolean isNewData = false;

    public String getHeader_pic() {
        return header_pic;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the name field inherited from BaseData; setName writes the same field.
     */
    public String getName() {
        return name;
    }

    public int getNew_items() {
        return new_items;
    }

    public String getPage_header_pic() {
        return page_header_pic;
    }

    public int getPic_cnt() {
        return pic_cnt;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public int getVideo_cnt() {
        return video_cnt;
    }

    public int getViewcnt() {
        return viewcnt;
    }

    public boolean isNewData() {
        return isNewData;
    }

    public void setHeader_pic(String header_pic) {
        this.header_pic = header_pic;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewData(boolean has_new_data) {
        isNewData = has_new_data;
    }

    public void setNew_items(int new_items) {
        this.new_items = new_items;
    }

    public void setPage_header_pic(String page_header_pic) {
        this.page_header_pic = page_header_pic;
    }

    public void setPic_cnt(int pic_cnt) {
        this.pic_cnt = pic_cnt;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public void setVideo_cnt(int video_cnt) {
        this.video_cnt = video_cnt;
    }

    public void setViewcnt(int viewcnt) {
        this.viewcnt = viewcnt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.header_pic);
        dest.writeInt(this.id);
        dest.writeInt(this.new_items);
        dest.writeString(this.page_header_pic);
        dest.writeInt(this.pic_cnt);
        dest.writeString(this.update_date);
        dest.writeInt(this.video_cnt);
        dest.writeInt(this.viewcnt);
        // The flag travels as a byte, 1 or 0, and is read back as true for any non-zero value.
        dest.writeByte(this.isNewData ? (byte) 1 : (byte) 0);
        super.writeToParcel(dest, flags);
    }

    public TopicCollData() {
    }

    /**
     * Reads in the same order as writeToParcel. The last four reads assume BaseData.writeToParcel
     * appends name, author, uploader and dataid in that order, so if it changes, these reads must
     * change with it.
     */
    protected TopicCollData(Parcel in) {
        this.header_pic = in.readString();
        this.id = in.readInt();
        this.new_items = in.readInt();
        this.page_header_pic = in.readString();
        this.pic_cnt = in.readInt();
        this.update_date = in.readString();
        this.video_cnt = in.readInt();
        this.viewcnt = in.readInt();
        this.isNewData = in.readByte() != 0;
        this.name = in.readString();
        this.author = in.readString();
        this.uploader = in.readString();
        this.dataid = in.readInt();
    }

    public static final Creator<TopicCollData> CREATOR = new Creator<TopicCollData>() {
        @Override
        public TopicCollData createFromParcel(Parcel source) {
            return new TopicCollData(source);
        }

        @Override
        public TopicCollData[] newArray(int size) {
            return new TopicCollData[size];
        }
    };
}
