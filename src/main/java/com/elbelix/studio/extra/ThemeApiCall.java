/*
 * Loads a JSON list of theme packages from a URL on a background thread and stores the last good
 * response in the app cache directory. When the device is offline or the request fails, it reads
 * that cached copy instead. The singleton keeps one single-thread executor at a time, and each new
 * load shuts the previous one down first. cancelLoading shuts down the current executor so its
 * task posts no result. Parsed themes, minus installed ones, reach the callback on the main
 * thread. Static helpers open store pages, share the app, list bundled screenshots and copy the
 * package name to the clipboard.
 */
package com.elbelix.studio.extra;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.elbelix.studio.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeApiCall {
    /**
     * The endpoint can be overridden with the system property themes.url.
     */
    private static final String _URL = System.getProperty("themes.url", "http://203.0.113.10/themes.json");
    private static ThemeApiCall _instance = new ThemeApiCall();
    /**
     * Bound to the main looper, so success and error callbacks always run on the UI thread,
     * whichever thread started the load.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the worker thread writes these fields and the calling thread reads them.
     */
    private volatile boolean running = false;
    private volatile ExecutorService executorService;
    /**
     * Filled by parseTheme from the optional "app" entry, and null until such a response has been
     * parsed; gotoLauncher reads _PACKAGENAME.
     */
    public static String _THEMEACTION;
    public static String _PACKAGENAME;

    private ThemeApiCall() {
    }

    /**
     * Returns false on any exception from the lookup, for example a null ConnectivityManager.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean ok = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if(netInfo != null && netInfo.isConnected()) {
                ok = true;
            }
        } catch(Exception e) {
        }
        return ok;
    }

    public static void cancelLoading() {
        _instance.cancel();
    }

    public static void loadOtherTheme(Context c, ThemeLoaderCallback callback) {
        _instance.load(c, callback);
    }

    private void cancel() {
        // shutdown() does not interrupt a task that is already running; the task checks isShutdown
        // after its fetch and then returns without posting anything.
        if(running && executorService!= null) {
            executorService.shutdown();
        }
    }

    private void load(final Context c, final ThemeLoaderCallback callback) {

        if(executorService != null && (running || !executorService.isShutdown())) {
            executorService.shutdown();
        }

        running = true;

        // The local copy lets the task compare itself with the field later and tell whether a
        // newer load has replaced it.
        final ExecutorService executor = executorService = Executors.newSingleThreadExecutor();

        executor.submit(new Runnable() {
            @Override
            public void run() {
                String json = null;
                if(isNetworkAvailable(c)) {
                    json = loadFromWeb(_URL);
                    if(json != null) {
                        cacheThemesJson(c, json);
                    }
                }

                // Fall back to the last cached response when offline or the request failed
                if(json == null) {
                    json = readCacheThemesJson(c);
                }

                // A cancelled load posts nothing
                if(executor == executorService && executor.isShutdown()) return;

                if(json == null) {
                    showError(callback);
                }
                else {
                    // Parsing runs on the worker thread; only the callback is posted to the main
                    // thread.
                    final List<ThemePojo> items = parseTheme(c, json);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onThemeLoadedSuccess(items);
                        }
                    });
                }

                // Once a newer load has replaced this one, the flag is the newer load's
                if(executor == executorService) running = false;
            }
        });
    }

    public void showError(final ThemeLoaderCallback callback) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onThemeLoadError();
            }
        });
    }

    /**
     * Returns the themes whose package is not installed, in reverse JSON order. Example: entries
     * A, B, C with B installed give [A, C], which is reversed to [C, A]. Any exception ends
     * parsing and returns whatever was collected before it.
     */
    private List<ThemePojo> parseTheme(Context c, String json) {
        List<ThemePojo> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(json);

            // Optional base64-encoded JSON with the launcher package and theme action
            if(jsonObject.has("app")) {
                String base64App = jsonObject.getString("app");
                // The decoded bytes are read with the platform default charset.
                String decode = new String(Base64.decode(base64App.getBytes(), Base64.DEFAULT));
                JSONObject jsonLauncher = new JSONObject(decode);
                // getString throws if "package" or "action" is missing, and that exception skips
                // the whole themes array, so the callback gets an empty list.
                _PACKAGENAME = jsonLauncher.getString("package");
                _THEMEACTION = jsonLauncher.getString("action");
            }

            JSONArray jsonArray = jsonObject.getJSONArray("themes");
            int size = jsonArray.length();

            for(int i = 0; i < size; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // A missing "pack" becomes an empty string; the package lookup fails for it, so
                // such an entry is still listed.
                String packageName = item.optString("pack");
                if(isInstalled(c,packageName)) continue;
                ThemePojo pojo = new ThemePojo();
                pojo.packageName = packageName;
                pojo.name = item.optString("title");
                pojo.thumb = item.optString("thumb");
                // optLong gives 0 when "time" is missing, which overrides ThemePojo's default
                // timestamp.
                pojo.time = item.optLong("time");
                list.add(pojo);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(list.size() > 1) {
            Collections.reverse(list);
        }

        return list;
    }

    public static boolean isInstalled(Context c, String packageName) {
        try {
            if(c == null || packageName == null) return false;
            ApplicationInfo applicationInfo = c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo;
            // A package that is present but disabled counts as not installed, so it stays in the
            // list.
            return applicationInfo != null && applicationInfo.enabled;
        } catch(Exception e) {
        }

        return false;
    }

    private String loadFromWeb(String url) {
        String json = null;

        HttpURLConnection conn = null;
        try {
            URL requestURL = new URL(url);
            conn = (HttpURLConnection)requestURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(true);
            conn.setAllowUserInteraction(false);
            // Both the connect timeout and the read timeout are 100000 ms, which is 100 seconds
            // each.
            conn.setConnectTimeout(100000);
            conn.setReadTimeout(100000);
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any status other than 200 returns null; the finally block still disconnects.
            if(responseCode != HttpURLConnection.HTTP_OK)
                return null;

            InputStream is = conn.getInputStream();
            StringBuffer b = new StringBuffer();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                while((line = br.readLine()) != null) {
                    // readLine strips line terminators, so the lines are joined with no separator
                    // between them.
                    b.append(line);
                }
            }
            catch(IOException e) {
                e.printStackTrace();
                return null;
            }
            finally {
                if(br != null) {
                    try {
                        br.close();
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            json = b.toString();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if(conn != null) conn.disconnect();
        }

        return json;
    }

    public static void gotoTheme(Activity ac, ThemePojo item) {
        if(item == null) return;
        try {
            // If no app handles the market: scheme, the exception is caught and the web store URL
            // is tried instead. An exception from that second start goes to the caller.
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.packageName)));
        }
        catch(Exception e) {
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + item.packageName)));
        }
    }

    public static void gotoTheme(Activity ac, String packageName) {
        if(packageName == null) return;
        try {
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        catch(Exception e) {
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void gotoLauncher(Activity ac) {
        if(ac == null) return;
        try {
            // _PACKAGENAME is null until a response carrying "app" has been parsed. The package
            // name is copied only when the market intent starts without error.
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _PACKAGENAME)));
            copyPackageName(ac);
        }
        catch(Exception e) {
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + _PACKAGENAME)));
        }
    }

    public interface ThemeLoaderCallback {
        void onThemeLoadedSuccess(List<ThemePojo> list);
        void onThemeLoadError();
    }

    public static void shareTheme(Activity ac) {
        if(ac == null) return;
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The share text comes from a string resource formatted with this app's package name;
            // any failure is silently ignored.
            share.putExtra(Intent.EXTRA_TEXT, ac.getString(R.string.sns_share_theme, ac.getPackageName()));
            ac.startActivity(Intent.createChooser(share, "Via"));
        }
        catch(Exception e) {
        }
    }

    public static class ThemePojo {
        public String packageName = "";
        /**
         * Defaults to the creation time; parseTheme always overwrites it.
         */
        public long time = System.currentTimeMillis();
        public String name = "";
        public String thumb = "";
    }

    public static List<String> getScreenShots(Context c) {
        return _instance.loadScreenShots(c);
    }

    private List<String> loadScreenShots(Context c) {
        try {
            // Returns the bare file names in the assets folder "screen", not full paths.
            // Arrays.asList gives a fixed-size list, and a missing folder or an error gives an
            // empty list.
            String[] files = c.getAssets().list("screen");

            if(files != null && files.length > 0) {
                return Arrays.asList(files);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    private String readCacheThemesJson(Context c) {
        // Uses the same path as cacheThemesJson: the file .themes.txt inside a .theme folder under
        // the cache directory. mkdirs makes sure the folder exists.
        File f = new File(c.getCacheDir(), ".theme");

        if(!f.exists()) {
            f.mkdirs();
        }

        File cacheFile = new File(f, ".themes.txt");
        if(cacheFile.exists()) {
            try {
                // readFromFile appends a newline after every line, so the cached text differs from
                // the fetched text only by line breaks, which the JSON parser ignores.
                return readFromFile(cacheFile);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void cacheThemesJson(Context c, String json) {
        File f = new File(c.getCacheDir(), ".theme");
        if(!f.exists()) f.mkdirs();
        File cacheFile = new File(f, ".themes.txt");
        writeToFile(cacheFile, json);
    }

    private void writeToFile(File f, String data) {
        OutputStream o = null;
        try {
            InputStream i = new ByteArrayInputStream(data.getBytes("UTF-8"));
            o = new FileOutputStream(f);
            // For a ByteArrayInputStream, available() returns all remaining bytes, so one read
            // fills the buffer with the whole string.
            byte[]buffer = new byte[i.available()];
            i.read(buffer);
            o.write(buffer);
            i.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(o != null) {
                try {
                    o.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String readFromFile(File f) throws IOException {
        String ret = null;

        if ( f.exists()) {
            StringBuilder b = new StringBuilder();
            BufferedReader reader = new BufferedReader(new FileReader(f));
            String line ;

            try {
                while (( line = reader.readLine()) != null ) {
                    b.append(line);
                    b.append('\n');
                }
            } finally {
                reader.close();
            }
            ret = b.toString();
        }

        return ret;
    }

    /**
     * Copies this app's own package name, not the launcher's; failures are ignored.
     */
    public static void copyPackageName(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("package", context.getPackageName());
            clipboard.setPrimaryClip(clip);
        }
        catch(Exception e) {
        }
    }
}
