/*
 * Builds a ContactsInfo for one phone number off the main thread and delivers it to a callback on
 * the main thread. The lookup runs in this order: contact name, icon and id; then number mark and
 * trade, only when no name was found; then location, a formatted display number and carrier.
 * Callback and context are both held weakly. If the context is collected, the info holds only the
 * raw number; if the callback is collected, nothing is delivered.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.soldaren.callshow.model.ContactsInfo;
import com.soldaren.ringtone.base.filtrator.FilterInfo;
import com.soldaren.ringtone.base.filtrator.FiltratorManager;

import java.lang.ref.WeakReference;

class ContactsInfoAsyncTask extends AsyncTask<String, Void, ContactsInfo> {
    private WeakReference<ContactsInfoCallback> callbackRef;
    private WeakReference<Context> contextRef;

    ContactsInfoAsyncTask(ContactsInfoCallback callback, Context context) {
        this.callbackRef = new WeakReference<>(callback);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected ContactsInfo doInBackground(String... strings) {
        ContactsInfo info = new ContactsInfo();
        // execute must be given at least one argument; only the first is used.
        String phoneNumber = strings[0];
        info.setPhoneNumber(phoneNumber);

        Context context = contextRef.get();
        if (context != null) {
            // Reads the name, icon and contact id at indexes 0, 1 and 2; null means no contact
            // matched.
            Object[] contactInfo = ContactLookup.findContactInfo(context, phoneNumber);
            if (contactInfo != null) {
                info.setUserName((String) contactInfo[0]);
                info.setUserIcon((Bitmap) contactInfo[1]);
                info.setContactId((Long) contactInfo[2]);
            }
            // 查询号码标记和行业
            if (TextUtils.isEmpty(info.getUserName())) {
                // The mark and trade lookup runs only above API 19.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    FilterInfo filterInfo = FiltratorManager.getInstance(context).syncQueryNumberTrade(phoneNumber);
                    if (filterInfo != null) {
                        info.setMark(filterInfo.getMark());
                        info.setTrade(filterInfo.getTrade());
                    }
                }
            }

            String phoneLocation = PhoneUtil.getGeo(phoneNumber);
            if (!TextUtils.isEmpty(phoneLocation)) {
                // Each 省 becomes a space and each 市 is removed, so a value "X省Y市" becomes "X Y".
                phoneLocation = phoneLocation.replace("省", " ");
                phoneLocation = phoneLocation.replace("市", "");
            }
            info.setPhoneLocation(phoneLocation);

            String displayNumber = ContactLookup.formatDisplayNumber(phoneNumber);
            // Replaces the raw number set above, so the view receives the formatted form.
            info.setPhoneNumber(displayNumber);

            info.setCarrier(PhoneUtil.getCarrier(phoneNumber));
        }
        return info;
    }

    @Override
    protected void onPostExecute(ContactsInfo info) {
        // Runs on the main thread; skipped if the callback has been collected.
        ContactsInfoCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onGetContactsInfo(info);
        }
    }

    public interface ContactsInfoCallback {
        void onGetContactsInfo(ContactsInfo info);
    }
}
