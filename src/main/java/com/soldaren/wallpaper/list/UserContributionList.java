/*
 * Pages through contribution entries for the list id given at construction, sending the token with
 * every request. The loaded entries are cached as a plain JSON array in a file named after the
 * list id. parseContent takes the reply as a bare JSON array, and the cache file is read back
 * through the same parser.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserContributionData;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class UserContributionList extends MelnodexList<UserContributionData> {
    private static final String TAG = "UserContributionList";
    private String userToken;

    public UserContributionList(int listId, String userToken) {
        super(listId);

        this.userToken= userToken;
        // e.g. list id 12 gives the cache key "12.list.tmp".
        mCache = new ContributionCache(listId + ".list.tmp");
    }

    @Override
    protected byte[] getListContent(boolean loadNew) {
        // The page index comes from the loaded count using integer division: with mPageSize 20, 45
        // loaded items give from = 2, and 40 give 2 as well.
        int from = (mData == null || loadNew == true) ? 0 : mData.size() / mPageSize;

        // mID is the listId passed to the constructor.
        return AppDepend.Ins.provideDataManager().getUserContributionList(mID, from, mPageSize, userToken).execute()
                .getData();
    }

    @Override
    protected MyArrayList<UserContributionData> parseContent(InputStream is) {
        try {
            // Any exception while converting or copying is printed and yields null.
            List<UserContributionData> dataList =
                    GsonUtils.jsonToList(IOUtils.convertStreamToString(is), UserContributionData.class);
            MyArrayList<UserContributionData> montageDataMyArrayList = new MyArrayList<>();
            montageDataMyArrayList.addAll(dataList);
            return montageDataMyArrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private class ContributionCache extends MelnodexCache<MyArrayList<UserContributionData>> {
        ContributionCache(String key) {
            super(key);
        }

        @Override
        protected MyArrayList<UserContributionData> onReadCache() {
            try {
                // Only file-open and ArrayIndexOutOfBoundsException errors reach here;
                // parseContent catches its own exceptions.
                return parseContent(new FileInputStream(mCachePath + mCacheKey));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected boolean onWriteCache(MyArrayList<UserContributionData> data) {
            if (data == null) {
                return false;
            }

            try {
                // The list is written as a bare array, the form parseContent expects on read.
                return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, GsonUtils.toJsonString(data));
            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
                return false;
            }
        }
    }
}
