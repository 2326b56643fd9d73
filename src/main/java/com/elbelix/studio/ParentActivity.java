/*
 * Shows a theme's screenshots in a small framed pager that auto-scrolls back and forth, and can
 * enlarge them into a full-screen pager; a sliding panel holds a grid of other themes loaded
 * through ThemeApiCall. onCreate starts the ad SDK and wires the views and buttons. It then reads
 * the "_theme" preferences to decide whether a rating prompt is due, calls load and, if
 * screenshots exist, showPager. Both pagers share one adapter and mirror each other's selected
 * page through Page listeners, while onFullView and onSmallView animate between them and share the
 * animating flag.
 */
package com.elbelix.studio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.startapp.sdk.ads.splash.SplashConfig;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.elbelix.studio.extra.BlurBitmapTransform;
import com.elbelix.studio.extra.ThemeApiCall;
import com.elbelix.studio.extra.ThemeApiCall.ThemePojo;
import com.elbelix.studio.ui.SlidingUpPanelLayout;
import com.elbelix.studio.ui.SlidingUpPanelLayout.SimplePanelSlideListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class ParentActivity extends Activity
{
    /**
     * mPager is the small framed pager that auto-scrolls; mPagerFull is the full-screen one,
     * hidden until onFullView, and both show the same pages.
     */
    private ViewPager mPager, mPagerFull;
    private SlidingUpPanelLayout mPanelLayout;
    private View mHandle;
    private ImageView imageBlur;
    /**
     * Asset file names under the screen folder, filled once in onCreate; index 0 also feeds the
     * blurred background.
     */
    private final List<String> screens = new ArrayList<>();
    /**
     * Start alpha and scale of the full pager in the enlarge and shrink animations; stays .8 until
     * the layout pass in showPager replaces it with the small pager's width over the screen width.
     */
    private float scaleFactor = .8F;
    /**
     * Vertical offset the full pager starts from or ends at in those animations, set in showPager
     * and 0 until then.
     */
    private int transitionY = 0;
    //animation related properties
    private int direction = 0;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Auto-scroll step, run every 2.5 seconds on the main thread while direction is non-zero,
     * bouncing between the first and last page. With 3 pages and direction 1 it goes 0, 1, 2,
     * flips to -1 and goes 1, 0, then flips back. With one page, current 0 meets the end check
     * first, so current becomes -1 and -1 % 1 is 0, keeping it on page 0. It stops reposting
     * itself when direction is 0 or the adapter is empty.
     */
    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (direction == 0)
            {
                return;
            }
            int count = mPager.getAdapter().getCount();
            if (count == 0)
            {
                return;
            }
            int current = mPager.getCurrentItem();
            if (current >= count - 1)
            {
                direction = -1;
            }
            else if (current == 0)
            {
                direction = 1;
            }
            current = current + direction;
            mPager.setCurrentItem(current % count, true);
            // Reposting is what keeps the loop alive; onFullView, showPager and onDestroy break it
            // by removing the callback.
            mHandler.postDelayed(this, 2500L);
        }
    };

    private GridView mGridView;
    private ThemeAdapter mAdapter;


    /**
     * Static and package-visible; the apply button sets it to true when the theme intent starts
     * and to false when starting it throws.
     */
    static boolean isLauncherInstalled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The ad SDK is started with the id from readId and its splash requested before
        // super.onCreate and setContentView run.
        StartAppSDK.init(this, readId(), true);
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig()
                        .setTheme(SplashConfig.Theme.USER_DEFINED)
                        .setCustomScreen(R.layout.landing));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fades the whole content in from transparent, starting after one second and lasting two.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.root_content), View.ALPHA, 0, 1);
        objectAnimator.setStartDelay(1_000L);
        objectAnimator.setDuration(2_000L);
        objectAnimator.start();

        // Shared with the apply button, the rate check below and showRateAlert: "applied" and
        // "_apply_time" are written on a successful apply, "_rate_count" each time the user
        // chooses to rate.
        final SharedPreferences pref = getSharedPreferences("_theme", MODE_PRIVATE);

        mPager = findViewById(R.id.screen_pager);
        mPagerFull = findViewById(R.id.screen_pager_full);
        imageBlur = findViewById(R.id.blur_image);
        mGridView = findViewById(R.id.gv_more_themes);
        mHandle = findViewById(R.id.dragview);
        mPanelLayout = findViewById(R.id.slidingpanel);

        // Filled before the pagers are set up, since showPager only runs when this list is
        // non-empty and reads index 0.
        screens.addAll(ThemeApiCall.getScreenShots(getApplicationContext()));
        mAdapter = new ThemeAdapter(this);

        mGridView.setNumColumns(3);
        mGridView.setAdapter(mAdapter);
        // Tapping a grid cell opens that cell's theme through ThemeApiCall.gotoTheme.
        mGridView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ThemePojo pojo = mAdapter.getItem(position);
                ThemeApiCall.gotoTheme(ParentActivity.this, pojo);
            }
        });

        final View themeContent = findViewById(R.id.theme_content);
        boolean apply = pref.getBoolean("applied", false);
        mHandle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPanelLayout.isExpanded())
                {
                    mPanelLayout.collapsePane();
                }
                else
                {
                    mPanelLayout.expandPane();
                }
            }
        });
        final ImageView imageArrow = findViewById(R.id.im_arrow);
        final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        final View bar = findViewById(R.id.topbar);
        // As the panel slides, the theme content's alpha follows the offset, the arrow turns from
        // 180 degrees at offset 0 to 0 degrees at offset 1, and the top bar's color is
        // interpolated between the two ARGB values.
        mPanelLayout.setPanelSlideListener(new SimplePanelSlideListener()
        {
            @Override
            public void onPanelSlide(View panel, float slideOffset, boolean mIsSlidingUp)
            {
                themeContent.setAlpha(slideOffset);
                imageArrow.setRotation(180 * (1 - slideOffset));
                bar.setBackgroundColor((Integer) colorEvaluator.evaluate(slideOffset, 0xe8ffffff, 0x3fffffff));
            }
        });
        findViewById(R.id.btn_apply).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a target package name there is nothing to launch, so the network alert,
                // whose retry calls load again, is shown instead.
                if (ThemeApiCall._PACKAGENAME != null)
                {
                    // From Android R on, the installed check is skipped and the launch is simply
                    // tried; a failure then lands in the catch and shows the install alert.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ThemeApiCall.isInstalled(getApplicationContext(), ThemeApiCall._PACKAGENAME))
                    {
                        try
                        {
                            // Sends the theme action to the target package with this app's package
                            // name as the "package" extra, then records the apply time the rate
                            // check reads and closes this screen.
                            startActivity(new Intent(ThemeApiCall._THEMEACTION).putExtra("package", ParentActivity.this.getPackageName()).setPackage(ThemeApiCall._PACKAGENAME));
                            pref.edit().putBoolean("applied", true).putLong("_apply_time", System.currentTimeMillis()).apply();
                            finish();
                            isLauncherInstalled = true;
                        }
                        catch (Exception e)
                        {
                            showInstallAlert();
                            isLauncherInstalled = false;
                        }
                    }
                    else
                    {
                        showInstallAlert();
                    }
                }
                else
                {
                    showNetworkAlert();
                }

            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ThemeApiCall.shareTheme(ParentActivity.this);
            }
        });
        if (apply)
        {
            long last = pref.getLong("_apply_time", 0);
            int rateCount = pref.getInt("_rate_count", 0);
            // The prompt is due only if more than 5 minutes passed since the apply and fewer than
            // 5 rate taps were counted. Applied 3 minutes ago gives false; applied 6 minutes ago
            // with _rate_count 2 gives true, and load then shows the rate alert once themes
            // arrive.
            apply = (System.currentTimeMillis() - last) > (5 * 60_000L) && rateCount < 5;
        }
        load(apply);


        // Without at least one screenshot the pagers get no adapter and the auto-scroll never
        // starts.
        if (screens.size() > 0)
        {
            showPager();
        }

    }

    /**
     * Shows an ad through StartAppAd on roughly half of the calls, chosen by a fresh random
     * boolean.
     */
    private void shouldShowAd()
    {
        if (new Random().nextBoolean())
        {
            StartAppAd.showAd(ParentActivity.this);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first collapses an open panel, then shrinks the full-screen pager, each possibly
        // followed by an ad; only when neither applies does it leave.
        if (mPanelLayout.isExpanded())
        {
            mPanelLayout.collapsePane();
            shouldShowAd();
            return;
        }
        if (mPagerFull.getVisibility() == View.VISIBLE)
        {
            onSmallView();
            shouldShowAd();
            return;
        }
        // When the target package can be launched and this screen was not opened with a
        // "fromLauncher" extra, that package's home activity is started before the normal back
        // handling runs; a failed start is ignored.
        if (ThemeApiCall._PACKAGENAME != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ||
                ThemeApiCall.isInstalled(getApplicationContext(), ThemeApiCall._PACKAGENAME)) && !getIntent().hasExtra("fromLauncher"))
        {
            try
            {
                startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).setPackage(ThemeApiCall._PACKAGENAME));
            }
            catch (Exception e)
            {
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // The auto-scroll reposts itself, so it is removed here or it would outlive the activity.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Supplies the id passed to StartAppSDK.init in onCreate.
     */
    protected abstract String readId();

    /**
     * Sizes the framed pager, sets the blurred background, binds the shared adapter to both pagers
     * and starts the auto-scroll. Callers must ensure screens is non-empty.
     */
    private void showPager()
    {
        final ImageView frame = findViewById(R.id.frame_image);
        // The sizes depend on measured heights, so the work waits for a layout pass and
        // unregisters itself on the first callback so it runs once.
        frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                final int height = findViewById(R.id.frame_over).getHeight();
                frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //per image aspect ratio 0.672025 (width: height)
                int frameWidth = (int) (height * 0.67202574f);
                // With a frame_over height of 1000 px the frame becomes 672 wide by 1000 high,
                // centered, with a bottom margin of 120 dp converted to pixels.
                FrameLayout.LayoutParams fParam = new FrameLayout.LayoutParams(frameWidth, height);
                fParam.gravity = Gravity.CENTER_HORIZONTAL;
                fParam.topMargin = 0;
                fParam.bottomMargin = (int) (metrics.density * 120);
                findViewById(R.id.frame).setLayoutParams(fParam);

                final AnimationDrawable arrowAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.im_arrow)).getDrawable();
                arrowAnimation.start();

                ImageView bottom = findViewById(R.id.bottom_bar);
                // The bottom bar spans the screen width with a height that is a fixed fraction of
                // it: 1080 px wide gives 241 px, and it is tinted with theme_color.
                int bottomHeight = (int) (metrics.widthPixels * 0.22314815f);
                FrameLayout.LayoutParams bParam = new FrameLayout.LayoutParams(metrics.widthPixels, bottomHeight);
                bottom.setLayoutParams(bParam);
                bottom.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.theme_color), Mode.SRC_ATOP);


                // The pager inside the frame is 93.3% of the frame width and 97% of its height,
                // placed 4% of the frame image's height down; a 672 px frame gives a 626 px pager.
                int imageWidth = (int) (frameWidth * 0.933f);
                FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(imageWidth, (int) (height * 0.97f));
                lParams.topMargin = (int) (frame.getHeight() * 0.04f);
                lParams.gravity = Gravity.CENTER_HORIZONTAL;

                mPager.setLayoutParams(lParams);
                // These feed the full-view animations: with fParam.topMargin 0, transitionY is
                // half the pager's top margin, and a 626 px pager on a 1080 px screen gives a
                // scaleFactor of about 0.58, so the full pager starts near the small pager's size.
                transitionY = (lParams.topMargin + fParam.topMargin) / 2;
                scaleFactor = 1f * imageWidth / metrics.widthPixels;
            }
        });

        // The first screenshot, passed through BlurBitmapTransform, becomes the background.
        Picasso.with(this).load("file:///android_asset/screen/" + screens.get(0)).transform(new BlurBitmapTransform(getApplicationContext())).into(imageBlur);
        // One adapter serves both pagers; each instantiateItem call inflates a new page, and a tap
        // on any page toggles between the small and full view.
        PagerAdapter adapter = new PagerAdapter()
        {
            public Object instantiateItem(ViewGroup container, final int position)
            {
                View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.image, container, false);
                ImageView image = layout.findViewById(R.id.image);
                Picasso.with(ParentActivity.this).load("file:///android_asset/screen/" + screens.get(position)).into(image);

                container.addView(layout);

                layout.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (mPagerFull.getVisibility() == View.VISIBLE)
                        {
                            onSmallView();
                        }
                        else
                        {
                            onFullView();
                        }
                    }
                });

                return layout;
            }

            public void destroyItem(ViewGroup collection, int position, Object view)
            {
                collection.removeView((View) view);
            }

            @Override
            public int getCount()
            {
                return screens.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }
        };

        // Each pager's listener pushes its selected page to the other, keeping the two in step
        // when either is swiped or auto-scrolled.
        mPager.addOnPageChangeListener(new Page(mPagerFull));
        mPagerFull.addOnPageChangeListener(new Page(mPager));
        mPagerFull.setAdapter(adapter);
        mPager.setAdapter(adapter);
        // Removing any pending post first leaves at most one scheduled run before the loop
        // restarts in the forward direction.
        if (mRunnable != null)
        {
            mHandler.removeCallbacks(mRunnable);
        }
        direction = 1;
        mHandler.postDelayed(mRunnable, 2_500L);
    }

    //use to prevent duplicate trigger of call-back method set for animation
    private boolean animating = false;


    /**
     * Shrinks the full-screen pager toward the small pager's scale and offset over 200 ms,
     * restoring the system UI and frame overlays. The full pager is hidden only when the animation
     * ends so it stays visible while it shrinks. The auto-scroll is not restarted here.
     */
    private void onSmallView()
    {
        // Ignores calls while either transition runs; animating is reset in each end callback.
        if (animating)
        {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(mPagerFull, "alpha", 1, scaleFactor);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mPagerFull, "scaleX", 1, scaleFactor);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mPagerFull, "scaleY", 1, scaleFactor);

        ObjectAnimator translateY = ObjectAnimator.ofFloat(mPagerFull, "translationY", 0, -transitionY);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(200L);
        set.playTogether(alpha, scaleX, scaleY, translateY);
        set.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                mPagerFull.setVisibility(View.GONE);
                animating = false;
            }
        });
        animating = true;
        set.start();

        findViewById(R.id.frame_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.frame_over).setVisibility(View.VISIBLE);
    }

    /**
     * Stops the auto-scroll, hides the status bar, and grows the full pager from scaleFactor and
     * -transitionY to full size and position over 200 ms while the frame overlays become
     * invisible.
     */
    private void onFullView()
    {
        if (animating)
        {
            return;
        }
        direction = 0;
        if (mRunnable != null)
        {
            mHandler.removeCallbacks(mRunnable);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Made visible before animating so the growth can be seen.
        mPagerFull.setVisibility(View.VISIBLE);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(mPagerFull, "alpha", scaleFactor, 1);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mPagerFull, "scaleX", scaleFactor, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mPagerFull, "scaleY", scaleFactor, 1);

        ObjectAnimator translateY = ObjectAnimator.ofFloat(mPagerFull, "translationY", -transitionY, 0);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(200L);
        set.playTogether(alpha, scaleX, scaleY, translateY);
        set.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        animating = true;
        set.start();

        findViewById(R.id.frame_bottom).setVisibility(View.INVISIBLE);
        findViewById(R.id.frame_over).setVisibility(View.INVISIBLE);
    }

    /**
     * Mirrors page selection from the pager it listens on onto otherPager; the scroll callbacks
     * are unused.
     */
    private static class Page implements ViewPager.OnPageChangeListener
    {
        private ViewPager otherPager;

        Page(ViewPager pager)
        {
            this.otherPager = pager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {

            otherPager.removeOnPageChangeListener(this);
            otherPager.setCurrentItem(position);
            otherPager.addOnPageChangeListener(this);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    }

    /**
     * Requests the other themes; applied only decides whether a successful, non-empty result also
     * brings up the rate alert.
     */
    private void load(final boolean applied)
    {

        ThemeApiCall.loadOtherTheme(getApplicationContext(), new ThemeApiCall.ThemeLoaderCallback()
        {
            @Override
            public void onThemeLoadedSuccess(List<ThemePojo> list)
            {
                // An empty list leaves the panel and handle as they are; otherwise the apply label
                // depends on whether the target package is installed.
                if (list.size() > 0)
                {
                    ((Button) findViewById(R.id.btn_apply)).setText(ThemeApiCall.isInstalled(ParentActivity.this, ThemeApiCall._PACKAGENAME) ? R.string.btn_apply : R.string.btn_apply_ads);
                    mAdapter.setThemes(list);
                    mPanelLayout.setEnableDragViewTouchEvents(true);
                    mHandle.setEnabled(true);
                    mHandle.setVisibility(View.VISIBLE);
                    if (applied)
                    {
                        showRateAlert();
                    }
                }
            }

            @Override
            public void onThemeLoadError()
            {
                // On failure the panel is locked closed and the handle hidden, so the theme grid
                // can't be reached.
                mPanelLayout.setEnableDragViewTouchEvents(false);
                mPanelLayout.collapsePane();
                mHandle.setEnabled(false);
                mHandle.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Offers to go to the launcher through ThemeApiCall.gotoLauncher; declining opens the theme
     * panel instead. The dialogs here are built first and shown through runOnUiThread.
     */
    private void showInstallAlert()
    {

        final AlertDialog alert = new AlertDialog.Builder(ParentActivity.this).setTitle(getString(R.string.alert_title_launcher) + "(Ad)").setMessage(R.string.alert_message_launcher).setPositiveButton(R.string.alert_btn_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ThemeApiCall.gotoLauncher(ParentActivity.this);
            }
        }).setNegativeButton(R.string.alert_btn_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (!mPanelLayout.isExpanded())
                {
                    mPanelLayout.expandPane();
                }
            }
        }).create();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                alert.show();
            }
        });
    }

    /**
     * Retry reloads themes with applied false, so it never triggers the rate alert; Later only
     * closes the dialog.
     */
    private void showNetworkAlert()
    {
        final AlertDialog alert = new AlertDialog.Builder(ParentActivity.this).setTitle(R.string.alert_title_error).setMessage(R.string.alert_message_error).setPositiveButton(R.string.alert_btn_retry, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                load(false);
            }
        }).setNegativeButton(R.string.alert_btn_later, null).create();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                alert.show();
            }
        });
    }

    /**
     * Clears the applied flag and resets the apply time as soon as the prompt is built, whatever
     * the user picks, so it won't reappear until the next successful apply. Rating opens this
     * app's own theme page and bumps _rate_count; at 5 the check in onCreate stops prompting.
     */
    private void showRateAlert()
    {
        final SharedPreferences pref = getSharedPreferences("_theme", MODE_PRIVATE);
        pref.edit().putBoolean("applied", false).putLong("_apply_time", System.currentTimeMillis()).apply();
        final AlertDialog alert = new AlertDialog.Builder(ParentActivity.this).setTitle(R.string.alert_title_rate).setMessage(R.string.alert_message_rate).setPositiveButton(R.string.alert_btn_rate, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ThemeApiCall.gotoTheme(ParentActivity.this, getPackageName());
                int rateCount = pref.getInt("_rate_count", 0);
                pref.edit().putInt("_rate_count", rateCount + 1).apply();
            }
        }).setNegativeButton(R.string.alert_btn_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (!mPanelLayout.isExpanded())
                {
                    mPanelLayout.expandPane();
                }
            }
        }).create();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                alert.show();
            }
        });
    }
}
