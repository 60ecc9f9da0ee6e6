/*
 * Wallpaper service whose engines each pick an image or video delegate from the saved media type
 * and forward lifecycle callbacks to it. The service tracks every live engine in a list and also
 * keeps one current engine, which onStartCommand redraws; with no engine it stops itself. Each
 * engine registers a receiver for the params broadcast on creation. On destroy it unregisters that
 * receiver, destroys its delegate and auto-change service, and stops the service. A visibility
 * change makes a visible engine current and sends a broadcast to a named receiver.
 */
package com.soldaren.wallpaper.video.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.autochange.AutoChangeWallpaperService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LiveWallpaperService extends WallpaperService {

    public static final String TAG = LiveWallpaperService.class.getSimpleName();

    /**
     * Holds the most recently created or shown engine. When that engine is destroyed it falls
     * back to the newest engine still alive. Preview and real engines both come through
     * onCreateEngine.
     */
    private WallpaperEngine engine;
    /**
     * Engines created and not yet destroyed, in creation order, so the newest survivor is the last
     * element.
     */
    private final List<WallpaperEngine> engines = new ArrayList<>();

    @Override
    public Engine onCreateEngine() {
        // The newest engine becomes current at once, before its onCreate has chosen a delegate.
        engine = new WallpaperEngine();
        engines.add(engine);
        return engine;
    }


    @Override
    public void onDestroy() {
        DDLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DDLog.d(TAG, "onStartCommand");
        // A start command redraws the current engine; with none the service stops, and the
        // superclass supplies the return value.
        if (engine != null) {
            engine.refreshWallpaper();
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //壁纸引擎
    class WallpaperEngine extends Engine {

        public int mediaType;
        // 是否开启音频
        public boolean voiceEnabled;
        // 是否保留视频原有宽高比例
        public boolean keepVideoRatio;

        /**
         * Delegate created in onCreate and nulled in onDestroy; each forwarding method checks it
         * for null. It shadows the service's field, which is reached as
         * LiveWallpaperService.this.engine.
         */
        private ILiveWallpaperEngine engine;

        private AutoChangeWallpaperService autoChangeService;
        private LiveWallpaperMessageReceiver messageReceiver;
        public String wallpaperPath;
        public String name;

        public void setVoiceEnabled(boolean voiceEnabled) {
            this.voiceEnabled = voiceEnabled;
        }

        public void applyVoiceState() {
            if (engine != null) {
                engine.changeVoiceState();
            }
        }

        public void setKeepVideoRatio(boolean ratio) {
            this.keepVideoRatio = ratio;
        }

        public void refreshWallpaper() {
            if (engine != null) {
                engine.changeLiveWallpaper(getSurfaceHolder());
            }
        }

        public void applyVideoRatio() {
            if (engine != null) {
                engine.changeVideoRatio();
            }
        }

        public void saveParams() {
            LiveWallpaperModule.writeSimpleLiveWallpaperParams();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            DDLog.d(TAG, "VideoEngine#onCreate");
            // 注册广播
            try {
                // The receiver holds this engine and is unregistered in onDestroy; a registration
                // failure is only printed, and the engine goes on without broadcasts.
                messageReceiver = new LiveWallpaperMessageReceiver(this);
                IntentFilter filter = new IntentFilter("com.soldaren.action.LIVEWALLPAPERPARAMS");
                LiveWallpaperService.this.registerReceiver(messageReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            autoChangeService = new AutoChangeWallpaperService();
            mediaType = LiveWallpaperModule.readSimpleLiveWallpaperParams().getInt("key_params_media_type");
            // Only the video constant selects the video delegate; every other stored value, a
            // missing one included, gives the image delegate.
            if (mediaType == LiveWallpaperModule.MEDIA_TYPE_VIDEO) {
                engine = new VideoWallpaperEngineImpl();
            } else {
                engine = new ImageWallpaperEngineImpl();
            }
            // The delegate gets this engine as well as the holder, so it can later reach isPreview
            // and getSurfaceHolder.
            engine.onCreate(surfaceHolder, this);

        }

        @Override
        public void onDestroy() {
            DDLog.d(TAG, "VideoEngine#onDestroy");
            // Worked case: engines [A, B, C] with C current. Destroying C leaves [A, B] and makes
            // B current; destroying A instead leaves C current; destroying the last engine sets it
            // to null.
            engines.remove(this);
            if (LiveWallpaperService.this.engine == this) {
                LiveWallpaperService.this.engine = engines.isEmpty() ? null : engines.get(engines.size() - 1);
            }
            if (engine != null) {
                engine.onDestroy();
                engine = null;
            }
            try {
                if(messageReceiver != null) {
                    LiveWallpaperService.this.unregisterReceiver(messageReceiver);
                    messageReceiver = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (autoChangeService != null) {
                autoChangeService.onDestroy();
                autoChangeService = null;
            }
            // Asks the service to stop on every engine destroy, even while other engines remain in
            // the list.
            LiveWallpaperService.this.stopSelf();
            super.onDestroy();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            DDLog.d(TAG, "VideoEngine#onSurfaceCreated ");
            // The delegate handles the new surface first, then refreshWallpaper asks it to draw
            // again through getSurfaceHolder(); for the image delegate this draws twice.
            if (engine != null) {
                engine.onSurfaceCreated(holder);
            }
            refreshWallpaper();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            DDLog.d(TAG, "VideoEngine#onSurfaceDestroyed ");
            if (engine != null) {
                engine.onSurfaceDestroyed(holder);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            UmengEvent.logLiveWallpaperServiceVisibility(visible);
            DDLog.d(TAG, "VideoEngine#onVisibilityChanged visible = " + visible);
            // A visible engine becomes the one onStartCommand refreshes; hiding leaves the current
            // engine unchanged.
            if (visible) {
                LiveWallpaperService.this.engine = this;
            }
            if (engine != null) {
                engine.onVisibilityChanged(visible);
            }
            try {
                // Explicit broadcast to a receiver class named by string in this package; any
                // failure is printed and ignored.
                Intent intent = new Intent();
                intent.setAction("com.soldaren.wallpaper.action.wallpaper.service.visible");
                intent.setClassName(getPackageName(), "com.soldaren.callshow.CallShowWakeReceiver");
                getApplicationContext().sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * 修改Engine属性，保证壁纸始终是FixedSize的
         *
         * @param fixedWidth
         * @param fixedHeight
         */
        public void setFixedSize2(int fixedWidth, int fixedHeight) {
            try {
                // Walks up from the runtime class to WallpaperService.Engine, where the private
                // fields are declared; if the walk reaches Object or null instead, the field
                // lookup below throws and is logged.
                Class cl = getClass();
                while (!cl.getName().equals(Engine.class.getName())) {
                    cl = cl.getSuperclass();
                    if (cl == null || cl.getName().equals(Object.class.getName())) {
                        break;
                    }
                }

                // Turns on the engine's private fixed-size flag before the holder is given the
                // fixed size.
                Field field = cl.getDeclaredField("mFixedSizeAllowed");
                field.setAccessible(true);
                field.set(this, true);
                getSurfaceHolder().setFixedSize(fixedWidth, fixedHeight);
                Field field_mLayout = cl.getDeclaredField("mLayout");
                field_mLayout.setAccessible(true);

                // The gravity field is changed on the engine's own WindowManager.LayoutParams
                // instance, read through mLayout.
                Field mGravityField = WindowManager.LayoutParams.class.getDeclaredField("gravity");
                // 17 即 Gravity.CENTER
                mGravityField.set(field_mLayout.get(this), 17);
            } catch (Exception e) {
                DDLog.e(TAG, "setFixedSize: " + e.getMessage());
            }
        }

        /**
         * Lets code that holds only the engine stop the enclosing service.
         */
        public void stopService() {
            LiveWallpaperService.this.stopSelf();
        }
    }

}
