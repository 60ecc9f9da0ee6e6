package com.soldaren.common.share;

import java.util.Map;

/**
 * Progress of a sign-in (authorisation or user info request) through a share platform. action is
 * the library's action code; data holds the returned fields (uid, name, iconurl, ...).
 */
public interface AuthListener {
    void onStart(ShareMedia media);

    void onComplete(ShareMedia media, int action, Map<String, String> data);

    void onError(ShareMedia media, int action, Throwable t);

    void onCancel(ShareMedia media, int action);
}
