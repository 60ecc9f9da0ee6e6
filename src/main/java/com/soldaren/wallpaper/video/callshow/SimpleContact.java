package com.soldaren.wallpaper.video.callshow;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact's phone number as the contacts picker lists it, with the letter it is filed under.
 * Parcelable, as the picker hands the chosen ones back in its result.
 */
public class SimpleContact implements Parcelable {
    public static final Creator<SimpleContact> CREATOR = new Creator<SimpleContact>() {
        @Override
        public SimpleContact createFromParcel(Parcel in) {
            SimpleContact contact = new SimpleContact();
            contact.contactId = in.readString();
            contact.name = in.readString();
            contact.phone = in.readString();
            contact.sortKey = in.readString();
            contact.firstWord = in.readString();
            return contact;
        }

        @Override
        public SimpleContact[] newArray(int size) {
            return new SimpleContact[size];
        }
    };

    private String contactId;
    private String name;
    private String phone;
    private String sortKey;
    private String firstWord;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getFirstWord() {
        return firstWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(sortKey);
        dest.writeString(firstWord);
    }

    @Override
    public String toString() {
        return "SimpleContact{contactId='" + contactId + "', name='" + name + "', phone='" + phone + "', sortKey='" + sortKey + "'}";
    }
}
