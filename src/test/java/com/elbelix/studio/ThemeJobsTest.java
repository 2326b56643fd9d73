/*
 * Checks each job the app offers through a real ThemeActivity, on top of AppTestBase, which starts
 * the loopback theme server and pauses the Choreographer so animations advance only as run moves
 * the main looper's clock. A test either calls launch, which runs the looper for only 20 ms so the
 * theme list has not arrived yet, or launchLoaded, which waits until the drag view is visible.
 * install makes a package visible to the app through the shadow package manager before launch.
 * nextStarted reads the intents the activity asked to start.
 */
package com.elbelix.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.elbelix.studio.extra.ThemeApiCall;
import com.elbelix.studio.extra.ThemeApiCall.ThemePojo;
import com.elbelix.studio.ui.LandingView;
import com.elbelix.studio.ui.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test for each job of the app, through the real ThemeActivity. */
public class ThemeJobsTest extends AppTestBase
{
    /**
     * Package name the loaded theme list names as the launcher; ThemeRulesTest shares it, and
     * tests expect ThemeApiCall._PACKAGENAME to hold it after a load even when it is not
     * installed.
     */
    static final String LAUNCHER = "com.example.launcher";

    static void install(String packageName)
    {
        // Only the package name is set; that is all a lookup by name needs to find the package.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Precondition: the image holds a BitmapDrawable, otherwise the cast throws; callers first
     * wait with runUntil until the drawable is non-null.
     */
    static Bitmap bitmapOf(ImageView image)
    {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Each call takes the next intent off the shadow activity's queue, so two calls return two
     * different starts, and null once none is left.
     */
    Intent nextStarted()
    {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsLandingScreenThenMainContent()
    {
        launch(null);
        ViewGroup content = view(android.R.id.content);
        // The landing view is expected as the second child of the content frame, laid over the
        // main content at index 0.
        LandingView landing = (LandingView) content.getChildAt(1);

        // Two seconds of looper time lands midway through the landing animation, so the fade-in
        // can be caught between 0 and 1.
        run(2_000);
        // The main content is fading in under the landing screen.
        float alpha = view(R.id.root_content).getAlpha();
        assertTrue(alpha > 0f && alpha < 1f);
        // The white band has grown to the full height and the logo has slid in.
        assertEquals(landing.findViewById(R.id.pink).getHeight(), landing.findViewById(R.id.white).getHeight());
        assertTrue(((FrameLayout.LayoutParams) landing.findViewById(R.id.landing_logo).getLayoutParams()).leftMargin > 0);

        // Two more seconds finish it: the landing view has removed itself, leaving only the main
        // content, fully opaque.
        run(2_000);
        assertEquals(1, content.getChildCount());
        assertEquals(1f, view(R.id.root_content).getAlpha(), 0f);
    }

    @Test
    public void previewShowsScreenshotsOverBlurredBackdrop() throws Exception
    {
        launch(null);
        ViewPager pager = view(R.id.screen_pager);
        // The pager already has its three pages right after launch, before any theme list has
        // loaded.
        assertEquals(3, pager.getAdapter().getCount());

        ImageView backdrop = view(R.id.blur_image);
        // runUntil polls in 100 ms steps with real sleeps between them, giving the blur work time
        // to finish off the looper.
        runUntil(() -> backdrop.getDrawable() != null);
        Bitmap blurred = bitmapOf(backdrop);
        // screen1.png, scaled to 0.4 and blurred: a plain colour stays that colour.
        assertEquals(108, blurred.getWidth());
        // The sampled point sits in the middle of the 108 pixel wide backdrop.
        assertEquals(0xFFE53935, blurred.getPixel(54, 96));
    }

    @Test
    public void tapOnScreenshotGrowsAndShrinksFullView()
    {
        launch(null);
        ViewPager pager = view(R.id.screen_pager);
        ViewPager full = view(R.id.screen_pager_full);
        pager.getChildAt(0).performClick();
        // 300 ms covers the grow animation before visibility is checked.
        run(300);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.frame_over).getVisibility());

        full.setCurrentItem(2);
        // Turning the full view's page moves the small pager to the same page.
        assertEquals(2, pager.getCurrentItem());
        // Five seconds spans two auto-scroll steps of 2.5 s, yet the full view must still show
        // page 2.
        run(5_000);
        assertEquals(2, full.getCurrentItem());

        // A tap in the full view shrinks it again and brings frame_over back.
        full.getChildAt(0).performClick();
        run(300);
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.frame_over).getVisibility());
    }

    @Test
    public void otherThemesFillGridReversedWithoutInstalledOne() throws Exception
    {
        // Installing one theme from the list makes it drop out: four themes are served, three are
        // expected, in reversed order.
        install("com.example.theme.forest");
        launchLoaded();
        GridView grid = view(R.id.gv_more_themes);
        assertEquals(3, grid.getCount());
        String[] titles = {"Night", "Sunset", "Ocean"};
        for (int i = 0; i < titles.length; i++)
        {
            assertEquals(titles[i], ((ThemePojo) grid.getItemAtPosition(i)).name);
        }
        assertEquals(LAUNCHER, ThemeApiCall._PACKAGENAME);
        // Without the launcher installed the apply button carries the ads label; compare the plain
        // label once it is installed.
        assertEquals(activity.getString(R.string.btn_apply_ads), ((Button) view(R.id.btn_apply)).getText().toString());
        assertTrue(view(R.id.dragview).isEnabled());

        // Waits until the first grid cell exists and its thumbnail has loaded; that cell shows
        // position 0, the Night theme.
        runUntil(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0).findViewById(R.id.image_theme_thumb)).getDrawable() != null);
        assertEquals(0xFF283593, bitmapOf(grid.getChildAt(0).findViewById(R.id.image_theme_thumb)).getPixel(10, 10));
    }

    @Test
    public void handleTapOrDragSlidesPanel() throws Exception
    {
        launchLoaded();
        SlidingUpPanelLayout panel = view(R.id.slidingpanel);
        View handle = view(R.id.dragview);
        // A tap on the handle toggles the panel; 400 ms outlasts the panel's 300 ms slide.
        handle.performClick();
        run(400);
        assertTrue(panel.isExpanded());
        assertEquals(1f, view(R.id.theme_content).getAlpha(), 0f);
        assertEquals(0f, view(R.id.im_arrow).getRotation(), 0f);
        assertEquals(0x3fffffff, ((ColorDrawable) view(R.id.topbar).getBackground()).getColor());

        // A second tap collapses the panel and fades the theme content out fully.
        handle.performClick();
        run(400);
        assertFalse(panel.isExpanded());
        assertEquals(0f, view(R.id.theme_content).getAlpha(), 0f);

        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // Aims at the handle's vertical middle in window coordinates; x stays fixed at 100.
        float y = at[1] + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // DOWN at y, MOVEs to y-100 and y-200, then UP at y-200, since the index is clamped to the
        // last point; the 100 px step passes the touch slop, so the first MOVE already starts a
        // drag.
        float[] path = {y, y - 100, y - 200};
        for (int i = 0; i <= path.length; i++)
        {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            panel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, 100, path[Math.min(i, path.length - 1)], 0));
        }
        // Mid-drag, before the UP settles anything, the content has started to fade in.
        assertTrue(view(R.id.theme_content).getAlpha() > 0f);
        // The UP lies above the DOWN, so the panel settles open; 400 ms lets that slide finish.
        run(400);
        assertTrue(panel.isExpanded());
        assertEquals(1f, view(R.id.theme_content).getAlpha(), 0f);
    }

    @Test
    public void tapOnThemeOpensItsStorePage() throws Exception
    {
        launchLoaded();
        GridView grid = view(R.id.gv_more_themes);
        // Position 0 is Night, so the store link names its package.
        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.theme.night", nextStarted().getDataString());

        // Without a store app the web page opens.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        // Adds a browser for https only and turns on activity checks, so the market intent no
        // longer resolves and the web page is opened instead.
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, https);
        shadowOf(activity.getApplication()).checkActivities(true);
        grid.performItemClick(null, 1, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.theme.sunset", nextStarted().getDataString());
    }

    @Test
    public void applyStartsLauncherThemeActionAndFinishes() throws Exception
    {
        // With the launcher installed the button carries the plain apply label and the apply
        // intent reaches it.
        install(LAUNCHER);
        launchLoaded();
        assertEquals(activity.getString(R.string.btn_apply), ((Button) view(R.id.btn_apply)).getText().toString());
        view(R.id.btn_apply).performClick();

        Intent apply = nextStarted();
        assertEquals("com.example.launcher.APPLY_THEME", apply.getAction());
        assertEquals(LAUNCHER, apply.getPackage());
        assertEquals(activity.getPackageName(), apply.getStringExtra("package"));
        // Apply records that it ran and when; the rate dialog rules read these same keys.
        SharedPreferences pref = activity.getSharedPreferences("_theme", 0);
        assertTrue(pref.getBoolean("applied", false));
        assertTrue(pref.getLong("_apply_time", 0) > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersTextNamingStorePage()
    {
        // Share needs no theme list, so a plain launch is enough.
        launch(null);
        view(R.id.btn_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + activity.getPackageName()));
    }

    @Test
    public void rateDialogAfterEarlierApplyOpensStorePage() throws Exception
    {
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("_theme", 0);
        // An apply six minutes ago and no rates so far meet every condition for the rate dialog on
        // the next load.
        pref.edit().putBoolean("applied", true).putLong("_apply_time", System.currentTimeMillis() - 6 * 60_000L).apply();
        launchLoaded();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rate);
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(20);
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
        // Rating counts once and clears the applied flag.
        assertEquals(1, pref.getInt("_rate_count", 0));
        assertFalse(pref.getBoolean("applied", true));
    }

    @Test
    public void backCollapsesPanelThenOpensLauncherHome() throws Exception
    {
        launchLoaded();
        SlidingUpPanelLayout panel = view(R.id.slidingpanel);
        panel.expandPane();
        run(400);
        // With the panel expanded, the first back only collapses it and keeps the activity.
        activity.onBackPressed();
        run(400);
        assertFalse(panel.isExpanded());
        assertFalse(activity.isFinishing());

        // The second back opens home in the launcher named by the list and finishes.
        activity.onBackPressed();
        Intent home = nextStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(LAUNCHER, home.getPackage());
        assertTrue(activity.isFinishing());
    }
}
