/*
 * Shows a dialog that lists a numbered title and explanation for each requested permission it has
 * text for, and reports which of its two buttons was pressed. The constructor turns the permission
 * array into two parallel lists, and onCreate hands those lists to the nested adapter, which
 * renders one row per entry. Either button calls the optional listener and then dismisses the
 * dialog, which cannot be dismissed any other way.
 */
package com.soldaren.wallpaper.video.callshow;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description:权限说明对话框
 */
public class PermissionExplainDialog extends Dialog implements View.OnClickListener {


    /**
     * May be null; onClick checks it before each call.
     */
    private ButtonClickListener buttonListener;

    /**
     * Parallel to permissionExplanations: index i of both lists describes the same permission, and
     * the adapter relies on this when it binds row i.
     */
    private List<String> permissionTitles = new ArrayList<>();
    private List<String> permissionExplanations = new ArrayList<>();
    private String[] permissions;


    public PermissionExplainDialog(@NonNull Context context, ButtonClickListener listener,
                                   String[] permissions) {
        super(context, R.style.wallpaperdd_MelnoDexDialog);
        buttonListener = listener;
        this.permissions = permissions;
        // Lookup tables keyed by the Manifest permission string; only these four permissions have
        // text. The local map shadows the field of the same name, so the field is reached through
        // this.
        Map<String, String> permissionTitles = new HashMap<>();
        Map<String, String> permissionExplains = new HashMap<>();
        permissionTitles.put(Manifest.permission.CALL_PHONE, "获取电话权限");
        permissionTitles.put(Manifest.permission.READ_CALL_LOG, "获取通话记录权限");
        permissionTitles.put(Manifest.permission.READ_CONTACTS, "获取通讯录权限");
        permissionTitles.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "获取存储权限");

        permissionExplains.put(Manifest.permission.CALL_PHONE, "用于实现视频铃声接听/挂断功能\n" +
                "可在'设置-应用管理-权限'中取消授权。");
        permissionExplains.put(Manifest.permission.READ_CALL_LOG, "实现视频铃声界面显示联系人电话号码\n" +
                "可在'设置-应用管理-权限'中取消授权。");
        permissionExplains.put(Manifest.permission.READ_CONTACTS, "实现视频铃声界面显示联系人通讯录名称\n" +
                "可在'设置-应用管理-权限'中取消授权。");
        permissionExplains.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "用于将目标视频和铃声缓存到存储中\n" +
                "可在'设置-应用管理-权限'中取消授权。");

        String title;
        String explain;
        // Keeps the caller's order. A permission missing from either table gets no row, and a
        // permission listed twice gets two rows; for example {READ_CONTACTS, CAMERA} yields a
        // single row, for contacts.
        for (String permission : permissions) {
            explain = permissionExplains.get(permission);
            title = permissionTitles.get(permission);
            if (explain == null || title == null) {
                continue;
            }
            // Both lists grow together or not at all, which keeps them the same length.
            this.permissionTitles.add(title);
            this.permissionExplanations.add(explain);
        }
    }

    public interface ButtonClickListener {
        void onCancelClick();

        void onOpenClick();
    }

    /**
     * A click on either registered button always ends in cancel(), after the matching listener
     * method is called.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancelButton) {
            if (buttonListener != null) {
                buttonListener.onCancelClick();
            }
        } else if (id == R.id.openButton) {
            if (buttonListener != null) {
                buttonListener.onOpenClick();
            }
        }
        cancel();
    }

    /**
     * Binds rows from two lists that must be the same length, because the item count comes from
     * names while explanations is indexed by the same position.
     */
    private static class ExplainAdapter extends RecyclerView.Adapter<ExplainAdapter.ExplainViewHolder> {
        private List<String> explanations;
        private List<String> names;

        @Override
        public void onBindViewHolder(@NonNull ExplainViewHolder holder, int position) {
            // Displays a one-based serial, so position 0 shows "1".
            holder.serialNumberView.setText(String.valueOf(position + 1));
            holder.permissionNameView.setText(names.get(position));
            holder.permissionExplainView.setText(explanations.get(position));
        }

        @NonNull
        @Override
        public ExplainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaperdd_item_permission_explain, parent, false);
            return new ExplainViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        private class ExplainViewHolder extends RecyclerView.ViewHolder {

            private TextView serialNumberView;
            private TextView permissionExplainView;
            private TextView permissionNameView;

            private ExplainViewHolder(@NonNull View itemView) {
                super(itemView);
                serialNumberView = itemView.findViewById(R.id.serialNumber);
                permissionExplainView = itemView.findViewById(R.id.permissionExplain);
                permissionNameView = itemView.findViewById(R.id.permissionName);
            }
        }

        private ExplainAdapter(List<String> names, List<String> explains) {
            this.explanations = explains;
            this.names = names;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_dialog_permission_explain);
        RecyclerView recyclerView = findViewById(R.id.permissionExplainList);
        // The adapter reads the dialog's own lists, which the constructor has already filled.
        ExplainAdapter adapter = new ExplainAdapter(permissionTitles, permissionExplanations);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.openButton).setOnClickListener(this);
        // The back key and touches outside no longer cancel the dialog, so it closes only through
        // the two buttons.
        setCancelable(false);
    }

}
