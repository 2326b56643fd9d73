package com.elbelix.studio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.elbelix.studio.extra.ThemeApiCall.ThemePojo;
import com.elbelix.studio.fantasy.eagle.ThemeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.time.Duration;

import themeserver.ThemeServer;

/**
 * The start: Robolectric hosts the app as Android would. Launches ThemeActivity with the theme
 * server replacement on loopback, lets it run for a few seconds, writes screenshots of the window
 * to target/ and prints what is on screen. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        HttpServer server = ThemeServer.start();
        try
        {
            // Frames follow the clock, as on a device, instead of running every animation at once.
            ShadowChoreographer.setPaused(true);
            // setup() takes the activity through create, start and resume, and makes it visible.
            ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
            // Two seconds in, the landing screen still covers the content. The second shot, at
            // seven seconds, comes after it is gone.
            run(2_000);
            screenshot(activity, "target/start-landing.png");
            run(5_000);
            screenshot(activity, "target/start.png");

            System.out.println("Screenshots in the preview pager: " + ((ViewPager) activity.findViewById(R.id.screen_pager)).getAdapter().getCount());
            GridView grid = activity.findViewById(R.id.gv_more_themes);
            for (int i = 0; i < grid.getCount(); i++)
            {
                System.out.println("Theme: " + ((ThemePojo) grid.getItemAtPosition(i)).name);
            }
            System.out.println("Apply button: " + ((Button) activity.findViewById(R.id.btn_apply)).getText());
        }
        finally
        {
            // Frees the fixed port even when a step throws.
            server.stop(0);
        }
    }

    /** Moves the main looper's clock on by millis, giving the loader and Picasso real time too. */
    private static void run(long millis) throws InterruptedException
    {
        // Each step sleeps 20 ms of real time and moves the clock 100 ms. So run(2_000) is 20
        // steps and 400 ms of sleep.
        for (long t = 0; t < millis; t += 100)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void screenshot(ThemeActivity activity, String file) throws Exception
    {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
