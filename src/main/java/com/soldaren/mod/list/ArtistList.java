package com.soldaren.mod.list;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ListType;
import com.soldaren.util.FormatUtils;
import com.soldaren.util.HttpRequest;

import org.xmlpull.v1.XmlPullParser;

/**
 * The server's singer list ("hotartist"), paged:
 * {@code <list hasmore><artist id name pic work sale/>...</list>}.
 */
public class ArtistList extends ServerItemList<ArtistData> {
    public ArtistList(String listId) {
        super(listId);
    }

    @Override
    protected byte[] fetchPage(int page, int pageSize) {
        return HttpRequest.httpGetByte(HttpRequest.method_getartist, "&page=" + page + "&pagesize=" + pageSize);
    }

    @Override
    protected String itemTag() {
        return "artist";
    }

    @Override
    protected ArtistData parseItem(XmlPullParser p) {
        ArtistData a = new ArtistData();
        a.id = attr(p, "id");
        a.name = attr(p, "name");
        a.pic = attr(p, "pic");
        a.work = attr(p, "work");
        a.sale = FormatUtils.String2Int(attr(p, "sale"), 0);
        return a;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_artist;
    }
}
