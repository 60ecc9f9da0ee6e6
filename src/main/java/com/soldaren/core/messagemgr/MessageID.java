package com.soldaren.core.messagemgr;

import com.soldaren.core.observers.IAppObserver;
import com.soldaren.core.observers.IBannerAdObserver;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.core.observers.IConfigObserver;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.core.observers.IListAreaObserver;
import com.soldaren.core.observers.IListChangeBatchObserver;
import com.soldaren.core.observers.IMakeRingObserver;
import com.soldaren.core.observers.IObserverBase;
import com.soldaren.core.observers.IPlayStatusObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.core.observers.IRingUploadObserver;
import com.soldaren.core.observers.ISceneObserver;
import com.soldaren.core.observers.ISearchHotWordObserver;
import com.soldaren.core.observers.ISyncWpUserInfoObserver;
import com.soldaren.core.observers.ITopListObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IUserRingListObserver;
import com.soldaren.core.observers.IVipObserver;

/**
 * The messages observers can attach to. Each one names the observer interface its observers
 * implement.
 */
public enum MessageID {
    OBSERVER_APP(IAppObserver.class),
    OBSERVER_CONFIG(IConfigObserver.class),
    OBSERVER_USER_CENTER(IUserCenterObserver.class),
    OBSERVER_VIP(IVipObserver.class),
    OBSERVER_SYNC_WP_USERINFO(ISyncWpUserInfoObserver.class),
    OBSERVER_CAILING(ICailingObserver.class),
    OBSERVER_RING_CHANGE(IRingChangeObserver.class),
    OBSERVER_LIST_DATA(IDataObserver.class),
    OBSERVER_LIST_AREA(IListAreaObserver.class),
    OBSERVER_CHANGE_BATCH(IListChangeBatchObserver.class),
    OBSERVER_TOP_LIST(ITopListObserver.class),
    OBSERVER_PLAY_STATUS(IPlayStatusObserver.class),
    OBSERVER_SCENE(ISceneObserver.class),
    OBSERVER_SEARCH_HOT_WORD(ISearchHotWordObserver.class),
    OBSERVER_BANNER_AD(IBannerAdObserver.class),
    OBSERVER_MAKE_RING(IMakeRingObserver.class),
    OBSERVER_RING_UPLOAD(IRingUploadObserver.class),
    OBSERVER_USER_RING(IUserRingListObserver.class);

    private final Class<? extends IObserverBase> observerClass;

    MessageID(Class<? extends IObserverBase> observerClass) {
        this.observerClass = observerClass;
    }

    public Class<? extends IObserverBase> getObserverClass() {
        return observerClass;
    }
}
