package com.soldaren.ui.mine.changering;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldaren.ringtone.R;
import com.soldaren.util.SharedPref;

/**
 * The phone's current sounds as set through this app (call ringtone, message, alarm) plus the
 * ring-back tone; tapping one asks the hosting activity (ChangRingListener) to change it.
 */
public class RingSettingFragment extends Fragment {
    /**
     * @param type 0 call ringtone, 1 message, 2 alarm, 3 ring-back tone
     */
    public interface ChangRingListener {
        void onChangeRing(int type);
    }

    private ChangRingListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = context instanceof ChangRingListener ? (ChangRingListener) context : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        addRow(root, 0, getString(R.string.set_ringtone),
                SharedPref.loadPrefString(context, "user_ring_phone_select_name", ""));
        addRow(root, 1, getString(R.string.set_notification),
                SharedPref.loadPrefString(context, "user_ring_notification_select_name", ""));
        addRow(root, 2, getString(R.string.set_alarm),
                SharedPref.loadPrefString(context, "user_ring_alarm_select_name", ""));
        addRow(root, 3, "彩铃", "");
        return root;
    }

    private void addRow(LinearLayout root, final int type, String title, String current) {
        Context context = root.getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        TextView row = new TextView(context);
        row.setText(current == null || current.length() == 0 ? title : title + "：" + current);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.BLACK);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChangeRing(type);
                }
            }
        });
        root.addView(row);
    }
}
