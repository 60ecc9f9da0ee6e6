package com.soldaren.mod.list;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListType;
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
        CollectData c = new CollectData();
        c.id = attr(p, "id");
        c.title = attr(p, "title");
        c.content = attr(p, "content");
        c.artist = attr(p, "artist");
        c.time = attr(p, "time");
        c.pic = attr(p, "pic");
        c.isNew = "1".equals(attr(p, "isnew"));
        c.favNum = attr(p, "fav");
        return c;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_collect;
    }
}
