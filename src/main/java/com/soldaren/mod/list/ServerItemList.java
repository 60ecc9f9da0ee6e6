package com.soldaren.mod.list;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.soldaren.base.bean.DDList;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.util.DDThreadPool;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * A paged list of server items (singers, 精选集) loaded page by page in the background. Like
 * RingList, observers of OBSERVER_LIST_DATA hear 0 (data), 1 (first load failed) or 2 (next page
 * failed); the data changes on the main thread.
 */
abstract class ServerItemList<T> implements DDList {
    private static final String TAG = "ServerItemList";
    private static final int PAGE_SIZE = 25;

    private final String listId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<T> data = new ArrayList<>();
    private boolean hasMore = true;
    private boolean retrieving = false;

    ServerItemList(String listId) {
        this.listId = listId;
    }

    protected abstract byte[] fetchPage(int page, int pageSize);

    protected abstract String itemTag();

    protected abstract T parseItem(XmlPullParser parser);

    protected static String attr(XmlPullParser p, String name) {
        String v = p.getAttributeValue(null, name);
        return v == null ? "" : v;
    }

    @Override
    public String getListId() {
        return listId;
    }

    @Override
    public String getBaseURL() {
        return "";
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public T get(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    @Override
    public boolean isRetrieving() {
        return retrieving;
    }

    @Override
    public void retrieveData() {
        if (retrieving || (!hasMore && data.size() > 0)) {
            return;
        }
        load(data.size() / PAGE_SIZE, false);
    }

    @Override
    public void reloadData() {
        if (retrieving) {
            return;
        }
        load(0, true);
    }

    private void load(final int page, final boolean reload) {
        retrieving = true;
        final boolean first = page == 0;
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<T> items = new ArrayList<>();
                final boolean[] more = {false};
                boolean ok = parse(fetchPage(page, PAGE_SIZE), items, more);
                final int what = ok ? 0 : (first ? 1 : 2);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (what == 0) {
                            if (reload) {
                                data.clear();
                            }
                            data.addAll(items);
                            hasMore = more[0];
                        }
                        retrieving = false;
                        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
                            @Override
                            public void call() {
                                ob.onDataUpdate(ServerItemList.this, what);
                            }
                        });
                    }
                });
            }
        });
    }

    private boolean parse(byte[] bytes, ArrayList<T> out, boolean[] more) {
        if (bytes == null) {
            return false;
        }
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new ByteArrayInputStream(bytes), "UTF-8");
            boolean root = false;
            int event = p.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("list".equals(p.getName())) {
                        root = true;
                        String hm = attr(p, "hasmore");
                        more[0] = "1".equals(hm) || "true".equalsIgnoreCase(hm);
                    } else if (itemTag().equals(p.getName())) {
                        out.add(parseItem(p));
                    }
                }
                event = p.next();
            }
            return root;
        } catch (Exception e) {
            DDLog.e(TAG, "parse " + listId + ": " + e);
            return false;
        }
    }
}
