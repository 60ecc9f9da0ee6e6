package com.soldaren.mod.list;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListType;
import com.soldaren.util.DataParse;
import com.soldaren.util.HttpRequest;

import org.xmlpull.v1.XmlPullParser;

/**
 * The server's 精选集 list ("getcollects"), paged:
 * {@code <list hasmore><collect id title content artist time pic isnew fav/>...</list>}.
 */
public class CollectList extends ServerItemList<CollectData> {
    public CollectList(String listId) {
        super(listId);
    }

    @Override
    protected byte[] fetchPage(int page, int pageSize) {
        return HttpRequest.httpGetByte(HttpRequest.method_getcollects, "&page=" + page + "&pagesize=" + pageSize);
    }

    @Override
    protected String itemTag() {
        return "collect";
    }

    @Override
    protected CollectData parseItem(XmlPullParser p) {
        return DataParse.parseCollect(p);
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_collect;
    }
}
