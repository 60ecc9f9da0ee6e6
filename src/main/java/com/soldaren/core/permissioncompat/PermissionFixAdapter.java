/*
 * Lays out a permission-fix screen as one RecyclerView list: a header row, then an "unfixed"
 * section (title plus one row per unfixed permission), then an "opened" section (title plus one
 * row per opened permission). A section with an empty list is left out entirely. getItemCount,
 * getItemViewType, the section helpers and the inner holders all work out row kinds and list
 * indices from the current sizes of the two lists. Clicks on permission rows are mapped back to
 * their PermissionBean and passed to the listener.
 */
package com.soldaren.core.permissioncompat;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.core.permissioncompat.auto.model.PermissionBean;

import java.util.List;

class PermissionFixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType and matched in onCreateViewHolder; the three values must stay
     * distinct.
     */
    private final int VIEW_TYPE_TOP = 0;
    private final int VIEW_TYPE_TITLE = 1;
    private final int VIEW_TYPE_ITEM = 2;
    /**
     * The lists are stored by reference, not copied, and their sizes are read on every count, type
     * and bind call, so all position arithmetic follows whatever they contain at that moment.
     */
    private List<PermissionBean> openedPermissions;
    private List<PermissionBean> unfixedPermissions;
    /**
     * May be null; the click handler checks it before each call.
     */
    private PermissionItemClickListener listener;

    PermissionFixAdapter(@NonNull List<PermissionBean> openedPermissions,
                         @NonNull List<PermissionBean> unfixedPermissions,
                         PermissionItemClickListener listener) {
        this.openedPermissions = openedPermissions;
        this.unfixedPermissions = unfixedPermissions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than top or title falls through to a permission row.
        if (viewType == VIEW_TYPE_TOP) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.permissioncompat_item_permission_fix_top_view, parent, false);
            return new PermissionTopHolder(view);
        } else if (viewType == VIEW_TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.permissioncompat_item_permission_fix_title, parent, false);
            return new PermissionTitleHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.permissioncompat_item_permission_fix_common, parent, false);
            return new PermissionItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The title holder is the else branch, so a new holder class would be bound as a title
        // unless it is checked here.
        if (holder instanceof PermissionTopHolder) {
            ((PermissionTopHolder) holder).bindTop();
        } else if (holder instanceof PermissionItemHolder) {
            ((PermissionItemHolder) holder).bindItem(position);
        } else {
            ((PermissionTitleHolder) holder).bindTitle(position);
        }
    }

    @Override
    public int getItemCount() {
        // Each non-empty section adds its rows plus one title, and the header always adds one;
        // e.g. opened=3, unfixed=2 gives (3+1)+1+(2+1)=8, and two empty lists give 1 (header
        // only).
        return (openedPermissions.size() > 0 ? openedPermissions.size() + 1 : 0) + 1
                + (unfixedPermissions.size() > 0 ? unfixedPermissions.size() + 1 : 0);
    }

    /**
     * 0 是TopView
     * <p>
     * 已开启的权限数大于0，未修复的权限数为0，则有一个标题，其他都是item
     * <p>
     * 已开启的权限数大于0，未修复的权限数大于0，则有两个标题，其他都是item
     * <p>
     * 已开启的权限数为0，未修复的权限数大于0，则有一个标题，其他都是item
     */
    @Override
    public int getItemViewType(int position) {
        // With unfixed=2 and opened=3 the rows are 0 header, 1 unfixed title, 2-3 unfixed, 4
        // opened title (unfixed+2), 5-7 opened.
        if (position == 0) {
            return VIEW_TYPE_TOP;
        } else {
            if (openedPermissions.size() > 0 && unfixedPermissions.size() > 0) {
                if (position == 1 || position == unfixedPermissions.size() + 2) {
                    return VIEW_TYPE_TITLE;
                } else {
                    return VIEW_TYPE_ITEM;
                }
            } else if (openedPermissions.size() > 0) {
                if (position == 1) {
                    return VIEW_TYPE_TITLE;
                } else {
                    return VIEW_TYPE_ITEM;
                }
            } else {
                if (position == 1) {
                    return VIEW_TYPE_TITLE;
                } else {
                    return VIEW_TYPE_ITEM;
                }
            }
        }
    }

    /**
     * True for positions 0 through unfixed+1 when unfixed rows exist; e.g. unfixed=2 covers 2 and
     * 3 as items. It is only called for item rows, so positions 0 and 1 are never resolved through
     * it.
     */
    private boolean isUnfixedPosition(int position) {
        return unfixedPermissions.size() > 0 && position < unfixedPermissions.size() + 2;
    }

    /**
     * Position 1 is the unfixed title whenever any unfixed permissions exist; otherwise it is the
     * opened title.
     */
    private boolean isUnfixedTitlePosition(int position) {
        return unfixedPermissions.size() > 0 && position == 1;
    }

    private class PermissionTopHolder extends RecyclerView.ViewHolder {
        private TextView unfixedTipView;
        private TextView allFixTipView;

        private PermissionTopHolder(@NonNull View itemView) {
            super(itemView);
            unfixedTipView = itemView.findViewById(R.id.unfixedTip);
            allFixTipView = itemView.findViewById(R.id.all_fix_tip);
        }

        private void bindTop() {
            // The header counts only unfixed permissions; when there are none it shows the
            // all-fixed text instead.
            if (unfixedPermissions.size() > 0) {
                String topTip = String.format(itemView.getContext()
                        .getString(R.string.permissioncompat_permission_unfixed_num), String.valueOf(unfixedPermissions.size()));
                Spannable spannable = new SpannableStringBuilder(topTip);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#F97C21"));
                // Colours as many leading characters as the count has digits, e.g. a count of 12
                // colours characters 0-1 of the formatted text.
                spannable.setSpan(colorSpan, 0, String.valueOf(unfixedPermissions.size()).length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                unfixedTipView.setText(spannable);
            } else {
                unfixedTipView.setText(R.string.permissioncompat_permission_all_fixed_tip);
            }
            // The second tip is set the same way whether or not anything is unfixed.
            allFixTipView.setText(R.string.permissioncompat_permission_lock_fixed_tip);
        }
    }

    private class PermissionTitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView numberView;

        private PermissionTitleHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            numberView = itemView.findViewById(R.id.number);
        }

        private void bindTitle(int position) {
            // Any title row other than position 1 (with unfixed rows present) is treated as the
            // opened title.
            if (isUnfixedTitlePosition(position)) {
                titleView.setText(R.string.permissioncompat_permission_unfixed_title);
                numberView.setText(String.valueOf(unfixedPermissions.size()));
            } else {
                titleView.setText(R.string.permissioncompat_permission_fixed_title);
                numberView.setText(String.valueOf(openedPermissions.size()));
            }
        }
    }

    private class PermissionItemHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView stateView;

        private PermissionItemHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.permissionIcon);
            titleView = itemView.findViewById(R.id.permissionTitle);
            stateView = itemView.findViewById(R.id.checkedState);
            // The listener is attached once per holder and reads the position when the click
            // happens, so it stays correct after the holder is rebound to another row.
            itemView.findViewById(R.id.clickView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This can be RecyclerView.NO_POSITION (-1) during removal. -1 maps to index
                    // -3 in either branch, so the bounds checks below drop the click.
                    int position = getAdapterPosition();
                    if (isUnfixedPosition(position)) {
                        // Unfixed rows start after the header and title, so position 2 is index 0.
                        int pos = position - 2;
                        if (pos >= 0 && pos < unfixedPermissions.size()) {
                            PermissionBean permissionBean = unfixedPermissions.get(pos);
                            if (listener != null) {
                                listener.onPermissionItemClick(permissionBean);
                            }
                        }
                    } else {
                        int pos = toPermissionIndex(position);
                        if (pos >= 0 && pos < openedPermissions.size()) {
                            PermissionBean permissionBean = openedPermissions.get(pos);
                            if (listener != null) {
                                listener.onPermissionItemClick(permissionBean);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Uses the same position-to-index mapping as the click handler, so the row shown and the
         * bean reported on click always match.
         */
        private void bindItem(int position) {
            if (isUnfixedPosition(position)) {
                int pos = position - 2;
                if (pos >= 0 && pos < unfixedPermissions.size()) {
                    PermissionBean permissionBean = unfixedPermissions.get(pos);
                    iconView.setImageResource(Permissions.getPermissionIconRes(permissionBean.getType()));
                    titleView.setText(Permissions.getLockPermissionUsage(permissionBean.getType()));
                    stateView.setText(R.string.permissioncompat_permission_unfixed_title);
                    stateView.setTextColor(Color.parseColor("#FC6E11"));
                }
            } else {
                // Rows outside both ranges are left with whatever a previous bind set.
                int pos = toPermissionIndex(position);
                if (pos >= 0 && pos < openedPermissions.size()) {
                    PermissionBean permissionBean = openedPermissions.get(pos);
                    iconView.setImageResource(Permissions.getPermissionIconRes(permissionBean.getType()));
                    titleView.setText(Permissions.getLockPermissionUsage(permissionBean.getType()));
                    stateView.setText(R.string.permissioncompat_permission_opened_text);
                    stateView.setTextColor(Color.parseColor("#3dcc79"));
                }
            }
        }

        /**
         * Opened rows follow the header, the unfixed title, the unfixed rows and the opened title;
         * e.g. unfixed=2 maps position 5 to 5-3-2=0, and with no unfixed rows position 2 maps to
         * 0.
         */
        private int toPermissionIndex(int position) {
            if (unfixedPermissions.size() > 0) {
                return position - 3 - unfixedPermissions.size();
            } else {
                return position - 2;
            }
        }
    }
}
