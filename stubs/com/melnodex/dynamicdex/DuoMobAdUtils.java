// Stand-in for the DuoMob dynamic-dex ad SDK wrapper (not served here): DuoMobAdUtils.Ins.GdtIns hands out GDT banner, splash and native ad objects whose requests never fill; each load reports onNoAD on the main thread.
package com.melnodex.dynamicdex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnodex.mobads.gdt.IGdtAdError;
import com.melnodex.mobads.gdt.banner2.IGdtUnifiedBannerADListener;
import com.melnodex.mobads.gdt.banner2.IGdtUnifiedBannerView;
import com.melnodex.mobads.gdt.nativ.IGdtNativeADUnifiedListener;
import com.melnodex.mobads.gdt.nativ.IGdtNativeUnifiedAD;
import com.melnodex.mobads.gdt.splash.IGdtSplashAd;
import com.melnodex.mobads.gdt.splash.IGdtSplashAdListener;

public enum DuoMobAdUtils {
    Ins;

    public final Gdt GdtIns = new Gdt();

    /** Code for "no ad to show": the only outcome of a request here. */
    private static final int NO_AD = 5004;

    private static final IGdtAdError NO_AD_ERROR = new IGdtAdError() {
        @Override
        public int getErrorCode() {
            return NO_AD;
        }

        @Override
        public String getErrorMsg() {
            return "no ad";
        }
    };

    private static void postMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static final class Gdt {
        private Gdt() {
        }

        /** The view is an empty frame that stays empty: loadAD reports onNoAD (not after destroy). */
        public IGdtUnifiedBannerView getUnifiedBannerView(Activity activity, String appId, String posId,
                                                          final IGdtUnifiedBannerADListener listener) {
            final FrameLayout view = new FrameLayout(activity);
            return new IGdtUnifiedBannerView() {
                private boolean destroyed;

                @Override
                public void loadAD() {
                    postMain(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed && listener != null) {
                                listener.onNoAD(NO_AD_ERROR);
                            }
                        }
                    });
                }

                @Override
                public View getView() {
                    return view;
                }

                @Override
                public void destroy() {
                    destroyed = true;
                }
            };
        }

        public IGdtSplashAd getSplashAd(Activity activity, String appId, String posId,
                                        final IGdtSplashAdListener listener, int fetchDelay) {
            return new IGdtSplashAd() {
                @Override
                public void fetchAndShowIn(ViewGroup container) {
                    postMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNoAD(NO_AD_ERROR);
                            }
                        }
                    });
                }
            };
        }

        public IGdtNativeUnifiedAD getNativeUnifiedAD(Context context, String appId, String posId,
                                                      final IGdtNativeADUnifiedListener listener) {
            return new IGdtNativeUnifiedAD() {
                @Override
                public void loadData(int count) {
                    postMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNoAD(NO_AD_ERROR);
                            }
                        }
                    });
                }
            };
        }
    }
}
