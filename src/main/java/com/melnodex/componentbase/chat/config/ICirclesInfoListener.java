/*
 * Receives either the loaded CirclesData or an error message from getCirclesInfo.
 */
package com.melnodex.componentbase.chat.config;

import com.soldaren.wallpaper.model.CirclesData;

public interface ICirclesInfoListener {
    void success(CirclesData circlesData);

    void error(String msg);
}
