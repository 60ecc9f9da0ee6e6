package com.soldaren.wallpaper.test;

import android.app.Activity;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.GoodsData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;

import org.json.JSONObject;

/**
 * 管理员工具：改名/归类、封禁、专题和商品的维护、排行审核。调用方先判断了管理员身份，服务器也会再校验。
 */
public class AdminUtil {

    /**
     * 修改资源名称
     */
    public static void dataAddToList(Activity activity, BaseData data) {
        dataAddToList(activity, data, null);
    }

    /**
     * 修改资源名称，输入为空时使用 defaultName（例如帖子的文字）
     */
    public static void dataAddToList(Activity activity, BaseData data, String defaultName) {
        if (activity == null || data == null) {
            return;
        }
        final int id = data instanceof MediaData ? ((MediaData) data).getId() : data.getDataid();
        final boolean isVideo = data instanceof MediaData ? ((MediaData) data).getVideo() == 1 : data instanceof VideoData;
        new DDAlertDialog.Builder(activity)
                .setTitle("修改名称")
                .setEditText(StringUtils.isEmpty(defaultName) ? "请输入名称" : defaultName, null)
                .setLeftButton("取消", DDAlertDialog::dismiss)
                .setRightButton("确定", dialog -> {
                    String name = dialog.getEditText();
                    if (StringUtils.isEmpty(name)) {
                        name = defaultName;
                    }
                    if (StringUtils.isEmpty(name)) {
                        ToastUtils.showShort("名称不能为空");
                        return;
                    }
                    dialog.dismiss();
                    AppDepend.Ins.provideDataManager().dataAddToList(name, 0, id, isVideo)
                            .enqueue(new ResultCallback("修改"));
                })
                .show();
    }

    /**
     * 封禁用户，可选同时清除其全部资源
     */
    public static void forbiddenUser(Activity activity, UserData userData) {
        if (activity == null || userData == null) {
            return;
        }
        new DDAlertDialog.Builder(activity)
                .setTitle("封禁用户")
                .setMessage("确定封禁用户：" + userData.getName() + "（" + userData.getSuid() + "）？")
                .setCheckBox("同时清除该用户的所有资源", false, null)
                .setLeftButton("取消", DDAlertDialog::dismiss)
                .setRightButton("封禁", dialog -> {
                    int clearAllRes = dialog.isChecked() ? 1 : 0;
                    dialog.dismiss();
                    AppDepend.Ins.provideDataManager().getForbid(String.valueOf(userData.getSuid()), clearAllRes)
                            .enqueue(new ResultCallback("封禁"));
                })
                .show();
    }

    /**
     * 用帖子的图片生成套图
     */
    public static void postAddToAlbum(Activity activity, PostData postData) {
        if (activity == null || postData == null) {
            return;
        }
        new DDAlertDialog.Builder(activity)
                .setTitle("生成套图")
                .setEditText(StringUtils.isEmpty(postData.getText()) ? "请输入套图名称" : postData.getText(), null)
                .setLeftButton("取消", DDAlertDialog::dismiss)
                .setRightButton("确定", dialog -> {
                    String name = dialog.getEditText();
                    dialog.dismiss();
                    AppDepend.Ins.provideDataManager().postAddToAlbum(name, null, 0, postData.getId())
                            .enqueue(new ResultCallback("生成套图"));
                })
                .show();
    }

    /**
     * 解除封禁，suid 来自搜索框输入
     */
    public static void removeForbid(String suid) {
        int targetSuid = ConvertUtils.convertToInt(StringUtils.isEmpty(suid) ? null : suid.trim(), -1);
        if (targetSuid <= 0) {
            ToastUtils.showShort("suid格式错误!");
            return;
        }
        AppDepend.Ins.provideDataManager().removeForbid(targetSuid).enqueue(new ResultCallback("解除封禁"));
    }

    /**
     * 从专题中移除一条壁纸或视频
     */
    public static void removeTopicData(Activity activity, int topicId, int dataId, boolean isVideo) {
        if (activity == null) {
            return;
        }
        new DDAlertDialog.Builder(activity)
                .setMessage("确定从专题中移除该" + (isVideo ? "视频" : "壁纸") + "？")
                .setLeftButton("取消", DDAlertDialog::dismiss)
                .setRightButton("移除", dialog -> {
                    dialog.dismiss();
                    AppDepend.Ins.provideDataManager().removeTopicData(topicId, dataId, isVideo)
                            .enqueue(new VoidCallback("移除"));
                })
                .show();
    }

    /**
     * 从专题中删除一个商品
     */
    public static void deleteGoods(Activity activity, GoodsData goodsData, int topicId) {
        if (activity == null || goodsData == null) {
            return;
        }
        new DDAlertDialog.Builder(activity)
                .setMessage("确定从专题中删除该商品？")
                .setLeftButton("取消", DDAlertDialog::dismiss)
                .setRightButton("删除", dialog -> {
                    dialog.dismiss();
                    AppDepend.Ins.provideDataManager().deleteGoods(goodsData.getId(), topicId)
                            .enqueue(new VoidCallback("删除"));
                })
                .show();
    }

    /**
     * 让服务器重新生成该专题的缓存
     */
    public static void deleteTopicServiceCache(Activity activity, TopicCollData collData) {
        if (activity == null || collData == null) {
            return;
        }
        new DDAlertDialog.Builder(activity)
                .setMessage("更新专题“" + collData.getName() + "”的服务器缓存？")
                .setLeftButton("取消", DDAlertDialog::dismiss)
                .setRightButton("更新", dialog -> {
                    dialog.dismiss();
                    AppDepend.Ins.provideDataManager().deleteTopicRedis(collData.getId())
                            .enqueue(new VoidCallback("更新缓存"));
                })
                .show();
    }

    /**
     * 审核一张进入排行的壁纸：通过或拒绝
     */
    public static void resourceAudit(Activity activity, BaseData data) {
        if (activity == null || data == null) {
            return;
        }
        final int dataId = data.getDataid();
        new DDAlertDialog.Builder(activity)
                .setTitle("审核")
                .setMessage("是否让该壁纸进入排行？")
                .setLeftButton("拒绝", dialog -> {
                    dialog.dismiss();
                    AppDepend.Ins.provideDataManager().rejectInRank(dataId).enqueue(new ResultCallback("拒绝"));
                })
                .setRightButton("通过", dialog -> {
                    dialog.dismiss();
                    AppDepend.Ins.provideDataManager().agreeInRank(dataId).enqueue(new ResultCallback("通过"));
                })
                .show();
    }

    /**
     * 结束本轮审核：把当前列表中的全部壁纸 id 交给服务器
     */
    public static void resourceAuditFinish(Activity activity, MelnodexList<BaseData> list) {
        if (activity == null || list == null || list.getListSize() == 0) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getListSize(); i++) {
            BaseData data = list.getListData(i);
            if (data != null) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(data.getDataid());
            }
        }
        final String content = ids.toString();
        new DDAlertDialog.Builder(activity)
                .setMessage("确定结束本轮审核？")
                .setLeftButton("取消", DDAlertDialog::dismiss)
                .setRightButton("确定", dialog -> {
                    dialog.dismiss();
                    AppDepend.Ins.provideDataManager().rankAuditFinish(content).enqueue(new ResultCallback("审核"));
                })
                .show();
    }

    /**
     * Answers of these actions are read raw; the server's prompt (or msg) is shown when it has one.
     */
    private static class ResultCallback implements HttpCallback<String> {
        private final String action;

        ResultCallback(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess(ApiResponse<String> response) {
            String prompt = null;
            try {
                if (response != null && !StringUtils.isEmpty(response.getData())) {
                    JSONObject json = new JSONObject(response.getData());
                    prompt = JsonUtils.getString(json, "prompt");
                    if (StringUtils.isEmpty(prompt)) {
                        prompt = JsonUtils.getString(json, "msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastUtils.showShort(StringUtils.isEmpty(prompt) ? action + "成功" : prompt);
        }

        @Override
        public void onFail(String errMsg, int errCode) {
            ToastUtils.showShort(action + "失败：" + errMsg);
        }
    }

    private static class VoidCallback implements HttpCallback<Void> {
        private final String action;

        VoidCallback(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess(ApiResponse<Void> response) {
            ToastUtils.showShort(action + "成功");
        }

        @Override
        public void onFail(String errMsg, int errCode) {
            ToastUtils.showShort(action + "失败：" + errMsg);
        }
    }
}
