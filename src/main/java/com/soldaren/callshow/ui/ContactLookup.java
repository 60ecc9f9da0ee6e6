/*
 * Resolves an incoming number to a phone-book entry and hands out the call-show settings for it.
 * findContactInfo queries the contacts provider with the number as given and, if nothing matches,
 * retries with the display form from formatDisplayNumber, which uses PhoneUtil for national
 * formatting. queryContactByNumber returns a three-element array of name, decoded avatar bitmap
 * and contact id, or null when no row matches or the lookup throws. The two settings getters
 * delegate straight to CallShowHelper.
 */
package com.soldaren.callshow.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.soldaren.callshow.CallShowHelper;
import com.soldaren.callshow.model.CallShowInfo;

import java.io.InputStream;

/**
 * File: ContactLookup
 * Description: 联系人查询
 */

class ContactLookup {

    private ContactLookup() {
    }

    /**
     * 将电话号码格式化，以便显示，主要格式化中国手机号码
     */
    public static String formatDisplayNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // Spaces are stripped before parsing, so "139 1234 5678" and "13912345678" reach PhoneUtil
        // in the same form.
        number = number.replace(" ", "");
        String formatted = PhoneUtil.formatPhoneNumber(number);
        // Hand-made grouping runs only when PhoneUtil returned its input unchanged, which is also
        // what it returns after a parse failure.
        if (number != null && number.equals(formatted)) {
            try {
                // A 14-character number loses its first three characters, for example a plus sign
                // and two digits in front of an 11-digit number, leaving 11.
                if (number.length() == 14) {
                    number = number.substring(3);
                }
                if (number.length() == 11) {
                    char[] numberArray = number.toCharArray();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < numberArray.length; i++) {
                        sb.append(numberArray[i]);
                        // Spaces after indices 2 and 6 give a 3-4-4 grouping, so 11 digits become
                        // 13 characters, like "139 1234 5678".
                        if (i == 2 || i == 6) {
                            sb.append(" ");
                        }
                    }
                    formatted = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Result is the library form, the grouped form, or the space-stripped input when neither
        // applied.
        return formatted;
    }

    /**
     * 查询号码对应联系人信息
     *
     * @return Object[name, avatar, contactId]
     */
    @Nullable
    static Object[] findContactInfo(Context ctx, String number) {
        Object[] contacts = null;
        if (!TextUtils.isEmpty(number)) {
            // First attempt uses the raw number, which must equal the stored NUMBER column
            // exactly.
            contacts = queryContactByNumber(ctx, number);
            if (contacts == null) {
                // Second attempt uses the display form, which can match entries saved with spaces;
                // if formatting yields an empty string, the raw number is queried again.
                String formatted = formatDisplayNumber(number);
                contacts = queryContactByNumber(ctx, !TextUtils.isEmpty(formatted) ? formatted : number);
            }
        }
        return contacts;
    }

    /**
     * 获取全局设置
     *
     * @return 来电秀设置信息
     */
    @Nullable
    static CallShowInfo getGlobalSettings(Context ctx) {
        return CallShowHelper.Settings.getSettings(ctx);
    }

    /**
     * 获取个人设置
     *
     * @param phone 来电号码
     * @return 来电秀设置信息
     */
    @Nullable
    static CallShowInfo getPersonalSettings(Context ctx, String phone) {
        return CallShowHelper.Personal.getSettings(ctx, phone);
    }

    /**
     * 查询电话簿中匹配该号码的联系人资料
     *
     * @return Object[name, avatar, contactId]
     */
    static Object[] queryContactByNumber(Context ctx, String number) {
        // A missing context is treated the same as no match.
        if (ctx == null) {
            return null;
        }

        Cursor cursor = null;
        ContentResolver contentResolver = ctx.getContentResolver();
        try {
            // Exact-equality selection on NUMBER with the number bound as an argument; only the
            // first row is read below.
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{number}, null);

            // 为了获取联系人SIM卡中的联系方式
            if (cursor == null) {
                // This query runs only when the provider returned a null cursor; an empty cursor
                // does not trigger it.
                cursor = contentResolver.query(Uri.parse("content://icc/adn"), new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{number}, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when both queries threw, since exceptions are only logged.
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            try {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                Bitmap bitmap = null;
                // Photo lookup is skipped for ids of zero or below, leaving the avatar null.
                if (contactId > 0) {
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    if (uri != null) {
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
                        // The avatar can come back null when the contact has no photo, so callers
                        // must accept a null second element.
                        bitmap = BitmapFactory.decodeStream(input);
                    }
                }

                // The cursor is closed on every return path: success, a failure while reading, and
                // no first row.
                cursor.close();
                return new Object[]{name, bitmap, contactId};
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
                return null;
            }
        }

        cursor.close();
        return null;
    }
}
