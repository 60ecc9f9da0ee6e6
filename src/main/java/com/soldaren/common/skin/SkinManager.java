/*
 * Keeps one process-wide skin state: the current SkinData, a per-path cache of parsed SkinData,
 * weakly held listeners, and a weak map from each view to the handlers and resource keys bound to
 * it. Each setX method goes through applySkinResource. That method finds the handler for the
 * resource type, applies the current skin data at once if any is loaded, and can record the
 * binding. loadSKin and restoreToDefaultSkin replace curSkinData. applySkinToViews then replays
 * every recorded binding before it notifies listeners.
 */
package com.soldaren.common.skin;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.soldaren.common.skin.handler.ISkinHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 皮肤管理：传入皮肤包路径进行加载，并对托管的 View 应用皮肤资源。
 */
@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
public class SkinManager {
    public static final int SKIN_VERSION = 1;

    // Declared volatile so the double-checked locking in getInstance publishes a fully constructed
    // instance to other threads.
    private static volatile SkinManager instance;

    // Only stored and returned through setSkinPath and getSkinPath; loadSKin takes its own
    // argument and never reads this field.
    private String skinPath; // 皮肤包路径
    // Set only when the parse produced data. It goes back to null after a failed parse or
    // restoreToDefaultSkin, and loadSKin compares against it to skip a reload.
    private String loadedSkinPath;  //已经load 的皮肤包的路径

    // Stays null until a skin loads or the default is restored with a factory present; handlers
    // run only while it is non-null.
    private SkinData curSkinData; // 当前加载的皮肤代表的数据
    // Filled lazily from skinDataFactory on the first getDefaultSkinData call that finds a
    // factory; a null result is fetched again on later calls.
    private SkinData defaultSkinData = null; // 代表默认皮肤的数据

    private ISkinDataFactory skinDataFactory; // 皮肤数据工厂

    // Nothing here removes entries, so each path is parsed at most once. A failed parse is not
    // stored, so the next load of that path tries again.
    private final HashMap<String, SkinData> skinDataCache = new HashMap<>(); // 缓存皮肤信息

    // Weak references drop a listener nobody else holds; cleared entries are pruned during add,
    // remove and notify.
    private final List<WeakReference<OnSkinChangeListener>> listeners = new ArrayList<>(); // 皮肤变化回调

    // 托管的 View 及其换肤处理器和资源key，皮肤切换时重新应用
    private final WeakHashMap<View, HashMap<ISkinHandler, String>> viewHandlers = new WeakHashMap<>();

    private SkinManager() {
    }

    // The parse is skipped when this path is already cached.
    private void loadSkinFromPath(String path) {
        if (!skinDataCache.containsKey(path)) {
            SkinData skinData = SkinDataParser.parse(path);
            if (skinData != null) {
                skinDataCache.put(path, skinData);
            }
        }

        // When the parse returned null, curSkinData becomes null and applySkinToViews returns at
        // once. Views keep what was last drawn on them and listeners are not told.
        curSkinData = skinDataCache.get(path);

        loadedSkinPath = curSkinData == null ? null : path;

        applySkinToViews();
    }

    // One map per view, keyed by handler instance. Recording the same handler again for that view
    // overwrites its previous key.
    private void recordViewHandler(View view, ISkinHandler handler, String path) {
        HashMap<ISkinHandler, String> recordHandlers = viewHandlers.get(view);
        if (recordHandlers == null) {
            recordHandlers = new HashMap<>();
            viewHandlers.put(view, recordHandlers);
        }

        recordHandlers.put(handler, path);
    }

    // A binding is recorded even when no skin is loaded yet, so the first skin that loads applies
    // it. Without a handler for the type, nothing is applied or recorded.
    private void applySkinResource(View view, SkinResType resType, String path, boolean record) {
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }

        ISkinHandler skinHandler = SkinHandlerFactory.getSkinHandler(resType);
        if (skinHandler == null) {
            return;
        }

        if (curSkinData != null) {
            skinHandler.handle(view, curSkinData, path);
        }

        if (record) {
            recordViewHandler(view, skinHandler, path);
        }
    }

    // Replays every surviving binding with the new data; it does nothing, and does not notify,
    // while curSkinData is null.
    private void applySkinToViews() {
        if (curSkinData == null) {
            return;
        }

        for (Map.Entry<View, HashMap<ISkinHandler, String>> entry : viewHandlers.entrySet()) {
            View view = entry.getKey();

            if (view == null) {
                continue;
            }

            for (Map.Entry<ISkinHandler, String> entry2 : entry.getValue().entrySet()) {
                ISkinHandler handler = entry2.getKey();
                if (handler == null) {
                    continue;
                }

                handler.handle(view, curSkinData, entry2.getValue());
            }
        }

        // Runs after all handlers, so listeners observe views that are already reskinned.
        notifySkinChange();
    }

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }

        return instance;
    }

    /**
     * 设置皮肤变化的回调
     *
     * @param listener 皮肤改变的回调（由于这里采用的是弱引用，请保证在外层有对该listener的引用，否则无法处理）
     */
    public synchronized void addSkinChangeListener(@NonNull OnSkinChangeListener listener) {
        // A single pass prunes cleared references and stops at an identical listener, so the same
        // instance is never stored twice.
        for (Iterator<WeakReference<OnSkinChangeListener>> iterator = listeners.iterator();
             iterator.hasNext(); ) {
            OnSkinChangeListener l = iterator.next().get();
            if (l == null) {
                iterator.remove();
                continue;
            }

            if (l == listener) { // listener已经存在
                return;
            }
        }

        listeners.add(new WeakReference<>(listener));
    }

    /**
     * 返回当前的皮肤数据
     *
     * @return 当前的皮肤数据
     */
    public SkinData getCurSkinData() {
        return curSkinData;
    }

    /**
     * 获取默认的皮肤数据
     *
     * @return 默认的皮肤数据
     */
    public SkinData getDefaultSkinData() {
        if (defaultSkinData == null && skinDataFactory != null) {
            defaultSkinData = skinDataFactory.getDefaultSkinData();
        }

        return defaultSkinData;
    }

    /**
     * 获取换肤路径
     *
     * @return 换肤路径
     */
    public String getSkinPath() {
        return skinPath;
    }

    /**
     * 根据皮肤包路径设置皮肤
     *
     * @param path 皮肤路径地址
     */
    public void loadSKin(String path) {
        // TextUtils.equals treats two nulls as equal, so loadSKin(null) with no skin loaded ends
        // here. Reloading the same path is skipped even if the file changed.
        if (TextUtils.equals(loadedSkinPath, path)) { // 该皮肤已经加载
            return;
        }

        // A missing path or file leaves the current skin and views untouched.
        if (TextUtils.isEmpty(path) || !(new File(path).exists())) { // 路径不存在时不加载
            return;
        }

        loadSkinFromPath(path);
    }

    /**
     * 通知皮肤变化了
     */
    public synchronized void notifySkinChange() {
        // Walks backwards so remove(i) does not shift entries that are still to be visited.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            OnSkinChangeListener l = listeners.get(i).get();
            if (l == null) {
                listeners.remove(i);
                continue;
            }

            l.onSkinChange(this, curSkinData);
        }
    }

    /**
     * 移除皮肤变化的回调
     *
     * @param listener 对应的变化回调
     */
    public synchronized void removeSkinChangeListener(OnSkinChangeListener listener) {
        for (Iterator<WeakReference<OnSkinChangeListener>> iterator = listeners.iterator();
             iterator.hasNext(); ) {
            OnSkinChangeListener l = iterator.next().get();
            if (l == null) {
                iterator.remove();
                continue;
            }

            // Compares by identity and keeps scanning, so cleared references after the match are
            // pruned as well.
            if (l == listener) { // listener已经存在
                iterator.remove();
            }
        }
    }

    /**
     * 移除 View 控件的皮肤信息
     *
     * @param view 控件
     * @param key  当前view需要换肤的资源key
     */
    public void removeView(View view, String key) {
        // The key is only checked for emptiness; the view's whole binding map is dropped, not just
        // the binding for this key.
        if (view == null || TextUtils.isEmpty(key)) {
            return;
        }

        viewHandlers.remove(view);
    }

    /**
     * 恢复默认皮肤
     */
    public void restoreToDefaultSkin() {
        // Acts only when a skin package is loaded. Without a factory the default data is null, so
        // curSkinData becomes null, views are not reapplied and listeners are not notified.
        if (loadedSkinPath != null) {
            loadedSkinPath = null;
            curSkinData = getDefaultSkinData();

            applySkinToViews();
        }
    }

    // The two-argument setters always record the binding so it is reapplied on skin change; the
    // overloads below let callers apply once without recording.
    public void setDrawableColor(View view, String key) {
        applySkinResource(view, SkinResType.DRAWABLE_COLOR, key, true);
    }

    public void setHintTextColor(View view, String key) {
        applySkinResource(view, SkinResType.TEXT_COLOR_HINT, key, true);
    }

    public void setImageDrawable(View view, String key) {
        applySkinResource(view, SkinResType.IMAGE_SRC, key, true);
    }

    // A factory set after the default data has been fetched has no effect, because
    // getDefaultSkinData reuses the stored result.
    public void setSkinDataFactory(ISkinDataFactory factory) {
        skinDataFactory = factory;
    }

    public void setSkinPath(String path) {
        skinPath = path;
    }

    public void setTextViewColor(View view, String key) {
        applySkinResource(view, SkinResType.TEXT_COLOR, key, true);
    }

    public void setViewAlpha(View view, String key) {
        applySkinResource(view, SkinResType.ALPHA, key, true);
    }

    public void setViewBackgroundColor(View view, String key) {
        applySkinResource(view, SkinResType.BACKGROUND_COLOR, key, true);
    }

    public void setViewBackgroundDrawable(View view, String key) {
        applySkinResource(view, SkinResType.BACKGROUND_DRAWABLE, key, true);
    }

    public void setDrawableColor(View view, String key, boolean record) {
        applySkinResource(view, SkinResType.DRAWABLE_COLOR, key, record);
    }

    public void setHintTextColor(View view, String key, boolean record) {
        applySkinResource(view, SkinResType.TEXT_COLOR_HINT, key, record);
    }

    public void setImageDrawable(View view, String key, boolean record) {
        applySkinResource(view, SkinResType.IMAGE_SRC, key, record);
    }

    public void setTextViewColor(View view, String key, boolean record) {
        applySkinResource(view, SkinResType.TEXT_COLOR, key, record);
    }

    public void setViewAlpha(View view, String key, boolean record) {
        applySkinResource(view, SkinResType.ALPHA, key, record);
    }

    public void setViewBackgroundColor(View view, String key, boolean record) {
        applySkinResource(view, SkinResType.BACKGROUND_COLOR, key, record);
    }

    public void setViewBackgroundDrawable(View view, String key, boolean record) {
        applySkinResource(view, SkinResType.BACKGROUND_DRAWABLE, key, record);
    }

    // skinData is the new curSkinData, which after restoreToDefaultSkin is the default skin's
    // data.
    public interface OnSkinChangeListener {
        void onSkinChange(SkinManager skinManager, SkinData skinData);
    }
}
