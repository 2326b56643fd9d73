package com.elbelix.studio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elbelix.studio.extra.ThemeApiCall;
import com.elbelix.studio.fantasy.eagle.ThemeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

/** Starts ThemeActivity as the start does, with the theme server replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    protected HttpServer server;
    protected ActivityController<ThemeActivity> controller;
    protected ThemeActivity activity;

    @Before
    public void startServer() throws Exception
    {
        // The loaded launcher is static and outlives an activity, as in one app process.
        ThemeApiCall._PACKAGENAME = null;
        ThemeApiCall._THEMEACTION = null;
        ShadowChoreographer.setPaused(true);
        server = ThemeServer.start();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    protected ThemeActivity launch(Intent intent)
    {
        controller = Robolectric.buildActivity(ThemeActivity.class, intent).setup();
        activity = controller.get();
        // One 20 ms step, so work posted during setup runs.
        run(20);
        return activity;
    }

    /** Launches and waits until the theme list has loaded, from the server or the cache. */
    protected ThemeActivity launchLoaded() throws InterruptedException
    {
        launch(null);
        runUntil(() -> view(R.id.dragview).getVisibility() == View.VISIBLE);
        return activity;
    }

    protected <T extends View> T view(int id)
    {
        return activity.findViewById(id);
    }

    /** Moves the main looper's clock on by millis, a frame at a time. */
    protected static void run(long millis)
    {
        // Rounds up to whole 20 ms steps: run(30) moves the clock 40 ms.
        for (long t = 0; t < millis; t += 20)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper in 100 ms steps, with real time for the loader, until done holds. */
    protected static void runUntil(BooleanSupplier done) throws InterruptedException
    {
        // At most 300 rounds, which is 30 s of clock and about 6 s of sleep; after that the
        // assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(20);
            run(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
