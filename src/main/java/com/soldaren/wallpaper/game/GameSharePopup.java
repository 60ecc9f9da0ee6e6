package com.soldaren.wallpaper.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Share menu of a game: WeChat, Moments, QQ, Qzone, SMS. The shared text is the content
 * followed by the game's share link.
 */
public class GameSharePopup extends PopupWindow {
    private final Activity activity;
    private final String url;
    private final String content;
    private final String picUrl;

    public GameSharePopup(Activity activity, boolean animation, String url, String content, String picUrl) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.content = content;
        this.picUrl = picUrl;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.wallpaperdd_share_menu, null);
        ListView listView = (ListView) contentView.findViewById(R.id.menu_list);
        listView.setAdapter(new SimpleAdapter(activity, buildShareItems(), R.layout.wallpaperdd_share_menu_item,
                new String[]{"PIC", "TEXT"}, new int[]{R.id.menu_logos, R.id.menu_item_text}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareMedia media = (ShareMedia) ((Map<String, Object>) parent.getItemAtPosition(position)).get("MEDIA");
                WallpaperShareUtils.shareGame(GameSharePopup.this.activity, GameSharePopup.this.content,
                        GameSharePopup.this.picUrl, GameSharePopup.this.url, GameSharePopup.this.content, media);
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        if (animation) {
            setAnimationStyle(R.style.wallpaperdd_menuPopupStyle);
        }
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    private ArrayList<Map<String, Object>> buildShareItems() {
        ArrayList<Map<String, Object>> items = new ArrayList<>();
        addItem(items, R.drawable.wallpaperdd_weixin_normal, "微信", ShareMedia.WEIXIN);
        addItem(items, R.drawable.wallpaperdd_weixin_sns_normal, "微信朋友圈", ShareMedia.WEIXIN_CIRCLE);
        addItem(items, R.drawable.wallpaperdd_qq_normal, "QQ好友", ShareMedia.QQ);
        addItem(items, R.drawable.wallpaperdd_qzone_normal, "QQ空间", ShareMedia.QZONE);
        addItem(items, R.drawable.wallpaperdd_sms_normal, "手机短信", ShareMedia.SMS);
        return items;
    }

    private static void addItem(ArrayList<Map<String, Object>> items, int pic, String text, ShareMedia media) {
        Map<String, Object> item = new HashMap<>();
        item.put("PIC", pic);
        item.put("TEXT", text);
        item.put("MEDIA", media);
        items.add(item);
    }
}
