/*
 * Shows the user's own items in a grid backed by UserListAdapter and routes taps by position: the
 * first cell opens the system image picker, the second opens the auto-change settings, and the
 * rest open WallpaperActivity. The fragment registers itself with the UserListNotifier singleton
 * in onCreateView and clears that registration in onDestroyView, and while registered it refreshes
 * the grid on each list change. An image picked in the picker comes back through onActivityResult
 * and is passed on to LocalPaperActivity as a URI string.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.UserListListener;
import com.soldaren.wallpaper.data.UserListNotifier;
import com.soldaren.wallpaper.autochange.AutoChangeSettingsActivity;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.LogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户的列表页面
 */
public class UserListFragment extends Fragment implements OnItemClickListener, UserListListener {

    static final String TAG = UserListFragment.class.getSimpleName();
    private GridView gridView;
    DisplayImageOptions displayOptions;
    private View rootView;
    private BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.log(TAG, "WallpaperListFragment onCreate");
        super.onCreate(savedInstanceState);
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel instead of the four of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onDestroyView() {
        // The listener is cleared before adapter is set to null, so a change notification arriving
        // during teardown cannot reach onUserListChanged with a null adapter.
        super.onDestroyView();

        // 取消观察者
        UserListNotifier.getInstance().setListener((UserListListener) null);
        if (null != gridView) {
            gridView.setOnItemClickListener(null);
            gridView = null;
        }

        if (null != adapter) {
            adapter = null;
        }

        unbindViews(rootView);
        rootView = null;

        System.gc();
    }

    /**
     * Walks the view tree, detaching each background drawable's callback so the drawable no longer
     * refers back to its view. AdapterView subclasses are not emptied because AdapterView rejects
     * removeAllViews with an UnsupportedOperationException.
     */
    private void unbindViews(View v) {
        Drawable d = v.getBackground();
        if(null != d) {
            d.setCallback(null);
        }

        if (!(v instanceof AdapterView)
                && (v instanceof ViewGroup)) {
            // Children are unbound before removeAllViews so the recursion still reaches them.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                unbindViews(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log(TAG, "WallpaperListFragment onCreateView");
        UserListNotifier.getInstance().setListener(this);
        rootView = inflater.inflate(R.layout.wallpaperlist_fragment, container, false);
        gridView= (GridView)rootView.findViewById(R.id.wallpaper_grid);
        adapter = new UserListAdapter(this);
        gridView.setAdapter(adapter);
        // The fragment handles both grid clicks and list-change callbacks, so it must outlive the
        // grid's use of it until onDestroyView detaches it.
        gridView.setOnItemClickListener(this);
        gridView.setVerticalSpacing(App.gridSpacing);
        gridView.setHorizontalSpacing(App.gridSpacing);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserListPage");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserListPage");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are fixed cells, so user items start at 2; for example, position 5
        // opens serialno 3.
        if (position == 0){
            MobclickAgent.onEvent(getActivity(),"EVENT_CLICK_LOCAL_PIC");
            Intent i= new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_PICK);
            // This request code is matched in onActivityResult to recognise the picker's reply.
            startActivityForResult(i,3033);
        } else if (position == 1) {
            startActivity(new Intent(getActivity(), AutoChangeSettingsActivity.class));
        } else {
            MobclickAgent.onEvent(getActivity(), "CLICKPIC_IN_LIST_MINE");
            Intent i = new Intent(getActivity(), WallpaperActivity.class);
            i.putExtra("listid", 999999999);
            i.putExtra("serialno", position - 2);
            startActivity(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3033){
            // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. A cancel is silent, and any other
            // result code shows the error toast.
            if (resultCode == -1) {
                Uri uri = data.getData();
                if (null != uri) {
                    LogUtil.log("uri", uri.toString());
                    Intent i = new Intent(this.getActivity(), LocalPaperActivity.class);
                    i.putExtra("uri", uri.toString());
                    i.putExtra("name", "\u7528\u6237\u672c\u5730\u56fe\u7247");
                    // The uploader value joins the device brand, product and model with
                    // underscores.
                    i.putExtra("uploader", Build.BRAND + "_" + Build.PRODUCT + "_" + Build.MODEL);
                    this.startActivity(i);
                } else {
                    Toast.makeText(this.getActivity(), this.getResources().getString(R.string.warn_change_pic_error), Toast.LENGTH_SHORT).show();
                }
            }else if (resultCode != 0){
                Toast.makeText(this.getActivity(), this.getResources().getString(R.string.warn_change_pic_error), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @brief 当用户列表数据改变时回调此函数
     */
    @Override
    public void onUserListChanged() {
        // Relies on adapter being set, which holds while this fragment is the registered listener
        // between onCreateView and onDestroyView.
        LogUtil.log(TAG, "notify user list changed.");
        // 通知表格更新
        adapter.notifyDataSetChanged();
    }
}
