/*
 * Covers the rules and failure paths behind the jobs: the cached theme list when the server is
 * down, cut off or offline, a failed apply, when the rate dialog may appear, how auto-scroll
 * turns, and what back does after a launch from the launcher. Several tests launch more than once
 * in one test, clearing ThemeApiCall._PACKAGENAME by hand, since AppTestBase clears it only before
 * each test. latestDialog and click drive AlertDialogs through their Robolectric shadows.
 */
package com.elbelix.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.elbelix.studio.extra.ThemeApiCall;
import com.elbelix.studio.ui.SlidingUpPanelLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.Arrays;

import themeserver.ThemeServer;

/** The rules and error paths that the jobs rest on. */
public class ThemeRulesTest extends AppTestBase
{
    /**
     * Returns the most recently shown AlertDialog, or null when none has been shown in this test.
     */
    private static AlertDialog latestDialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        // 20 ms of looper time lets the work the button posts run before the caller checks
        // anything.
        run(20);
    }

    @Test
    public void cachedListShowsWhenServerFailsOrDropsMidway() throws Exception
    {
        // The first load comes from the server and leaves a cached copy behind for the loads that
        // follow.
        launchLoaded();
        server.stop(0);
        // Cleared by hand so the next assert proves the launcher name came from this load, here
        // the cache.
        ThemeApiCall._PACKAGENAME = null;
        launchLoaded();
        // All four themes show, since none is installed in this test.
        assertEquals(4, ((GridView) view(R.id.gv_more_themes)).getCount());
        assertEquals(ThemeJobsTest.LAUNCHER, ThemeApiCall._PACKAGENAME);

        // The connection drops midway through the body; the cached copy stays and is shown.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", ThemeServer.PORT), 0);
        server.createContext("/", exchange -> {
            // A response length of 0 means the body has no fixed length; only the opening of the
            // JSON is written, then the server is stopped from inside its own handler.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"themes\": [".getBytes());
            exchange.getResponseBody().flush();
            server.stop(0);
        });
        server.start();
        ThemeApiCall._PACKAGENAME = null;
        launchLoaded();
        assertEquals(4, ((GridView) view(R.id.gv_more_themes)).getCount());
        assertEquals(ThemeJobsTest.LAUNCHER, ThemeApiCall._PACKAGENAME);
    }

    @Test
    public void offlineCacheWithoutLauncherAsksForNetworkThenHidesHandle() throws Exception
    {
        // A cached list without "app" names no launcher; offline, it is read instead of the server.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), ".theme/.themes.txt");
        cache.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(cache))
        {
            out.write("{\"themes\": [{\"pack\": \"com.example.theme.moon\", \"title\": \"Moon\", \"thumb\": \"http://127.0.0.1:8765/thumbs/night.png\"}]}");
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline, so the cache is read without asking the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launchLoaded();
        assertEquals(1, ((GridView) view(R.id.gv_more_themes)).getCount());
        assertNull(ThemeApiCall._PACKAGENAME);

        view(R.id.btn_apply).performClick();
        AlertDialog network = latestDialog();
        assertEquals(activity.getString(R.string.alert_title_error), shadowOf(network).getTitle().toString());
        // Apply with no known launcher only shows the error dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Retry loads again; with neither server nor cache the handle hides and disables.
        cache.delete();
        click(network, AlertDialog.BUTTON_POSITIVE);
        runUntil(() -> view(R.id.dragview).getVisibility() == View.INVISIBLE);
        assertFalse(view(R.id.dragview).isEnabled());
        assertFalse(((SlidingUpPanelLayout) view(R.id.slidingpanel)).isExpanded());
    }

    @Test
    public void failedApplyOffersLauncherInstall() throws Exception
    {
        launchLoaded();
        // Activity checks make starting an intent with no matching activity fail, as the
        // uninstalled launcher's apply intent does.
        shadowOf(activity.getApplication()).checkActivities(true);
        view(R.id.btn_apply).performClick();
        AlertDialog install = latestDialog();
        assertEquals(activity.getString(R.string.alert_title_launcher) + "(Ad)", shadowOf(install).getTitle().toString());
        assertFalse(activity.isFinishing());
        // A failed apply leaves the applied flag unset.
        assertFalse(activity.getSharedPreferences("_theme", 0).getBoolean("applied", false));

        // Dismissing the install offer slides the panel open.
        click(install, AlertDialog.BUTTON_NEGATIVE);
        run(400);
        assertTrue(((SlidingUpPanelLayout) view(R.id.slidingpanel)).isExpanded());

        // Checks off, so the store intent is recorded rather than failing.
        shadowOf(activity.getApplication()).checkActivities(false);
        view(R.id.btn_apply).performClick();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + ThemeJobsTest.LAUNCHER, shadowOf(activity).getNextStartedActivity().getDataString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getPackageName(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rateDialogNeedsApplyOverFiveMinutesAgoAndFewerThanFiveRates() throws Exception
    {
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("_theme", 0);
        long now = System.currentTimeMillis();
        // Each editor breaks exactly one rule: not applied, applied only four minutes ago, or five
        // rates already.
        SharedPreferences.Editor[] withheld = {
                pref.edit().putBoolean("applied", false).putLong("_apply_time", now - 6 * 60_000L).putInt("_rate_count", 0),
                pref.edit().putBoolean("applied", true).putLong("_apply_time", now - 4 * 60_000L).putInt("_rate_count", 0),
                pref.edit().putBoolean("applied", true).putLong("_apply_time", now - 6 * 60_000L).putInt("_rate_count", 5),
        };
        for (SharedPreferences.Editor prefs : withheld)
        {
            // commit writes synchronously, so the values are in place before the launch reads
            // them.
            prefs.commit();
            launchLoaded();
            assertNull(latestDialog());
        }

        // The last editor left applied six minutes ago; dropping the count to 4 meets every rule,
        // so the dialog shows.
        pref.edit().putInt("_rate_count", 4).commit();
        launchLoaded();
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        run(400);
        assertTrue(((SlidingUpPanelLayout) view(R.id.slidingpanel)).isExpanded());
    }

    @Test
    public void autoScrollTurnsAtBothEndsAndStopsWithTheActivity()
    {
        launch(null);
        ViewPager pager = view(R.id.screen_pager);
        int[] pages = new int[5];
        for (int i = 0; i < pages.length; i++)
        {
            run(2_500);
            pages[i] = pager.getCurrentItem();
        }
        // One step every 2.5 s across three pages: forward to the end, back to the start, and
        // forward again.
        assertEquals("[1, 2, 1, 0, 1]", Arrays.toString(pages));

        // After destroy a further 2.5 s leaves the page where it was.
        controller.pause().stop().destroy();
        run(2_500);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void backFromLauncherOrFullViewOpensNoHome()
    {
        launch(new Intent().putExtra("fromLauncher", true));
        // Set after the launch, so that back has a launcher it could open home in.
        ThemeApiCall._PACKAGENAME = ThemeJobsTest.LAUNCHER;
        ((ViewPager) view(R.id.screen_pager)).getChildAt(0).performClick();
        run(300);
        // The first back only shrinks the full view and keeps the activity.
        activity.onBackPressed();
        run(300);
        assertEquals(View.GONE, view(R.id.screen_pager_full).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Launched from the launcher, the second back finishes without opening home.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
