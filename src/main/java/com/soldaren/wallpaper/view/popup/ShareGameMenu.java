/*
 * Builds a full-width grid popup of four share targets for a game. Each target is a map holding a
 * logo resource under PIC and a label under TEXT, which SimpleAdapter binds into the item layout.
 * Tapping a cell maps its label to a ShareMedia, hands the stored cover URL, title, content and
 * link to WallpaperShareUtils.shareGame, and then closes the menu. A release above the menu area
 * also closes it.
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
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareGameMenu extends PopupWindow {
    private static final String TAG = "ShareGameMenu";
    private Context context;

    private View contentView;

    private String link;
    private String content;
    private String title;
    private String imageUrl;

    /**
     * Backing list for the grid. buildShareItems fills it once in the constructor, and it appends
     * rather than replaces.
     */
    private ArrayList<Map<String, Object>> shareItems = new ArrayList<>();

    /**
     * context must be an Activity, because the click listener casts it to one before sharing.
     */
    public ShareGameMenu(Context context, boolean animation, String content, String link, String title, String coverUrl) {
        super(context);
        this.context = context;
        this.title = title;
        this.link = link;
        this.content = content;
        this.imageUrl = coverUrl;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.wallpaperdd_share_game_menu, null);
        GridView gridView = (GridView) contentView.findViewById(R.id.game_share_list);
        // 0xffffff has a zero alpha byte, so this background is fully transparent.
        gridView.setBackgroundColor(0xffffff);
        ShareGameAdapter adapter = new ShareGameAdapter(
                context,
                buildShareItems(),
                R.layout.wallpaperdd_share_item,
                new String[]{
                        "PIC",
                        "TEXT"
                },
                new int[]{
                        R.id.wallpaperdd_share_logos,
                        R.id.wallpaperdd_share_item_text
                });
        gridView.setAdapter(adapter);
        // itemClickListener is a field initializer, so it is already set when this runs;
        // shareItems was likewise created before buildShareItems above.
        gridView.setOnItemClickListener(itemClickListener);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        if (animation) {
            setAnimationStyle(R.style.wallpaperdd_menuPopupStyle);
        }
        // Translucent black, alpha 0xb0 out of 0xff, drawn behind the menu.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // Consumes every touch, but only a release above the top of menu_layout closes the popup.
        // With the menu top at 800 px, a release at y 300 dismisses and a release at y 900 does
        // not.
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

    /**
     * The PIC and TEXT keys must match the from array given to the adapter. The TEXT labels must
     * match the strings the click listener compares, or a tap on that cell shares nothing.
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

        return shareItems;
    }

    private class ShareGameAdapter extends SimpleAdapter {

        public ShareGameAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Plain delegation, so rows look exactly as SimpleAdapter binds them.
            return super.getView(position, convertView, parent);
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are the maps built by buildShareItems, so the label is read back from TEXT.
            Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
            String text = (String) item.get("TEXT");
            ShareMedia shareType = null;
            if (StringUtils.equalsIgnoreCase("微信", text)) {
                shareType = ShareMedia.WEIXIN;
            } else if (StringUtils.equalsIgnoreCase("微信朋友圈", text)) {
                shareType = ShareMedia.WEIXIN_CIRCLE;
            }
            // This is a second if chain, not an else-if. The labels all differ, so at most one
            // branch in total sets shareType.
            if (StringUtils.equalsIgnoreCase("QQ好友", text)) {
                shareType = ShareMedia.QQ;
            } else if (StringUtils.equalsIgnoreCase("QQ空间", text)) {
                shareType = ShareMedia.QZONE;
            }
            // An unmatched label shares nothing, but the menu still closes below.
            if (shareType != null) {
                WallpaperShareUtils.shareGame((Activity) context, imageUrl, title, content, link, shareType);
            }

            ShareGameMenu.this.dismiss();
        }
    };
}
