/*
 * Stand-in for the StartApp ad SDK's splash settings: only the members that the app calls, and
 * the layout of the custom screen, which the stand-in's splash shows.
 */
package com.startapp.sdk.ads.splash;

public class SplashConfig
{
    public enum Theme
    {
        USER_DEFINED
    }

    private int customScreen;

    /**
     * Ignores the theme, unlike StartApp.
     */
    public SplashConfig setTheme(Theme theme)
    {
        return this;
    }

    public SplashConfig setCustomScreen(int layout)
    {
        this.customScreen = layout;
        return this;
    }

    public int getCustomScreen()
    {
        return customScreen;
    }
}
