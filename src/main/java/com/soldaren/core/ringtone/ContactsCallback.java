/*
 * Callback variant whose success hook receives two nullable string lists, one of contact names and
 * one of phones.
 */
package com.soldaren.core.ringtone;

import androidx.annotation.Nullable;

import java.util.List;

public interface ContactsCallback extends Callback {
    void onSuccessContacts(@Nullable List<String> names, @Nullable List<String> phones);
}
