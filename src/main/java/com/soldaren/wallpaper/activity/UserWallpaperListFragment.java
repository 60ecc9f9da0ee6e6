/*
 * Shows the user's saved wallpapers as a two-column list below a fixed first row, with the data
 * read from the DownloadManager singleton. onCreateView registers the fragment as
 * DownloadManager's change listener and builds the ListView, footer and adapter. onDestroyView
 * unregisters it and drops those views, so the adapter and footer exist only between those two
 * calls. The adapter reads its row count and each wallpaper from DownloadManager on every getView,
 * so onUserListChanged only toggles the footer and asks the list to redraw. Results for request
 * code 3033 arrive through onActivityResult, and handleResult forwards the returned URI to
 * LocalPaperActivity.
 */
package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import unnamed.AppLog;
import unnamed.AdConfig;
import unnamed.AutoChangeClickListener;
import unnamed.ClearListButtonListener;
import unnamed.DeleteButtonListener;
import unnamed.DownloadManager;
import unnamed.FirstImageLoadFailListener;
import unnamed.FirstImageLoadListener;
import unnamed.LocalPickClickListener;
import unnamed.SecondImageLoadFailListener;
import unnamed.SecondImageLoadListener;
import unnamed.ThumbClickListener;
import unnamed.UserWallpaperInfo;

/**
 * The fragment gets DownloadManager change notifications only while registered, which is from
 * onCreateView until onDestroyView.
 */
public class UserWallpaperListFragment extends Fragment implements UserFragment.UserListFragmentCallback, DownloadManager.WallpaperChangeListener {
    private static final String TAG = UserWallpaperListFragment.class.getSimpleName();

    public static final int MODE_DEFAULT = 1;

    /**
     * Created again in every onCreateView and set to null in onDestroyView, so it is null whenever
     * the fragment has no view.
     */
    private BaseAdapter adapter = null;
    private ListView listView;
    private View footerView = null;
    /**
     * Built once in onCreate and shared by every thumbnail load in both columns.
     */
    private DisplayImageOptions imageOptions;

    private View rootView;

    /**
     * Gives other classes the private adapter; it returns null once onDestroyView has cleared the
     * field.
     */
    public static BaseAdapter getAdapter(UserWallpaperListFragment f) {
    	return f.adapter;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	AppLog.log(TAG, "WallpaperListFragment onCreate");
		super.onCreate(savedInstanceState);

		// Thumbnails are cached on disk only, not in memory, and decoded as RGB_565, which takes 2
		// bytes per pixel instead of the 4 used by ARGB_8888; considerExifParams lets the loader
		// apply each image's EXIF orientation.
		imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
            .build();
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with setChangeListener(this) in onCreateView, so change notifications stop
        // reaching a fragment whose footer and adapter are about to be set to null.
        DownloadManager.getInstance().setChangeListener((DownloadManager.WallpaperChangeListener)null);
        if (footerView != null) {
            footerView = null;
        }
        if (listView != null) {
            listView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        // Must run before rootView is cleared, because the walk starts from rootView.
        releaseViews(rootView);
        rootView = null;
        System.gc();
    }

    /**
     * Walks the tree, detaching each background drawable's callback and emptying each ViewGroup,
     * so drawables no longer refer to views of the destroyed hierarchy. AdapterView subclasses
     * such as the ListView only have their background released; their children are neither walked
     * nor removed, because AdapterView.removeAllViews throws UnsupportedOperationException.
     */
    private void releaseViews(View v) {
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        if (v instanceof ViewGroup) {
            if (!(v instanceof AdapterView)) {
                // Children are released before removeAllViews, because getChildCount returns 0
                // after it.
                for (int i = 0; i < ((ViewGroup)v).getChildCount(); ++i) {
                    releaseViews(((ViewGroup)v).getChildAt(i));
                }
                ((ViewGroup)v).removeAllViews();
            }

        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.log(TAG, "WallpaperListFragment onCreateView");
		// This registration pairs with the null registration in onDestroyView.
		DownloadManager.getInstance().setChangeListener(this);

        rootView = inflater.inflate(R.layout.wallpaperdd_wallpaper_grid_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.wallpaper_userlistview);
        adapter = new UserWallpaperGridAdapter();
        listView.setDividerHeight(App.dividerHeight);

        // Inflated with no parent and added before setAdapter, because on older platforms ListView
        // accepts footers only before an adapter is set.
        footerView = inflater.inflate(R.layout.wallpaperdd_user_img_list_footerview, null);
        listView.addFooterView(footerView);
        Button clearListButton = (Button)footerView.findViewById(R.id.clear_user_list_button);
        // The footer with the clear button is hidden when DownloadManager holds zero or one
        // wallpaper; a count of 1 gives GONE and a count of 2 gives VISIBLE.
        if (DownloadManager.getInstance().getCount() <= 1) {
        	footerView.setVisibility(View.GONE);
        }
        else {
        	footerView.setVisibility(View.VISIBLE);
        }
        clearListButton.setOnClickListener(new ClearListButtonListener(this));

        listView.setAdapter(adapter);

        return rootView;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end use the same page name, paired across onResume and onPause for
        // the analytics session.
        MobclickAgent.onPageStart("UserWallpaperListPage");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserWallpaperListPage");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleResult runs before the superclass call, so the fragment handles each result first.
        handleResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override 
    public void onUserListChanged() {
    	AppLog.log(TAG, "notify user list changed.");
    	// Uses the same threshold as onCreateView, where more than one wallpaper shows the footer,
    	// but here the hidden state is INVISIBLE, which keeps the footer's space in the list,
    	// while onCreateView uses GONE.
    	if (DownloadManager.getInstance().getCount() > 1) {
    		footerView.setVisibility(View.VISIBLE);
    	}
    	else {
    		footerView.setVisibility(View.INVISIBLE);
    	}
        // The adapter pulls counts and items from DownloadManager on each call, so a notification
        // is enough to redraw the rows.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3033 is handled; results for every other request code are ignored.
        if (requestCode == 3033) {
            if( resultCode == Activity.RESULT_OK ) {
                // A success result with no URI shows the same failure toast as a failed result.
                Uri pickImageUri = data.getData();
                if (pickImageUri != null) {
                    AppLog.log("uri", pickImageUri.toString());
                    Intent intent_to_local = new Intent(getActivity(), LocalPaperActivity.class);
                    // The URI is passed as a string extra under "uri", the name is a fixed label,
                    // and uploader joins the device brand, product and model with underscores, as
                    // in "brand_product_model".
                    intent_to_local.putExtra("uri", pickImageUri.toString());
                    intent_to_local.putExtra("name", "用户本地图片");
                    intent_to_local.putExtra("uploader", Build.BRAND + "_" + Build.PRODUCT + "_" + Build.MODEL);
                    startActivity(intent_to_local);
                } else {
                    Toast.makeText(getActivity(),  getResources().getString(R.string.toast_fail_load_local_pic), Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {

            } else {
                // A cancelled result is ignored without a message; any result code other than OK
                // or CANCELED shows the failure toast.
                Toast.makeText(getActivity(),  getResources().getString(R.string.toast_fail_load_local_pic), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lays out wallpapers two per row beneath one fixed action row. Row 0 holds the local-picture
     * tile and the auto-change tile; each row p of 1 or more holds DownloadManager item (p-1)*2 on
     * the left and item (p-1)*2+1 on the right.
     */
    public class UserWallpaperGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows are count/2 rounded up, plus the fixed row. For 5 wallpapers, 5/2 = 2 and 5%2 =
            // 1, plus 1 gives 4 rows, and row 3 shows item 4 alone; with 0 wallpapers only the
            // fixed row remains.
            int count = DownloadManager.getInstance().getCount();
            return ((count/2) + (count%2) + 1);
        }

        @Override
        public Object getItem(int position) {
            // Item and id are just the position, because getView fills each row from
            // DownloadManager directly rather than through getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View child_view = convertView;

            //static values
            int icon_container_width = App.thumbWidth;
            // Tile sizes come from App's static fields, so every tile in every row gets the same
            // width, height and title height.
            int icon_container_height = App.thumbHeight;
            int title_height = App.titleHeight;

            // Both kinds of row share one view type, so each row root is tagged with its kind, and
            // a recycled view of the other kind is thrown away and rebuilt.
            if (position == 0) {
                String view_tag = "localwallpaper";
                // A recycled action row needs no rebinding, because its two tiles never change.
                if (child_view != null && view_tag.equalsIgnoreCase((String)child_view.getTag())) {
                    //do nothing
                } else {
                    // Both tiles inflate the same layout and differ only in icon, texts and click
                    // listener; the left tile is pinned to the parent's left edge and the right
                    // tile to its right edge.
                    RelativeLayout listItemView = new RelativeLayout(getActivity());
                    child_view = listItemView;

                    View viewLeft = LayoutInflater.from(getActivity()).inflate(
                            R.layout.wallpaperdd_local_wallpaper_icon, null, false);
                    View viewRight = LayoutInflater.from(getActivity()).inflate(
                            R.layout.wallpaperdd_local_wallpaper_icon, null, false);

                    listItemView.setTag(view_tag);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    listItemView.addView(viewLeft, lp);

                    //update wallpaper icon box
                    RelativeLayout iconContainer = (RelativeLayout) viewLeft
                            .findViewById(R.id.user_wallpaper_icon_container);
                    RelativeLayout.LayoutParams lp_container = new RelativeLayout.LayoutParams(
                            icon_container_width,
                            icon_container_height);
                    iconContainer.setLayoutParams(lp_container);

                    //update icons, image, text
                    ImageView wallicon = (ImageView) viewLeft.findViewById(R.id.user_wallpaper_icon_image);
                    wallicon.setImageDrawable(getActivity().getResources().getDrawable(
                            R.drawable.wallpaperdd_local_wallpaper_button));

                    TextView icon_nums = (TextView) viewLeft.findViewById(R.id.user_wallpaper_icon_text);
                    icon_nums.setText("本地图片");

                    //update title text
                    LinearLayout textContainer = (LinearLayout) viewLeft.findViewById(R.id.user_wallpaper_text_info_container);
                    RelativeLayout.LayoutParams lp_textContainer = new RelativeLayout.LayoutParams(icon_container_width, title_height);
                    // Places the title block directly below the icon container inside each tile.
                    lp_textContainer.addRule(RelativeLayout.BELOW, R.id.user_wallpaper_icon_container);
                    textContainer.setLayoutParams(lp_textContainer);

                    TextView tv = (TextView) viewLeft.findViewById(R.id.user_wallpaper_title_text);
                    tv.setText("选择本地图片");
                    //在这里设置列表中本地图片按键的监听函数
                    viewLeft.setOnClickListener(new LocalPickClickListener(this));

                    //set auto change
                    lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    listItemView.addView(viewRight, lp);

                    //update wallpaper icon box
                    iconContainer = (RelativeLayout) viewRight
                            .findViewById(R.id.user_wallpaper_icon_container);
                    lp_container = new RelativeLayout.LayoutParams(
                            icon_container_width,
                            icon_container_height);
                    iconContainer.setLayoutParams(lp_container);

                    //update icons, image, text
                    wallicon = (ImageView) viewRight.findViewById(R.id.user_wallpaper_icon_image);
                    wallicon.setImageDrawable(getActivity().getResources().getDrawable(
                            R.drawable.wallpaperdd_user_img_icon_autochange));

                    icon_nums = (TextView) viewRight.findViewById(R.id.user_wallpaper_icon_text);
                    icon_nums.setText("自动换壁纸");

                    //update title text
                    textContainer = (LinearLayout) viewRight.findViewById(R.id.user_wallpaper_text_info_container);
                    lp_textContainer = new RelativeLayout.LayoutParams(icon_container_width, title_height);
                    lp_textContainer.addRule(RelativeLayout.BELOW, R.id.user_wallpaper_icon_container);
                    textContainer.setLayoutParams(lp_textContainer);

                    tv = (TextView) viewRight.findViewById(R.id.user_wallpaper_title_text);
                    tv.setText("自动更换壁纸");
                    //在这里设置列表中自动换的按键监听函数
                    viewRight.setOnClickListener(new AutoChangeClickListener(this));
                }
            } else {

                String view_tag = "userwallpaper";
                View viewLeft = null;
                View viewRight = null;
                // A recycled wallpaper row keeps its two tiles at child indices 0 and 1, which the
                // explicit indices passed to addView below ensure.
                if (child_view != null && view_tag.equalsIgnoreCase((String)child_view.getTag())) {
                    viewLeft = ((RelativeLayout) child_view).getChildAt(0);
                    viewRight = ((RelativeLayout) child_view).getChildAt(1);
                } else {
                    RelativeLayout listItemView = new RelativeLayout(getActivity());
                    child_view = listItemView;

                    viewLeft = LayoutInflater.from(getActivity()).inflate(
                            R.layout.wallpaperdd_user_img_thumb, null, false);
                    viewRight = LayoutInflater.from(getActivity()).inflate(
                            R.layout.wallpaperdd_user_img_thumb, null, false);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    listItemView.addView(viewLeft, 0, lp);
                    lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    listItemView.addView(viewRight, 1, lp);

                    listItemView.setTag(view_tag);
                }

                //update left view
                UserWallpaperInfo wallpaper, wallpaper1;
                String leftUrl, rightUrl;
                // Row p maps to items (p-1)*2 and (p-1)*2+1; for row 3 these are items 4 and 5.
                wallpaper = DownloadManager.getInstance().getWallpaper((position-1)*2);
                wallpaper1 = DownloadManager.getInstance().getWallpaper((position-1)*2+1);
                if (wallpaper == null) {
                    // A missing item gets the key string "null", so an empty slot also compares
                    // equal on the next rebind.
                    leftUrl = "null";
                } else {
                    leftUrl = String.valueOf(wallpaper.id);
                }
                if (wallpaper1 == null) {
                    rightUrl = "null";
                } else {
                    rightUrl = String.valueOf(wallpaper1.id);
                }

                // Each tile's tag holds the id string it last showed; when both tags match the
                // current items, the row is left unchanged, so image loads don't restart on every
                // scroll pass.
                if (viewLeft.getTag() != null && viewRight.getTag() != null &&
                        leftUrl.equalsIgnoreCase((String)viewLeft.getTag()) &&
                        rightUrl.equalsIgnoreCase((String)viewRight.getTag())) {
                    //do nothing

                } else {
                    // Tags are set before binding so the next getView for this row can tell
                    // whether the pair is unchanged.
                    viewLeft.setTag(leftUrl);
                    viewRight.setTag(rightUrl);

                    //update wallpaper icon box
                    RoundedImageView thumb_view = (RoundedImageView) viewLeft.findViewById(R.id.user_image_thumb);
                    RelativeLayout textQualityContainer = (RelativeLayout) viewLeft
                            .findViewById(R.id.user_image_text_info_container);
                    TextView clarityAndSize = (TextView) viewLeft.findViewById(R.id.user_image_title);
                    ImageButton deleteview = (ImageButton) viewLeft.findViewById(R.id.user_image_delete_button);

                    RelativeLayout iconContainer = (RelativeLayout) viewLeft
                            .findViewById(R.id.user_image_container);
                    RelativeLayout.LayoutParams lp_container = new RelativeLayout.LayoutParams(
                            icon_container_width,
                            icon_container_height);
                    iconContainer.setLayoutParams(lp_container);

                    // The default thumbnail from the App instance is shown first, so a recycled
                    // tile doesn't keep showing the previous wallpaper while the new image loads.
                    thumb_view.setImageDrawable(((App)AdConfig.getApp()).defaultThumb);
                    thumb_view.setCornerRadius(0);
                    thumb_view.setBorderWidth(0);
                    thumb_view.setBorderColor(Color.DKGRAY);
                    thumb_view.setRoundBackground(false);
                    thumb_view.setBackgroundResource(R.drawable.background);
                    //图片上面背景色

                    RelativeLayout.LayoutParams lp_textContainer = new RelativeLayout.LayoutParams(icon_container_width, title_height);
                    lp_textContainer.addRule(RelativeLayout.BELOW, R.id.user_image_container);
                    textQualityContainer.setLayoutParams(lp_textContainer);

                    ImageView wallpaper_tick_view = (ImageView) viewLeft.findViewById(R.id.user_wallpaper_tick);

                    clarityAndSize.setText(wallpaper.title);
                    // The thumbnail carries the flat item index and the delete button carries the
                    // UserWallpaperInfo itself, so the two shared listeners can tell which
                    // wallpaper was tapped.
                    thumb_view.setTag(Integer.valueOf((position-1)*2));
                    thumb_view.setOnClickListener(thumbClickListener);

                    deleteview.setTag(wallpaper);
                    deleteview.setOnClickListener(deleteClickListener);
                    AppLog.log(TAG, "position = " + position);
                    AppLog.log(TAG, "url = " + wallpaper.url);
                    AppLog.log(TAG, "localPath = " + wallpaper.localPath);
                    if (wallpaper.id == DownloadManager.getInstance().getCurrentId()) {
                        wallpaper_tick_view.setVisibility(View.INVISIBLE);
                    } else {
                        wallpaper_tick_view.setVisibility(View.INVISIBLE);
                    }

                    String url = null;
                    if (wallpaper.localPath == null || wallpaper.localPath.length() == 0) {
                        url = wallpaper.url;
                    } else {
                        File file = new File(wallpaper.localPath);
                        if (file.exists()) {
                            url = "file://" + wallpaper.localPath;
                        } else {
                            url = wallpaper.url;
                        }
                    }

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // The load uses the shared options and the first-slot listener pair, each
                    // built with the adapter.
                    imageLoader.displayImage(url, thumb_view,
                            imageOptions,
                            new FirstImageLoadListener(this),
                            new FirstImageLoadFailListener(this));

                    //update right view

                    RoundedImageView thumb_view1 = (RoundedImageView) viewRight.findViewById(R.id.user_image_thumb);
                    RelativeLayout textQualityContainer1 = (RelativeLayout) viewRight
                            .findViewById(R.id.user_image_text_info_container);
                    TextView clarityAndSize1 = (TextView) viewRight.findViewById(R.id.user_image_title);
                    ImageButton deleteview1 = (ImageButton) viewRight.findViewById(R.id.user_image_delete_button);

                    iconContainer = (RelativeLayout) viewRight
                            .findViewById(R.id.user_image_container);
                    lp_container = new RelativeLayout.LayoutParams(
                            icon_container_width,
                            icon_container_height);
                    iconContainer.setLayoutParams(lp_container);

                    thumb_view1.setImageDrawable(((App)AdConfig.getApp()).defaultThumb);
                    // Visibility is reset here and on the delete button because a recycled tile
                    // may have been hidden by the empty-slot branch below.
                    thumb_view1.setVisibility(View.VISIBLE);
                    thumb_view1.setCornerRadius(0);
                    thumb_view1.setBorderWidth(0);
                    thumb_view1.setBorderColor(Color.DKGRAY);
                    thumb_view1.setRoundBackground(false);
                    thumb_view1.setBackgroundResource(R.drawable.background);
                    //图片上面背景色

                    lp_textContainer = new RelativeLayout.LayoutParams(icon_container_width, title_height);
                    lp_textContainer.addRule(RelativeLayout.BELOW, R.id.user_image_container);
                    textQualityContainer1.setLayoutParams(lp_textContainer);

                    ImageView wallpaper_tick_view1 = (ImageView) viewRight.findViewById(R.id.user_wallpaper_tick);

                    // The right slot is empty on the last row when the count is odd; with 5 items,
                    // row 3 asks for item 5, which does not exist.
                    if (wallpaper1 != null) {
                        clarityAndSize1.setText(wallpaper1.title);
                        thumb_view1.setTag(Integer.valueOf((position-1)*2+1));
                        thumb_view1.setOnClickListener(thumbClickListener);

                        deleteview1.setVisibility(View.VISIBLE);
                        deleteview1.setTag(wallpaper1);
                        deleteview1.setOnClickListener(deleteClickListener);
                        AppLog.log(TAG, "position = " + position);
                        AppLog.log(TAG, "url = " + wallpaper1.url);
                        AppLog.log(TAG, "localPath = " + wallpaper1.localPath);
                        if (wallpaper1.id == DownloadManager.getInstance().getCurrentId()) {
                            wallpaper_tick_view1.setVisibility(View.INVISIBLE);
                        } else {
                            wallpaper_tick_view1.setVisibility(View.INVISIBLE);
                        }

                        url = null;
                        if (wallpaper1.localPath == null || wallpaper1.localPath.length() == 0) {
                            url = wallpaper1.url;
                        } else {
                            File file = new File(wallpaper1.localPath);
                            if (file.exists()) {
                                url = "file://" + wallpaper1.localPath;
                            } else {
                                url = wallpaper1.url;
                            }
                        }
                        ImageLoader imageLoader1 = ImageLoader.getInstance();
                        // Follows the same source rules as the left tile, with the second-slot
                        // listener pair.
                        imageLoader1.displayImage(url, thumb_view1,
                                imageOptions,
                                new SecondImageLoadListener(this),
                                new SecondImageLoadFailListener(this));
                    } else { //if no object in right position, set as background
                        // The empty tile is cleared and hidden rather than removed, which keeps
                        // the row's layout and both child indices in place for reuse.
                        clarityAndSize1.setText("");
                        thumb_view1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.background));
                        thumb_view1.setVisibility(View.INVISIBLE);
                        deleteview1.setVisibility(View.GONE);
                    }
                }
            }

            return child_view;
        }
    }

    /**
     * One delete listener and one thumbnail listener are shared by every row; both are created
     * with the fragment when its fields are initialized.
     */
    private View.OnClickListener deleteClickListener = new DeleteButtonListener(this);

    private View.OnClickListener thumbClickListener = new ThumbClickListener(this);
}
