/*
 * Adapts a RingList of system ringtones, notifications or alarms to list rows, with playback
 * controls and a set button on the selected row. setList, setCurPos and setInPlay supply the list,
 * the selected index and the playing flag; getView shows a serial number on ordinary rows and, for
 * the row at curPos while inPlay, a set button plus one control chosen from PlayerService's
 * status. The click listeners are shared by all rows and act on curPos, not on the row that was
 * tapped. The set listener checks storage and then write-settings permission, installs the file as
 * the default for a RingtoneManager type derived from the list type, shows a toast, and notifies
 * ring-change observers asynchronously.
 */
package com.soldaren.ui.mine.changering;

import android.app.Activity;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.ui.utils.ViewHolder;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.widget.KwToast;

import java.io.File;
import java.util.List;

/**
 * 这个Adapter是系统铃声、通知、闹钟的，即系统默认铃声数据源
 */
public class SystemRingListAdapter extends BaseListAdapter {
    /**
     * Used to inflate rows, request permissions, show dialogs and read string resources.
     */
    private Activity activity;
    private RingList ringList;
    private boolean inPlay;
    /**
     * -1 means no row is selected; together with inPlay it decides which row gets the expanded
     * controls.
     */
    private int curPos = -1;

    /**
     * Status 2 is paused, so resume continues from the paused point; any other status starts
     * playback with play.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService ps = PlayerServiceUtil.getInstance().getService();
            if (null == ps) {
                return;
            }
            // 状态2为暂停
            if (ps.getStatus() == 2) {
                ps.resume();
            } else {
                ps.play();
            }
        }
    };

    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService ps = PlayerServiceUtil.getInstance().getService();
            if (null != ps) {
                ps.pause();
            }

        }
    };

    /**
     * Shown on the error button; it hands the player the whole list and the selected index to load
     * that song again.
     */
    private View.OnClickListener songClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService ps = PlayerServiceUtil.getInstance().getService();
            if (null != ps) {
                ps.setSong(ringList, curPos);
            }
        }
    };

    private View.OnClickListener ringSetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            RingData data = ringList.get(curPos);
            if (data == null) {
                return;
            }
            if (!PermissionUtils.hasStoragePermissions()) {
                // On grant this re-runs onClick with the same view, so both permission checks are
                // repeated; denial leaves the ring unchanged.
                UserPermissionUtils.requestStoragePermission(activity, new UserPermissionUtils.PermissionListener() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        onClick(v);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                    }

                    @Override
                    public String getReasonText() {
                        return PermissionDialog.ACTION_MESSAGE_SETTING_RINGTORN;
                    }

                    @Override
                    public String getDeniedText() {
                        return "设置铃声需要使用存储权限，请您授予该权限";
                    }
                });
                return;
            }

            // Without write-settings access the dialog is shown and nothing is set; the user must
            // tap the button again afterwards.
            if (!PermissionUtils.hasWriteSettingsPermission()) {
                new PermissionDeniedDialog.Builder(activity)
                        .setCancelable(false)
                        .permission(PermissionDeniedDialog.PERMISSTION_WRITE_SETTINGS)
                        .show();
                return;
            }

            // Stays 0 for any list type other than the three system ones; then no toast case below
            // matches and toastText remains empty.
            int type = 0;
            switch (ringList.getType()) {
                case sys_notify:
                    type = RingtoneManager.TYPE_NOTIFICATION;
                    break;
                case sys_alarm:
                    type = RingtoneManager.TYPE_ALARM;
                    break;
                case sys_ringtone:
                    type = RingtoneManager.TYPE_RINGTONE;
                    break;
            }

            SystemRingtoneUtils ringSetUtil = new SystemRingtoneUtils(App.getContext());
            File cutFile = new File(ringList.get(curPos).localPath);
            // If the local file is missing, nothing is set, no toast is shown and no observer is
            // notified.
            if (cutFile.exists()) {
                ringSetUtil.setDefaultRingtoneUri(type, FileProviderUtils.getUriForFile(cutFile), ringList.get(curPos).localPath);
                String ringName = ringList.get(curPos).name;
                String set_ring_hint2_string = activity.getResources().getString(R.string.set_ring_hint2);
                String toastText = "";
                switch (type) {
                    case RingtoneManager.TYPE_RINGTONE:
                        toastText = ringName + set_ring_hint2_string + activity.getResources().getString(R.string.set_ring_incoming_call);
                        break;
                    case RingtoneManager.TYPE_NOTIFICATION:
                        toastText = ringName + set_ring_hint2_string + activity.getResources().getString(R.string.set_ring_message);
                        break;
                    case RingtoneManager.TYPE_ALARM:
                        toastText = ringName + set_ring_hint2_string + activity.getResources().getString(R.string.set_ring_alarm);
                        break;
                }
                KwToast.show(toastText);

                // Copied into a final local so the anonymous Caller can capture it.
                final int ringType = type;
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE, new MessageManager.Caller<IRingChangeObserver>() {
                    @Override
                    public void call() {
                        // Observers receive the ring type and a new empty RingData, not the chosen
                        // ring's data.
                        ob.onRingtoneChanged(ringType, new RingData());
                    }
                });
            }
        }
    };

    public SystemRingListAdapter(Activity act) {
        activity = act;
    }

    /**
     * Shows the name and the duration in seconds as mm:ss, e.g. 125 becomes "02:05"; a zero
     * duration hides the text but keeps its space.
     */
    private void bindView(View view, final int position) {
        final RingData data = ringList.get(position);
        TextView durationTv = (TextView) ViewHolder.get(view, R.id.item_duration);
        TextView songNameTv = (TextView) ViewHolder.get(view, R.id.item_song_name);

        songNameTv.setText(data.name);
        durationTv.setText(String.format("%02d:%02d", data.duration / 60, data.duration % 60));
        if (data.duration == 0) {
            durationTv.setVisibility(View.INVISIBLE);
        } else {
            durationTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        if (ringList == null) {
            return 0;
        }
        return ringList.size();
    }

    @Override
    public Object getItem(int position) {
        if (ringList == null) {
            return null;
        }

        // Out-of-range positions yield null rather than reaching ringList.get.
        if (position < 0 || position >= ringList.size()) {
            return null;
        }
        return ringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (ringList == null) {
            return null;
        }

        if (position >= ringList.size()) {
            return convertView;
        }

        View listItem = convertView;
        // Reuses a recycled row when given one; otherwise inflates without attaching to a parent.
        if (convertView == null) {
            // 加载布局
            listItem = LayoutInflater.from(activity).inflate(R.layout.system_ring_item, null, false);
        }

        bindView(listItem, position);

        ProgressBar downloadBar = (ProgressBar) ViewHolder.get(listItem, R.id.ringitem_download_progress);
        TextView serialNum = (TextView) ViewHolder.get(listItem, R.id.ringitem_serial_number);
        ImageButton playBtn = (ImageButton) ViewHolder.get(listItem, R.id.ringitem_play);
        // Every row gets the same listeners, since they act on curPos.
        playBtn.setOnClickListener(playClickListener);
        ImageButton pauseBtn = (ImageButton) ViewHolder.get(listItem, R.id.ringitem_pause);
        pauseBtn.setOnClickListener(pauseClickListener);
        ImageButton errorImg = (ImageButton) ViewHolder.get(listItem, R.id.ringitem_failed);
        errorImg.setOnClickListener(songClickListener);

        PlayerService ps = PlayerServiceUtil.getInstance().getService();

        // Only the selected row expands, and only while inPlay is true.
        if (position == curPos && inPlay) {
            Button ringSetBtn = (Button) ViewHolder.get(listItem, R.id.ring_item_set);
            ringSetBtn.setVisibility(View.VISIBLE);
            ringSetBtn.setOnClickListener(ringSetClickListener);

            serialNum.setVisibility(View.INVISIBLE);
            downloadBar.setVisibility(View.INVISIBLE);
            playBtn.setVisibility(View.INVISIBLE);
            pauseBtn.setVisibility(View.INVISIBLE);
            errorImg.setVisibility(View.INVISIBLE);

            int status;
            if (ps != null) {
                status = ps.getStatus();
            } else {
                // With no bound service the row is treated as status 4, which shows the play
                // button.
                status = 4;
            }
            // 按播放状态显示对应的控件：0缓冲，1播放中，2~4可播放，5出错
            switch (status) {
                case 0: {
                    downloadBar.setVisibility(View.VISIBLE);
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    playBtn.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    pauseBtn.setVisibility(View.VISIBLE);
                    break;
                }
                case 5: {
                    errorImg.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            // Recycled views may still carry the expanded state, so ordinary rows explicitly hide
            // the set button and every playback control.
            Button ringSetBtn = (Button) ViewHolder.get(listItem, R.id.ring_item_set);
            ringSetBtn.setVisibility(View.GONE);

            // Serial numbers are 1-based, e.g. position 0 shows "1".
            serialNum.setText(Integer.toString(position + 1));
            serialNum.setVisibility(View.VISIBLE);
            downloadBar.setVisibility(View.INVISIBLE);
            playBtn.setVisibility(View.INVISIBLE);
            pauseBtn.setVisibility(View.INVISIBLE);
            errorImg.setVisibility(View.INVISIBLE);
        }

        return listItem;
    }

    @Override
    public void setList(DDList list) {
        // The same instance returns without a refresh; a new list clears inPlay but keeps curPos,
        // which then indexes into the new list.
        if (ringList == list) {
            return;
        }
        ringList = null;
        ringList = (RingList) list;
        inPlay = false;
        notifyDataSetChanged();
    }

    @Override
    public void setCurPos(int pos) {
        // Does not call notifyDataSetChanged, so the caller must refresh the list for the new
        // selection to appear.
        curPos = pos;
    }

    @Override
    public void setInPlay(boolean isInPlay) {
        inPlay = isInPlay;
    }
}
