/*
 * Base for caller-info panes that look up contact details for the set number each time the view is
 * attached. Attaching starts a ContactsInfoAsyncTask, and its result reaches setContactsView only
 * while the view is still attached. Detaching cancels the task and releases the last result.
 * setPhoneNumber must be called before attachment for the lookup to use the number.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.soldaren.callshow.model.ContactsInfo;

public abstract class BaseInfoLayout extends BaseCallShowLayout implements ContactsInfoAsyncTask.ContactsInfoCallback {
    private String phoneNumber;
    private ContactsInfoAsyncTask contactsTask;
    private ContactsInfo contactsInfo;
    private boolean attached;

    public BaseInfoLayout(@NonNull Context context) {
        super(context);
        // CallShowView reads this flag to pad its info container by the status-bar height.
        setFitsSystemWindows(true);
    }

    private void releaseContactsInfo() {
        if (contactsInfo != null) {
            contactsInfo.release();
        }
    }

    private void cancelContactsTask() {
        if (contactsTask != null) {
            // Only a task not yet cancelled is cancelled and cleared; a task that was already
            // cancelled keeps its reference.
            if (!contactsTask.isCancelled()) {
                contactsTask.cancel(true);
                contactsTask = null;
            }
        }
    }

    private void refreshContactsInfo() {
        cancelContactsTask();
        releaseContactsInfo();

        contactsTask = new ContactsInfoAsyncTask(this, getContext());
        // Runs with a null number when setPhoneNumber was never called.
        contactsTask.execute(phoneNumber);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        refreshContactsInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;

        cancelContactsTask();
        releaseContactsInfo();
        super.onDetachedFromWindow();
    }

    @Override
    public void onGetContactsInfo(@NonNull ContactsInfo contactsInfo) {
        // Results that arrive after detach are dropped, so a released view is not updated.
        if (attached) {
            this.contactsInfo = contactsInfo;
            setContactsView(contactsInfo);
        }
    }

    /**
     * 设置联系人信息界面
     */
    protected abstract void setContactsView(@NonNull ContactsInfo contactsInfo);

    void setPhoneNumber(String phoneNumber) {
        // An equal number is ignored. A new number does not start a lookup until the next attach.
        if (this.phoneNumber != null && this.phoneNumber.equals(phoneNumber)) {
            return;
        }
        this.phoneNumber = phoneNumber;
    }
}
