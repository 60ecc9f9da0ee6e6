package com.soldaren.wallpaper.data;

import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.game.GameInfo;
import com.soldaren.wallpaper.utils.ConvertUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * The paged game list of the game wall, fetched from the server list with the given id.
 */
public class GameList extends MelnodexList<GameInfo> {

    public GameList(int id) {
        super(id);
    }

    public void setListener(final GameListListener listener) {
        if (listener == null) {
            setListener((IMelnodexListListener) null);
            return;
        }
        setListener(new IMelnodexListListener() {
            @Override
            public void onListUpdate(MelnodexList list, int what) {
                listener.onListMessage(GameList.this, what);
            }
        });
    }

    // 加载第一页或者下一页
    public void loadList() {
        retrieveData();
    }

    public int size() {
        return getListSize();
    }

    public GameInfo getGame(int position) {
        return getListData(position);
    }

    public boolean isLoading() {
        return isRetrieving();
    }

    public boolean hasMore() {
        return hasMoreData();
    }

    @Override
    protected byte[] getListContent(boolean forceUpdate) {
        int pageNum = (mData == null || forceUpdate) ? 0 : mData.size() / mPageSize;
        return AppDepend.Ins.provideDataManager().getWallpaperListV2(mID, pageNum, mPageSize).execute().getData();
    }

    @Override
    protected MyArrayList<GameInfo> parseContent(InputStream in) {
        try {
            JSONObject json = new JSONObject(IOUtils.convertStreamToString(in));
            MyArrayList<GameInfo> list = new MyArrayList<>();
            list.hasMore = ConvertUtils.convertToBoolean(json.opt("hasmore"), false);
            JSONArray games = json.getJSONArray("lists");
            for (int i = 0; i < games.length(); i++) {
                JSONObject item = games.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                GameInfo info = new GameInfo();
                info.id = item.optInt("id");
                info.name = item.optString("name");
                info.intro = item.optString("intro");
                info.detail = item.optString("detail");
                info.url = item.optString("url");
                info.picUrl = item.optString("pic_url");
                info.iconUrl = item.optString("icon_url", info.picUrl);
                info.signIn = item.optBoolean("sign_in");
                info.ddkeyAuth = item.optBoolean("ddkey_auth");
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
