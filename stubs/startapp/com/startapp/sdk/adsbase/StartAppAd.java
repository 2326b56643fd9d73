/*
 * Stand-in for the StartApp ad SDK, which no registry serves: only the members that the app
 * calls. The splash shows the config's custom screen over the activity for a few seconds, then
 * takes it away; no ad is ever shown and no network is used.
 */
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.sdk.ads.splash.SplashConfig;

public class StartAppAd
{
    private static final long SPLASH_MILLIS = 3_000L;

    public static void showSplash(final Activity activity, Bundle savedInstanceState, final SplashConfig config)
    {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted so that it runs after onCreate() has set the content view, and so lies over it.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final View splash = activity.getLayoutInflater().inflate(config.getCustomScreen(), null);
                activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((ViewGroup) splash.getParent()).removeView(splash);
                    }
                }, SPLASH_MILLIS);
            }
        });
    }

    /**
     * Empty here, whereas StartApp shows an interstitial ad.
     */
    public static void showAd(Context context)
    {
    }
}
