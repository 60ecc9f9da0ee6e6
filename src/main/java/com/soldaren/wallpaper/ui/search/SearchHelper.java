/*
 * Stores the search history as one separator-joined string and treats special "*#06#" search
 * strings as commands. The commands toggle debug or test settings, show account values, copy IDs
 * to the clipboard, open tool screens or clear caches. getSearchHistoryList and saveSearchHistory
 * are inverses over the data manager's stored text: saving appends the separator after every
 * non-null entry, and reading splits on it. tryExecuteAgreement returns true when the string was
 * consumed as a command. Its "cid:" command fetches a comment asynchronously, and
 * CommentResDetailCallback closes the progress dialog and opens the comment detail screen.
 */
package com.soldaren.wallpaper.ui.search;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnodex.componentbase.chat.TIMUtils;
import com.soldaren.ad.test.AdToolsUtils;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.CommentToData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.test.AdTestActivity;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.test.AppTransparentWallpaperTest;
import com.soldaren.wallpaper.test.ChatManagerActivity;
import com.soldaren.wallpaper.test.MetadataActivity;
import com.soldaren.wallpaper.ui.community.CommentDetailActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.push.PushHelper;
import com.soldaren.wallpaper.video.PluginHelper;
import com.soldaren.wallpaper.view.dialog.NewOldUserDialog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class SearchHelper {

    private static final String TAG = "SearchHelper";
    /**
     * Joins history entries in storage, so an entry that itself contains this text comes back as
     * several entries on reading.
     */
    private static final String SEPARATOR = "&bzdd&";

    /**
     * Returns null rather than an empty list when nothing is stored or splitting yields nothing.
     * The list comes from Arrays.asList, so it is fixed-size and can't be added to or removed
     * from.
     */
    public static List<String> getSearchHistoryList() {
        String textHis = AppDepend.Ins.provideDataManager().getSearchHistoryText();
        if (!TextUtils.isEmpty(textHis)) {
            List<String> searchHistoryList;
            // String.split drops trailing empty strings, so the separator written after the last
            // entry adds no empty item: "cat&bzdd&dog&bzdd&" gives ["cat", "dog"].
            String[] split = textHis.split(SEPARATOR);
            // A stored string made only of separators splits to a zero-length array, so this check
            // fails and the method returns null.
            if (split.length > 0) {
                searchHistoryList = Arrays.asList(split);
                return searchHistoryList;
            }
            return null;
        }
        return null;
    }

    /**
     * Writes on the disk I/O executor, so a read right after this call may still see the old text.
     * A null or empty list stores an empty string, which reads back as null.
     */
    public static void saveSearchHistory(List<String> searchHistoryList) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            StringBuilder sb = new StringBuilder();
            if (!ListUtils.isEmpty(searchHistoryList)) {
                for (String s : searchHistoryList) {
                    if (s != null) {
                        // Every kept entry, including the last, is followed by the separator; the
                        // reader relies on split discarding the trailing empty piece.
                        sb.append(s).append(SEPARATOR);
                    }
                }
            }
            AppDepend.Ins.provideDataManager().setSearchHistoryText(sb.toString());
        });
    }


    // 根据字符串，尝试执行相应的动作。
    // 返回值表示，如果符合要求，则执行相应的操作，返回true；否则返回false。
    public static boolean tryExecuteAgreement(Activity activity, String searchStr) {
        // Branches are tested top to bottom and the first match wins. Exact commands compare
        // case-insensitively, while startsWith branches are case-sensitive and accept any trailing
        // text, which some of them parse as an argument.
        if (searchStr.equalsIgnoreCase("*#06#regu")) {
            NewOldUserDialog dialog = new NewOldUserDialog(activity);
            dialog.show();
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#getinstallsrc")) {
            ToastUtils.showLong(CommonUtils.getInstallSrc());
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#15s")) {
            ToastUtils.showLong("自动更换壁纸极速模式开启成功！每隔15秒换一张壁纸！");
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#logcat")) {
            // -d dumps the current log buffer and exits instead of streaming, and -f writes the
            // dump to the given file.
            String[] cmd = new String[] {"logcat", "-v", "time", "-d", "-f", "/sdcard/logcat.log"};//打印日志输入到/sdcard/logcat.log文件中
            Runtime runtime = Runtime.getRuntime();
            try {
                Process process = runtime.exec(cmd);
                // Blocks the calling thread until the dump ends, so the toast appears only after
                // the process exits. Any failure is just logged, and the command still counts as
                // handled.
                process.waitFor();
                Log.d("test", "exitcode = " + process.exitValue());
                ToastUtils.showLong("日志已取出，请拷贝/sdcard/logcat.log");
            } catch (Exception e) {
                DDLog.e(TAG, "onClick: " + e.getMessage());
            }
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#usertoken")) {
            ToastUtils.showShort("当前用户的token为：" + AppDepend.Ins.provideDataManager().getUserToken());
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#suid")) {
            ToastUtils.showShort("当前用户的suid为：" + AppDepend.Ins.provideDataManager().getUserServerId());
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#opendebug")) {
            DDLog.setDebug(true);
            com.soldaren.common.log.DDLog.setDebug(true);
            ToastUtils.showShort("已开启调试模式！");
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#closedebug")) {
            DDLog.setDebug(false);
            ToastUtils.showShort("调试模式已关闭");
            return true;
        } else if (searchStr.startsWith("*#06#cid:")) {
            // The id is whatever follows the 9-character prefix "*#06#cid:". For example,
            // "*#06#cid:123" gives 123, while non-numeric text converts to -1 and is refused along
            // with zero.
            int id = ConvertUtils.convertToInt(searchStr.substring(9), -1);
            if (id <= 0) {
                ToastUtils.showShort("id不合法，无法打开页面");
                return true;
            }
            // Only a SearchActivity shows the progress dialog and receives the result, so from any
            // other activity the command is consumed without a request.
            if (activity instanceof SearchActivity) {
                SearchActivity searchActivity = (SearchActivity) activity;
                searchActivity.showProgressDialog();
                // The callback holds the activity weakly and closes the dialog on both success and
                // failure.
                AppDepend.Ins.provideDataManager().getCommentResDetail(String.valueOf(id)).enqueue(new CommentResDetailCallback(searchActivity));
            }
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#adtest")) {
            AdTestActivity.start(activity);
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#opentest")) {
            // Sets both the in-memory flag and the persisted setting, then refreshes the main
            // screen only if an instance currently exists.
            AppDepend.TEST = true;
            AppDepend.Ins.provideDataManager().setOpenTest(true);
            MainActivity mainAct = MainActivity.getInstance();
            if (mainAct != null) {
                mainAct.updateTestView();
            }
            ToastUtils.showShort("测试环境已开启");
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#closetest")) {
            AppDepend.TEST = false;
            AppDepend.Ins.provideDataManager().setOpenTest(false);
            MainActivity mainAct = MainActivity.getInstance();
            if (mainAct != null) {
                mainAct.updateTestView();
            }
            ToastUtils.showShort("测试环境已关闭");
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#openapptranswallpaper")) {
            // Both open commands close first and differ only in the boolean passed to
            // openTransparentWallpaper.
            AppTransparentWallpaperTest.closeTransparentWallpaper();
            AppTransparentWallpaperTest.openTransparentWallpaper(false);
            ToastUtils.showShort("应用透明壁纸已开启");
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#openapptranswallpaper2")) {
            AppTransparentWallpaperTest.closeTransparentWallpaper();
            AppTransparentWallpaperTest.openTransparentWallpaper(true);
            ToastUtils.showShort("应用透明壁纸已开启");
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#closeapptranswallpaper")) {
            AppTransparentWallpaperTest.closeTransparentWallpaper();
            ToastUtils.showShort("应用透明壁纸已关闭");
            return true;
        } else if (searchStr.equalsIgnoreCase("*#06#pluginversion")) {
            ToastUtils.showShort("小助手的版本为：" + PluginHelper.getPluginVersionCode());
            return true;
        } else if (searchStr.startsWith("*#06#userdetail")) {
            // The argument follows the 15-character prefix "*#06#userdetail", so
            // "*#06#userdetail42" opens user 42. Text that fails to convert becomes -1 and is
            // rejected.
            int suid = ConvertUtils.convertToInt(searchStr.substring(15), -1);
            if (suid == -1) {
                ToastUtils.showShort("suid格式错误!");
                return true;
            }
            UserData user = new UserData();
            user.setSuid(suid);
            UserDetailActivity.start(activity, user);
            return true;
        } else if (searchStr.startsWith("*#06#removeforbid")) {
            // Passes the text after the 17-character prefix, possibly empty, to AdminUtil
            // unchanged.
            AdminUtil.removeForbid(searchStr.substring(17));
            return true;
        } else if (searchStr.startsWith("*#06#metadata")) {
            MetadataActivity.start(activity);
            return true;
        } else if (searchStr.startsWith("*#06#devicetoken")) {
            try {
                ClipboardManager cm = (ClipboardManager) BaseApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    // Copies only when PushHelper's static token is non-empty; otherwise it just
                    // shows a message. A missing clipboard service shows nothing.
                    if (!TextUtils.isEmpty(PushHelper.mDeviceToken)) {
                        cm.setText(PushHelper.mDeviceToken);
                        ToastUtils.showLongCenter("deviceToken已复制到粘贴板");
                    } else {
                        ToastUtils.showLongCenter("deviceToken为空");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (searchStr.startsWith("*#06#clearcache")) {
            // Deletion runs on the disk I/O executor, and the method returns true before it
            // finishes.
            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    // Without mounted external storage, nothing is deleted and no message is
                    // shown.
                    if (!DirManager.hasSDCardMounted()) {
                        return;
                    }
                    try {
                        FileUtils.deleteFile(BaseApplication.getContext().getExternalFilesDir(""));
                        FileUtils.deleteFile(BaseApplication.getContext().getExternalCacheDir());
                        ToastUtils.showShort("缓存清除成功！");
                        // The restart and process kill happen only when a main activity instance
                        // exists; otherwise the directories are just deleted.
                        if (MainActivity.getInstance() != null) {
                            // 重新打开主界面
                            MainActivity.start(activity, null);
                            MainActivity.getInstance().finish();

                            // 杀进程
                            try {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        } else if (searchStr.startsWith("*#06#timid")) {
            try {
                ClipboardManager cm = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    // The TIM id is derived from the logged-in user's id. The toast shows even
                    // when no clipboard service is available, and any exception skips it silently.
                    String timId = TIMUtils.getTimId(WallpaperLoginUtils.getInstance().getUserId());
                    cm.setText(timId);
                }
                ToastUtils.showLongCenter("腾讯云id已复制到粘贴板");
            } catch (Exception e) {
                // 忽略异常
            }
            return true;
        } else if (searchStr.startsWith("*#06#setmanager")) {
            // Non-admins get only a toast; the command is still reported as handled.
            if (WallpaperLoginUtils.getInstance().isAdmin()) {
                ChatManagerActivity.start(activity);
            } else {
                ToastUtils.showShort("管理员才有此功能");
            }
            return true;
        } else if (searchStr.startsWith("*#06#gdttools")) {
            AdToolsUtils.startGdtTools(activity);
            return true;
        } else if (searchStr.startsWith("*#06#tttools")) {
            AdToolsUtils.startTTTools(activity);
            return true;
        }
        // Unmatched strings, including any without the command prefix, return false.
        return false;
    }

    /**
     * Keeps only a weak reference to the search screen, so a pending request doesn't hold a closed
     * activity. Once the activity is collected, both results skip their UI work apart from toasts.
     */
    public static class CommentResDetailCallback implements HttpCallback<CommentData> {
        private WeakReference<SearchActivity> activityRef = null;

        public CommentResDetailCallback(SearchActivity activity) {
            activityRef = new WeakReference<SearchActivity>(activity);
        }

        public void closeProgressDialog() {
            if(activityRef != null && activityRef.get() != null) {
                activityRef.get().closeProgressDialog();
            }
        }

        @Override
        public void onSuccess(ApiResponse<CommentData> response) {
            // Runs before the activity check, so the dialog is dismissed whenever the activity
            // still exists.
            closeProgressDialog();
            if(activityRef != null && activityRef.get() != null) {
                CommentData data = response.getData();

                int id;
                CommentList.COMMENT_TYPE type;
                int suid = -1;

                // Target kinds are checked in the order post, video, pic, comment, and the first
                // non-null one sets id, type and author suid. Its id string converts with a
                // default of 0, and suid stays -1 when the target has no user.
                CommentToData to_post = data.getTo_post();
                if(to_post != null) {
                    id = ConvertUtils.convertToInt(data.getTo_post().getTo_post_id(), 0);
                    if(data.getTo_post().getUser() != null) {
                        suid = data.getTo_post().getUser().getSuid();
                    }
                    type = CommentList.COMMENT_TYPE.POST;
                } else if(data.getTo_video() != null) {
                    id = ConvertUtils.convertToInt(data.getTo_video().getTo_video_id(), 0);
                    if(data.getTo_video().getUser() != null) {
                        suid = data.getTo_video().getUser().getSuid();
                    }
                    type = CommentList.COMMENT_TYPE.VIDEO;
                } else if(data.getTo_pic() != null) {
                    id = ConvertUtils.convertToInt(data.getTo_pic().getTo_pic_id(), 0);
                    if(data.getTo_pic().getUser() != null) {
                        suid = data.getTo_pic().getUser().getSuid();
                    }
                    type = CommentList.COMMENT_TYPE.PIC;
                } else if(data.getTo_comment() != null) {
                    id = ConvertUtils.convertToInt(data.getTo_comment().getTo_comment_id(), 0);
                    if(data.getTo_comment().getUser() != null) {
                        suid = data.getTo_comment().getUser().getSuid();
                    }
                    type = CommentList.COMMENT_TYPE.COMMENT;
                } else {
                    // With no target, id is -1 and type is null, yet the detail screen is still
                    // opened with the comment data.
                    id = -1;
                    type = null;
                }

                CommentDetailActivity.start(activityRef.get(), 999999986, type, id, suid, data, true);
            }
        }

        @Override
        public void onFail(String errorString, int code) {
            closeProgressDialog();
            // A server message containing that word is shown verbatim. Anything else, including a
            // null message, falls back to a generic failure toast.
            if(errorString != null && errorString.contains("删除")) {
                ToastUtils.showShort(errorString);
            } else {
                ToastUtils.showShort("打开页面失败");
            }
        }
    }
}
