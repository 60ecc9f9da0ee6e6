/*
 * Shows a horizontal row of thumbnails for one album. setData stores the album, looks up the
 * album's own wallpaper list in WallpaperListManager and registers a weakly held listener on it.
 * Binding uses the album's twelve fixed thumbnail fields first and falls back to the wallpaper
 * list, asking it to load when it is empty. When the list reports an update, updateList compares
 * the fixed fields with the list, one index at a time, and dispatches the differences. setData
 * must be called before the adapter is counted, because the item count comes from the album.
 */
package com.soldaren.wallpaper.ui.album;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.lang.ref.WeakReference;

/**
 * 描述：套图列表的图片adapter
 */
public class AlbumItemImageAdapter extends RecyclerView.Adapter<AlbumItemImageAdapter.ImageViewHolder2> {
    private static final String TAG = "AlbumItemImageAdapter";
    private AlbumData albumData = null;
    private Activity activity;
    /**
     * Computed once when the class loads: the screen width, minus the side padding and three gaps,
     * divided by 4.3, so about four and a third thumbnails fit across. For example, with a width
     * of 1080, padding 40 and spacing 10, the result is (1080 − 40 − 30) / 4.3 ≈ 234.9, which is
     * cut to 234.
     */
    private static final int imageWidth = (int) ((ScreenUtils.getScreenWidth() - AlbumAdapter.IMAGE_SPACING_PADDING
            -AlbumAdapter.IMAGE_SPACING*3) / 4.3);
    /**
     * The album's own wallpaper list, set in setData and fetched again in onBindViewHolder if it
     * is unset.
     */
    private WallpaperList wallpaperList;
    private AdapterView.OnItemClickListener itemClickListener;
    public AlbumItemImageAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reached only through WeakAdapterListener; it does nothing until both an album and an
     * activity are present.
     */
    private void updateList(MelnodexList list, int msg) {
        if (albumData == null || activity == null) {
            return;
        }
        // Message 31 is ignored, messages 0 and 32 lead to a diff, and messages 1 and 2 lead to a
        // failure toast. Any other value does nothing.
        if (msg == 31) {
            return;
        } else if (msg == 0 || msg == 32) {
            // Both sizes are albumData.count, so the diff never inserts or removes rows and only
            // works out which existing positions to rebind. Move detection is off.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback()  {

                @Override
                public int getOldListSize() {
                    return albumData.count;
                }

                @Override
                public int getNewListSize() {
                    return albumData.count;
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Only indexes 0 to 11 have a fixed thumbnail field. Later positions are never
                    // matched, so they are always rebound.
                    if (oldItemPosition > 11 || newItemPosition > 11) {
                        return false;
                    }
                    // The old value is the album's fixed field and the new value is the list entry
                    // at the same index. A short list or a non-WallpaperData entry gives null. For
                    // example, if thumblink3 is empty and the list now has a thumbnail at index 2,
                    // position 2 does not match and is rebound.
                    String currentThumblink = getThumbLink(oldItemPosition);

                    String newThumblink = null;
                    if (list.getListSize() > newItemPosition) {
                        Object obj = list.getListData(newItemPosition);
                        if (obj instanceof WallpaperData) {
                            WallpaperData wallpaperData = (WallpaperData) obj;
                            newThumblink = wallpaperData.thumblink;
                        }
                    }
                    return StringUtils.equalsIgnoreCase(currentThumblink, newThumblink);
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // Repeats the item comparison, so any position judged the same item is also
                    // treated as unchanged in content.
                    if (oldItemPosition > 11 || newItemPosition > 11) {
                        return false;
                    }
                    String currentThumblink = getThumbLink(oldItemPosition);

                    String newThumblink = null;
                    if (list.getListSize() > newItemPosition) {
                        Object obj = list.getListData(newItemPosition);
                        if (obj instanceof WallpaperData) {
                            WallpaperData wallpaperData = (WallpaperData) obj;
                            newThumblink = wallpaperData.thumblink;
                        }
                    }
                    return StringUtils.equalsIgnoreCase(currentThumblink, newThumblink);
                }
            }, false);
            result.dispatchUpdatesTo(AlbumItemImageAdapter.this);
        } else if (msg == 1 || msg == 2) {
            ToastUtils.showLong("加载套图列表失败，请检查您的网络连接。");
        }
    }

    /**
     * Maps positions 0 to 11 onto thumblink1 to thumblink12. A null album or any other position
     * gives null.
     */
    private String getThumbLink(int position) {
        if (albumData == null) {
            return null;
        }
        String thumblink = null;
        switch (position) {
            case 0:
                thumblink = albumData.thumblink1;
                break;
            case 1:
                thumblink = albumData.thumblink2;
                break;
            case 2:
                thumblink = albumData.thumblink3;
                break;
            case 3:
                thumblink = albumData.thumblink4;
                break;
            case 4:
                thumblink = albumData.thumblink5;
                break;
            case 5:
                thumblink = albumData.thumblink6;
                break;
            case 6:
                thumblink = albumData.thumblink7;
                break;
            case 7:
                thumblink = albumData.thumblink8;
                break;
            case 8:
                thumblink = albumData.thumblink9;
                break;
            case 9:
                thumblink = albumData.thumblink10;
                break;
            case 10:
                thumblink = albumData.thumblink11;
                break;
            case 11:
                thumblink = albumData.thumblink12;
                break;
            default:
                break;
        }
        return thumblink;
    }

    @Override
    public int getItemCount() {
        return albumData.count;
    }

    public void setData(AlbumData albumData) {
        this.albumData = albumData;
        // 套图子列表的id = 套图id + 800000000
        wallpaperList = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(
                albumData.getDataid() + WallpaperListManager.ALBUM_ID_START_ID);
        // The listener holds this adapter only weakly, so the list kept by the manager does not
        // keep the adapter alive. A listener is registered on every call.
        wallpaperList.addListener(new WeakAdapterListener(AlbumItemImageAdapter.this));
        notifyDataSetChanged();
    }

    static class ImageViewHolder2 extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder2(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_iv);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder2 holder, final int position) {
        // Forces each thumbnail to the shared computed width, creating layout params if the view
        // has none. The height stays as laid out.
        if (imageWidth > 0) {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.width = imageWidth;
            holder.imageView.setLayoutParams(params);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reads the position at click time rather than the bound position, so the
                    // index reported is still right after the rows shift. The parent is passed as
                    // null.
                    itemClickListener.onItemClick(null, v, holder.getLayoutPosition(), v.getId());
                }
            }
        });
        holder.imageView.setVisibility(View.VISIBLE);
        String thumblink = getThumbLink(position);
        // Without a fixed thumbnail, the view is cleared first so a recycled row does not show a
        // stale image while the fallback list is consulted.
        if (StringUtils.isEmpty(thumblink)) {
            holder.imageView.setImageDrawable(null);
            if (wallpaperList == null) {
                wallpaperList = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(
                        albumData.getDataid() + WallpaperListManager.ALBUM_ID_START_ID);
            }
            // While the list is loading, the view stays blank. The update that follows reaches
            // updateList, which rebinds the mismatched positions.
            if (wallpaperList.isRetrieving()) {
                return;
            }
            // An empty list starts a load and returns. Later binds then take the image from the
            // list once it has been filled.
            if (wallpaperList.getListSize() == 0) {
                wallpaperList.retrieveData();
                return;
            }
            BaseData baseData = wallpaperList.getListData(position);
            if (!(baseData instanceof WallpaperData)) {
                return;
            }
            WallpaperData wallpaperData = (WallpaperData) baseData;
            thumblink = wallpaperData.thumblink;
        }
        // Loads the chosen URL with the list-wide corner radius.
        GlideImageLoader.bindImage(activity,
                thumblink, holder.imageView, CommonUtils.getListRadius());
    }

    @Override
    public ImageViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.wallpaperdd_item_alubm_item_image, parent, false);
        ImageViewHolder2 holder = new ImageViewHolder2(view);
        return holder;
    }

    /**
     * Forwards list updates only while the adapter is still reachable; once it has been collected,
     * updates are dropped.
     */
    private static class WeakAdapterListener implements IMelnodexListListener {
        WeakReference<AlbumItemImageAdapter> adapterRef;

        public WeakAdapterListener(AlbumItemImageAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onListUpdate(MelnodexList list, int msg) {
            if (adapterRef != null && adapterRef.get() != null) {
                adapterRef.get().updateList(list, msg);
            }
        }
    }
}
