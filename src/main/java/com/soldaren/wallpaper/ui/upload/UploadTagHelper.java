/*
 * Keeps the most recently used upload tags in a JSON file under the user info directory. Reads and
 * writes run on the disk executor. getRecentUploadTags hands the loaded list to the callback on
 * the main thread, passing null when the file does not exist. saveRecentUploadTags puts the given
 * tags first and appends the stored ones whose names match none of them, ignoring case.
 */
package com.soldaren.wallpaper.ui.upload;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.model.UploadTagData;
import com.soldaren.wallpaper.ui.search.SearchLruList;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UploadTagHelper {
    /**
     * Built once when the class loads; the directory string is joined directly to the file name.
     */
    private static final String recentTagsPath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_INFO) + "recent_upload_tags.tmp";

    public interface LoadRecentTagsCallBack {
        void onLoaded(List<UploadTagData> tags);
    }

    public static void getRecentUploadTags(LoadRecentTagsCallBack callback) {
        if (callback == null) {
            return;
        }

        AppExecutors.getInstance().diskIO().execute(() -> {
            if (!FileUtils.fileExists(recentTagsPath)) {
                AppExecutors.getInstance().mainThread().execute(() -> callback.onLoaded(null));
                return;
            }

            // Constructed with 10, the same argument used when saving.
            List<UploadTagData> recentTags = new SearchLruList<>(10);
            String tagsString = FileUtils.readString(new File(recentTagsPath));
            ArrayList<UploadTagData> tmp = GsonUtils.jsonToList(tagsString, UploadTagData.class);
            // A null parse result leaves an empty list, so the callback receives null only when
            // the file is missing.
            if (tmp != null) {
                recentTags.addAll(tmp);
            }

            AppExecutors.getInstance().mainThread().execute(() -> callback.onLoaded(recentTags));
        });
    }

    public static void saveRecentUploadTags(List<UploadTagData> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }

        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                LinkedList<UploadTagData> tagDataLinkedList = new SearchLruList<>(10);
                tagDataLinkedList.addAll(tags);

                ArrayList<UploadTagData> recentTags = GsonUtils.jsonToList(FileUtils.readString(new File(recentTagsPath)), UploadTagData.class);
                if (recentTags != null) {
                    // Walks backwards so that removing index i does not shift entries still to be
                    // checked. Example: stored [A, B, C] and new [b, D] are saved as [b, D, A, C].
                    for (int i = recentTags.size() - 1; i >= 0; i--) {
                        UploadTagData data = recentTags.get(i);
                        for (UploadTagData newTag : tags) {
                            if (newTag != null && StringUtils.equalsIgnoreCase(newTag.getName(), data.getName())) {
                                recentTags.remove(i);
                                break;
                            }
                        }
                    }
                    tagDataLinkedList.addAll(recentTags);
                }

                FileUtils.saveFile(recentTagsPath, GsonUtils.toJsonString(tagDataLinkedList));
            }
        });
    }
}
