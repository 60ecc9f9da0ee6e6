package com.soldaren.mod.userlist;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.mod.list.RingList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DirManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's lists on the phone: favourite rings and made rings as JSON files in the
 * module's cache directory, collected 精选集 through CollectRingList. The files are read when the
 * module starts and rewritten in the background after each change.
 */
public class UserRingListMgrImpl implements IUserListMgr {
    private static final String TAG = "UserRingListMgrImpl";
    public static final String FAVORITE_RING_LIST = "favorite_ring_list";
    public static final String COLLECT_RING_LIST = "collect_ring_list";
    public static final String MAKE_RING_LIST = "make_ring_list";

    private LocalRingList<RingData> favoriteList;
    private LocalRingList<MakeRingData> makeList;
    private CollectRingList collectList;

    @Override
    public void init() {
        favoriteList = new LocalRingList<>(FAVORITE_RING_LIST, "favorite_ring.json",
                new TypeToken<ArrayList<RingData>>() { }.getType());
        makeList = new LocalRingList<>(MAKE_RING_LIST, "make_ring.json",
                new TypeToken<ArrayList<MakeRingData>>() { }.getType());
        favoriteList.load();
        makeList.load();
        collectList = new CollectRingList();
        collectList.attachMessage();
        collectList.initData();
    }

    @Override
    public void release() {
        if (collectList != null) {
            collectList.detachMessage();
        }
    }

    @Override
    public DDList getRingList(String listId) {
        if (FAVORITE_RING_LIST.equals(listId)) {
            return favoriteList;
        } else if (MAKE_RING_LIST.equals(listId)) {
            return makeList;
        } else if (COLLECT_RING_LIST.equals(listId)) {
            return collectList;
        }
        return null;
    }

    @Override
    public boolean addRing(RingData ring, String listId) {
        if (ring == null) {
            return false;
        }
        if (FAVORITE_RING_LIST.equals(listId)) {
            return favoriteList.add(ring);
        } else if (MAKE_RING_LIST.equals(listId) && ring instanceof MakeRingData) {
            return makeList.add((MakeRingData) ring);
        }
        return false;
    }

    @Override
    public boolean deleteRing(int position, String listId) {
        if (FAVORITE_RING_LIST.equals(listId)) {
            return favoriteList.delete(position);
        } else if (MAKE_RING_LIST.equals(listId)) {
            return makeList.delete(position);
        } else if (COLLECT_RING_LIST.equals(listId)) {
            return collectList.delete(position);
        }
        return false;
    }

    @Override
    public boolean containRing(String rid, String listId) {
        if (FAVORITE_RING_LIST.equals(listId)) {
            return favoriteList.contains(rid);
        } else if (MAKE_RING_LIST.equals(listId)) {
            return makeList.contains(rid);
        }
        return false;
    }

    @Override
    public boolean addCollect(CollectData collect) {
        return collect != null && collectList.append(collect);
    }

    /**
     * A ring list of the user, newest first, saved as JSON.
     */
    private static final class LocalRingList<T extends RingData> extends RingList {
        private final String listId;
        private final String filePath;
        private final Type type;
        private final Object lock = new Object();
        private ArrayList<T> rings = new ArrayList<>();

        LocalRingList(String listId, String fileName, Type type) {
            super(ListType.LIST_TYPE.list_ring_recommon); // a RingList, as the ring list adapter reads it
            this.listId = listId;
            this.filePath = DirManager.getDir(DirManager.DIR_CACHE) + fileName;
            this.type = type;
        }

        void load() {
            String json = FileUtils.readStringFromSDCardFile(filePath);
            if (json == null) {
                return;
            }
            try {
                List<T> loaded = new Gson().fromJson(json, type);
                if (loaded != null) {
                    synchronized (lock) {
                        rings = new ArrayList<>(loaded);
                    }
                }
            } catch (Exception e) {
                DDLog.e(TAG, "load " + listId + ": " + e);
            }
        }

        boolean add(T ring) {
            synchronized (lock) {
                for (int i = 0; i < rings.size(); i++) {
                    if (rings.get(i).rid.equals(ring.rid) && ring.rid.length() > 0) {
                        rings.remove(i);
                        break;
                    }
                }
                rings.add(0, ring);
            }
            changed();
            return true;
        }

        boolean delete(int position) {
            synchronized (lock) {
                if (position < 0 || position >= rings.size()) {
                    return false;
                }
                rings.remove(position);
            }
            changed();
            return true;
        }

        boolean contains(String rid) {
            if (rid == null || rid.length() == 0) {
                return false;
            }
            synchronized (lock) {
                for (T r : rings) {
                    if (rid.equals(r.rid)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** Saves the list and announces it to the pages. */
        private void changed() {
            save();
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
                @Override
                public void call() {
                    ob.onDataUpdate(LocalRingList.this, 0);
                }
            });
        }

        private void save() {
            final String json;
            synchronized (lock) {
                json = new Gson().toJson(rings, type);
            }
            DDThreadPool.runThread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.writeString2SDCardFile(filePath, json);
                }
            });
        }

        @Override
        public String getListId() {
            return listId;
        }

        @Override
        public ListType.LIST_TYPE getListType() {
            return ListType.LIST_TYPE.list_ring_recommon;
        }

        @Override
        public String getBaseURL() {
            return "";
        }

        @Override
        public int size() {
            synchronized (lock) {
                return rings.size();
            }
        }

        @Override
        public T get(int position) {
            synchronized (lock) {
                return position >= 0 && position < rings.size() ? rings.get(position) : null;
            }
        }

        @Override
        public boolean hasMoreData() {
            return false;
        }

        @Override
        public boolean isRetrieving() {
            return false;
        }

        @Override
        public void retrieveData() {
        }

        @Override
        public void reloadData() {
        }
    }
}
