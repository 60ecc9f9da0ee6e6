/*
 * Shows a list popup of share targets for a picture or a video, chosen by shareType.
 * buildShareItems lists five targets and, for pictures only, a share-original row. A tap maps the
 * row label to a ShareMedia, calls WallpaperShareUtils.sharePic or shareVideo with the stored
 * title, content, ids and size, then dismisses. The share-original row instead asks a
 * FullScreenPicActivity host to share by intent and leaves the popup open.
 */
package com.soldaren.wallpaper.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.detail.old.FullScreenPicActivity;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件描述：分享弹窗菜单
 *
 */
public class SharePopupMenu extends PopupWindow {
    private static final String TAG = "SharePopupMenu";

    /**
     * Values for shareType; only these two lead to a share call.
     */
    public static final int SHARE_TYPE_PIC = 0;
    public static final int SHARE_TYPE_VIDEO = 1;

    private View contentView;
    private Activity activity;

    private String title;
    private String content;
    private int picId;
    private int picWidth;
    private int picHeight;
    private int sourceId;

    /**
     * Assigned in the constructor before buildShareItems runs, which reads it to decide on the
     * extra picture row.
     */
    private int shareType = SHARE_TYPE_PIC;

    private ArrayList<Map<String, Object>> shareItems = new ArrayList<>();

    public SharePopupMenu(Activity context, boolean animation,
                          String title, String content, int picId, int picWidth, int picHeight,
                          int sourceId, int shareType) {
        super(context);
        this.activity = context;
        this.shareType = shareType;
        this.title = title;
        this.picId = picId;
        this.content = content;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        this.sourceId = sourceId;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.wallpaperdd_share_menu, null);
        // Zero alpha byte, so this is transparent; the same holds for the list background below.
        contentView.setBackgroundColor(0xffffff);
        ListView listView = (ListView) contentView.findViewById(R.id.menu_list);
        listView.setBackgroundColor(0xffffff);
        listView.setDivider(context.getResources().getDrawable(R.color.wallpaperdd_share_menu_divider_color));
        SharePopupAdapter adapter = new SharePopupAdapter(
                context,
                buildShareItems(),
                R.layout.wallpaperdd_share_menu_item,
                new String[]{
                        "PIC",
                        "TEXT"
                },
                new int[]{
                        R.id.menu_logos,
                        R.id.menu_item_text
                });
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        // Multiple choice mode makes the list keep a checked state for each tapped row; the click
        // listener never reads it.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(itemClickListener);
        setContentView(contentView);
        // Wraps content in width, unlike the full-width ShareGameMenu.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        if (animation) {
            setAnimationStyle(R.style.wallpaperdd_menuPopupStyle);
        }
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // Consumes every touch and dismisses only on a release above the top of menu_layout. For
        // example, with the top at 600 px, a release at y 200 closes the popup and a release at y
        // 700 leaves it open.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View some_layout = contentView
                        .findViewById(R.id.menu_layout);
                int bottom = some_layout.getTop();

                int y = (int) event.getY();
                // 抬起时点在菜单区域之外则关闭
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < bottom) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private class SharePopupAdapter extends SimpleAdapter {

        public SharePopupAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // SimpleAdapter binds the logo and label first. The label is then forced to opaque
            // white on every call, so recycled rows get it too.
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(R.id.menu_item_text);
            textView.setTextColor(0xffffffff);
            return view;
        }
    }

    /**
     * Appends to shareItems and returns it, so it must run only once. Labels must match the click
     * listener's strings, and keys must match the adapter's from array.
     */
    private ArrayList<Map<String, Object>> buildShareItems() {
        Map<String, Object> item = null;
        // 微信
        item = new HashMap<>();
        item.put("PIC", R.drawable.wallpaperdd_weixin_normal);
        item.put("TEXT", "微信");
        shareItems.add(item);

        // 微信朋友圈
        item = new HashMap<>();
        item.put("PIC", R.drawable.wallpaperdd_weixin_sns_normal);
        item.put("TEXT", "微信朋友圈");
        shareItems.add(item);

        // QQ好友
        item = new HashMap<>();
        item.put("PIC", R.drawable.wallpaperdd_qq_normal);
        item.put("TEXT", "QQ好友");
        shareItems.add(item);

        // QQ空间
        item = new HashMap<>();
        item.put("PIC", R.drawable.wallpaperdd_qzone_normal);
        item.put("TEXT", "QQ空间");
        shareItems.add(item);

        // 手机短信
        item = new HashMap<>();
        item.put("PIC", R.drawable.wallpaperdd_sms_normal);
        item.put("TEXT", "手机短信");
        shareItems.add(item);

        // With SHARE_TYPE_PIC the list ends with six rows; for video it stops at five.
        if (shareType == SHARE_TYPE_PIC) {
            // 原图分享
            item = new HashMap<>();
            // This row has only TEXT, so no logo resource is bound for it.
            item.put("TEXT", "分享原图");
            shareItems.add(item);
        }
        return shareItems;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition returns the row's map from shareItems.
            Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
            String text = (String) item.get("TEXT");
            ShareMedia shareMedia = null;
            // Exact, case-sensitive matches on the labels set in buildShareItems.
            if ("微信".equals(text)) {
                shareMedia = ShareMedia.WEIXIN;
            } else if ("微信朋友圈".equals(text)) {
                shareMedia = ShareMedia.WEIXIN_CIRCLE;
            } else if ("QQ好友".equals(text)) {
                shareMedia = ShareMedia.QQ;
            } else if ("QQ空间".equals(text)) {
                shareMedia = ShareMedia.QZONE;
            } else if ("手机短信".equals(text)) {
                shareMedia = ShareMedia.SMS;
            } else if ("分享原图".equals(text)) {
                // Only a FullScreenPicActivity host can share the original; with any other host
                // the tap does nothing.
                if (activity instanceof FullScreenPicActivity) {
                    ((FullScreenPicActivity)activity).sharePicWithIntent();
                }
                // Returns before dismiss, so the popup stays up after this row is tapped.
                return;
            }

            // A label with no match closes the menu without sharing.
            if (shareMedia == null) {
                dismiss();
                return;
            }

            // A shareType other than the two constants skips both calls but still dismisses.
            if (shareType == SHARE_TYPE_PIC) {
                WallpaperShareUtils.sharePic(activity, title, content, picId, picWidth, picHeight, sourceId, shareMedia);
            } else if (shareType == SHARE_TYPE_VIDEO) {
                // Video sharing passes no width or height.
                WallpaperShareUtils.shareVideo(activity, title, content, picId, sourceId, shareMedia);
            }

            dismiss();
        }
    };
}
