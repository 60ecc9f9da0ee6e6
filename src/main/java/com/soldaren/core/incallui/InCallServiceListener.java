/*
 * Receives the bound InCallService through setInCallService and releases it through
 * clearInCallService.
 */
package com.soldaren.core.incallui;

import android.telecom.InCallService;

public interface InCallServiceListener {
    public void setInCallService(final InCallService inCallService);

    public void clearInCallService();
}
