package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soldaren.App;
import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.player.PlayerService;
import com.soldaren.ui.home.ArtistRingActivity;
import com.soldaren.ui.home.CollectRingActivity;
import com.soldaren.util.PlayerServiceUtil;

/**
 * What a tap on a list item does: a ring is played, a singer or a 精选集 opens its ring list.
 */
public final class ListClickListener {
    private ListClickListener() {
    }

    private abstract static class Base implements OnDDListItemClickListener {
        final Activity activity;
        DDList list;

        Base(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void setList(DDList list) {
            this.list = list;
        }

        /**
         * Opens cls with the item handed over through App.setPara (key in "parakey").
         */
        void open(Class<?> cls, String key, Object item) {
            if (activity == null || activity.isFinishing() || item == null) {
                return;
            }
            App.setPara(key, item);
            Intent intent = new Intent(activity, cls);
            intent.putExtra("parakey", key);
            activity.startActivity(intent);
        }
    }

    /**
     * Plays the tapped ring through the player service.
     */
    public static class RingClickListenter extends Base {
        public RingClickListenter(Activity activity) {
            super(activity);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (list == null || position < 0 || position >= list.size()) {
                return;
            }
            PlayerService service = PlayerServiceUtil.getInstance().getService();
            if (service != null) {
                service.setSong(list, position);
            }
            BaseUmengEvent.logClickListItem("铃声");
        }
    }

    /**
     * Opens the tapped singer's rings (ArtistRingActivity).
     */
    public static class ArtistClickListener extends Base {
        public ArtistClickListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (list == null || position < 0 || position >= list.size()) {
                return;
            }
            Object item = list.get(position);
            if (item instanceof ArtistData) {
                open(ArtistRingActivity.class, "artist_" + ((ArtistData) item).id, item);
            }
        }
    }

    /**
     * Opens the tapped 精选集's rings (CollectRingActivity).
     */
    public static class CollectClickListener extends Base {
        public CollectClickListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (list == null || position < 0 || position >= list.size()) {
                return;
            }
            Object item = list.get(position);
            if (item instanceof CollectData) {
                open(CollectRingActivity.class, "collect_" + ((CollectData) item).id, item);
            }
        }
    }
}
