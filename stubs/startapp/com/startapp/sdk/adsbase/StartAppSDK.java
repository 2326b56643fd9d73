/*
 * Stand-in for the StartApp ad SDK, which no registry serves: only the members that the app
 * calls. No ad service is reached; init keeps nothing.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK
{
    public static void init(Context context, String appId, boolean returnAds)
    {
    }
}
