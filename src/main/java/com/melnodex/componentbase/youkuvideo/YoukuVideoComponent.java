package com.melnodex.componentbase.youkuvideo;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.youkuvideo.service.IYoukuVideoService;

/**
 * Holds the Youku video module's service, set by the module when it starts. Ins is the only
 * value, so the service is shared process-wide.
 */
public enum YoukuVideoComponent {
    Ins;

    private IYoukuVideoService service;

    /** Never null: without a module service, one that makes no page is returned. */
    @NonNull
    public IYoukuVideoService service() {
        if (service == null) {
            service = () -> null;
        }
        return service;
    }

    public void setService(IYoukuVideoService service) {
        this.service = service;
    }
}
