/*
 * Gathers app-wide helpers, used as static calls or through the lazily created singleton: default
 * SharedPreferences access, string and list helpers, screen measures, counters kept in
 * preferences, store and email intents, debug logging, and ad setup. The ad helpers share one
 * gate, hasUserUnlockedFull(), which reads SessionData's purchase map. Once every entry is true,
 * no banner is added, no interstitial is loaded or shown and no house ad appears. Interstitials
 * from setupInterAds and house ads report their closing by posting AdsClosedEvent on the default
 * EventBus.
 */
package adwords.fl.com.awords.Utils;

import adwords.fl.com.awords.Entity.MyAds;
import adwords.fl.com.awords.Entity.MyCourse;
import adwords.fl.com.awords.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Utils {

    /**
     * Tag for every Log.d call in this class.
     */
    private static final String TAG = "abc";

    // other courses offered in the store, with their icons under courses/<folder>/
    private static final String COURSES_JSON_FILE = "courses/courses.json";

    // images of the house ads
    private static final String MY_ADS_FOLDER = "myads";

    /**
     * Created on the first getInstance() call and kept for the process; the static counter helpers
     * below go through it for preferences.
     */
    private static Utils instance;

    private Utils() {

    }

    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // PREFERENCES

    private SharedPreferences getPreferences(Context context) {
        // Every read and write uses the default preferences of the given context, so the static
        // counters and the instance methods see the same values.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String readFromPreferences(Context context, String key) {
        // Returns null when the key was never saved.
        return getPreferences(context).getString(key, null);
    }

    public boolean readFromPreferencesBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public int readFromPreferencesInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public void saveToPreferences(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate read returns the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public void saveToPreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public void saveToPreferences(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // STRINGS AND LISTS

    public static boolean isEmptyString(String text) {
        // Null, "" and whitespace-only text such as "  " all count as empty.
        return text == null || text.trim().length() == 0;
    }

    public static boolean examNameStartWithFlashcard(String examName) {
        // Lowercasing with Locale.US keeps the comparison independent of the device language.
        return examName != null && examName.toLowerCase(Locale.US).startsWith(Constant.FLASHCARD_PREFIX);
    }

    /**
     * Answer index 1 to 4 gives the text of that option, anything else null
     */
    public static String mapQuestionAnswerIndexToText(int answer, String o1, String o2, String o3, String o4) {
        switch (answer) {
            case 1:
                return o1;
            case 2:
                return o2;
            case 3:
                return o3;
            case 4:
                return o4;
            default:
                return null;
        }
    }

    /**
     * Counts options that are not blank by isEmptyString; for "A", " ", null and "B" the count is
     * 2, so it returns true.
     */
    public static boolean hasMoreThanOneOptionsNotNull(String o1, String o2, String o3, String o4) {
        int count = 0;
        for (String option : new String[]{o1, o2, o3, o4}) {
            if (!isEmptyString(option)) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * The first option that is not empty, or an empty string when all are
     */
    public static String getOneNotNull(String o1, String o2, String o3) {
        for (String option : new String[]{o1, o2, o3}) {
            if (!isEmptyString(option)) {
                return option;
            }
        }
        return "";
    }

    public static <T> void removeElementByValue(List<T> list, T value) {
        // Because value has type T, this binds to List.remove(Object), so an Integer is removed by
        // equality rather than used as an index. Only the first equal element goes, and a missing
        // value leaves the list unchanged.
        list.remove(value);
    }

    /**
     * At most n elements of the list in random order
     */
    public static <T> List<T> pickNRandom(List<T> list, int n) {
        // Shuffles a copy, so the caller's list keeps its order; from 5 elements, n = 3 returns 3
        // and n = 10 returns all 5.
        List<T> copy = new ArrayList<T>(list);
        Collections.shuffle(copy);
        // subList is a view of copy, so it is copied into a new list before returning.
        return new ArrayList<T>(copy.subList(0, Math.min(n, copy.size())));
    }

    /**
     * Numbers saved as "1,4,7"
     */
    public static HashSet<Integer> stringToSet(String text) {
        HashSet<Integer> set = new HashSet<Integer>();
        if (isEmptyString(text)) {
            return set;
        }
        // Each comma-separated token is trimmed and parsed, so " 1, 4,7" gives {1, 4, 7}. A token
        // that is not a number, including the empty one in "1,,4", makes parseInt throw
        // NumberFormatException.
        for (String token : text.split(",")) {
            set.add(Integer.parseInt(token.trim()));
        }
        return set;
    }

    /**
     * Inverse of stringToSet: {1, 4, 7} becomes "1,4,7" in the set's iteration order, and an empty
     * set becomes "", which stringToSet reads back as an empty set.
     */
    public static String setToString(Set<Integer> set) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Integer number : set) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(number);
        }
        return stringBuilder.toString();
    }

    public static String getCurrentDateToString() {
        // Day, month and four-digit year, then the 24-hour time, formatted with the device's
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * Reads the courses file from assets into one MyCourse per array element, taking six string
     * fields from each.
     */
    public static ArrayList<MyCourse> jsonToListCourses(Context context) {
        ArrayList<MyCourse> courses = new ArrayList<MyCourse>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(COURSES_JSON_FILE)));
            StringBuilder json = new StringBuilder();
            String line;
            // Lines are joined without separators, which JSON parsing does not need.
            while ((line = bufferedReader.readLine()) != null) {
                json.append(line);
            }
            JSONArray jsonArray = new JSONArray(json.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject course = jsonArray.getJSONObject(i);
                courses.add(new MyCourse(course.getString("folder"), course.getString("icon"),
                        course.getString("name"), course.getString("users"),
                        course.getString("price"), course.getString("url")));
            }
        } catch (IOException e) {
            // A read or parse failure is only printed. Courses built before it stay in the
            // returned list, and a missing field in any element stops the loop at that element.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The reader is null when opening the asset failed, so there is nothing to close.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return courses;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // SCREEN

    public static int dpToPx(Context context, int dp) {
        // Multiplies by the display density and rounds: 16 dp is 32 px at density 2.0 and 24 px at
        // 1.5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize includes system decoration such as the navigation bar, so this can exceed
        // the usable window width.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size.x;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // COUNTERS, FEEDBACK AND STORE

    public static int getFeedbackCounter(Context context) {
        // Starts at 0 when nothing was saved.
        return getInstance().readFromPreferencesInt(context, Constant.PREF_FEEDBACK_DIALOG_COUNTER, 0);
    }

    public static void incrementFeedbackCounter(Context context) {
        // Reads then writes the stored count, so 2 becomes 3.
        getInstance().saveToPreferences(context, Constant.PREF_FEEDBACK_DIALOG_COUNTER, getFeedbackCounter(context) + 1);
    }

    /**
     * Moves the counter to the limit, past which the rate dialog never shows again
     */
    public static void hideFeedbackDialog(Context context) {
        getInstance().saveToPreferences(context, Constant.PREF_FEEDBACK_DIALOG_COUNTER, Constant.FEEDBACK_DIALOG_LIMIT);
    }

    public static void incrementUnlockedSectionCounter(Context context) {
        // Kept under its own preference key, separate from the feedback counter.
        int counter = getInstance().readFromPreferencesInt(context, Constant.PREF_SECTION_UNLOCKED_COUNTER, 0);
        getInstance().saveToPreferences(context, Constant.PREF_SECTION_UNLOCKED_COUNTER, counter + 1);
    }

    /**
     * Opens an email to the feedback address with the given subject
     */
    public static void sendEmailFeedback(Context context, String subject) {
        // ACTION_SENDTO with a mailto URI is handled only by email apps; when none is installed,
        // startActivity throws and a short toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedbackEmail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No email app found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the store page of the given package, in the store app or else in the browser
     */
    public static void gotoPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles the market scheme; the web address opens in a browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * True once every database file is purchased, as a paid purchase saves them all
     */
    public static boolean hasUserUnlockedFull() {
        // Example: {a: true, b: true} gives true, and {a: true, b: false} gives false.
        HashMap<String, Boolean> hmIsPurchase = SessionData.getInstance().hmIsPurchase;
        if (hmIsPurchase.isEmpty()) {
            // No purchase data counts as not unlocked, so ads stay on until the map is filled.
            return false;
        }
        for (Boolean isPurchase : hmIsPurchase.values()) {
            if (!isPurchase) {
                return false;
            }
        }
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // LOGGING (no analytics or crash reporting library is bundled)

    public static void initCrashlytics(Context context) {
        // Only logs, so callers can keep calling it without a crash reporting library present.
        Log.d(TAG, "Crash reporting is not bundled in this build");
    }

    public static void logEvent(String event) {
        Log.d(TAG, "Event: " + event);
    }

    public static void logEvent(String event, String value) {
        Log.d(TAG, "Event: " + event + " = " + value);
    }

    public static void logEventExam(String event, String questionCount, String time) {
        Log.d(TAG, "Event: " + event + " questions = " + questionCount + ", time = " + time);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // ADS

    public static void initAds(Context context) {
        MobileAds.initialize(context, context.getString(R.string.adsAppId));
    }

    public static void setupBannerAds(Activity activity) {
        // android.R.id.content is the root of the activity's own layout, so the ad container is
        // searched inside it.
        setupBannerAds(activity.findViewById(android.R.id.content));
    }

    /**
     * Puts a banner into the view's ad container, unless the full version is unlocked
     */
    public static void setupBannerAds(View rootView) {
        ViewGroup llAdView = (ViewGroup) rootView.findViewById(R.id.ll_ad_view);
        // For an unlocked user the container is left as it is and no AdView is made.
        if (hasUserUnlockedFull()) {
            return;
        }
        AdView adView = new AdView(rootView.getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(rootView.getContext().getString(R.string.bannerId));
        // Clearing first means calling this again on the same screen keeps one banner, not two.
        llAdView.removeAllViews();
        llAdView.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * An interstitial whose closing posts AdsClosedEvent, so the screen goes on from there
     */
    public static InterstitialAd setupInterAds(Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitialId));
        // When the ad closes, a new one is requested before the event is posted, so the next
        // showInterAds call may find one loaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial(interstitialAd);
                EventBus.getDefault().post(new AdsClosedEvent());
            }

            @Override
            public void onAdLeftApplication() {
                logEvent("ADS_Click", "interstitial");
            }
        });
        // The first load starts at creation, so an ad can be ready by the time a screen calls
        // showInterAds.
        requestNewInterstitial(interstitialAd);
        return interstitialAd;
    }

    /**
     * The interstitial shown when the app opens; closing it only loads the next one
     */
    public static InterstitialAd setupInterOpenAds(Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitialId));
        // Unlike setupInterAds, closing this ad posts no AdsClosedEvent.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial(interstitialAd);
            }

            @Override
            public void onAdLeftApplication() {
                logEvent("ADS_Click", "open interstitial");
            }
        });
        requestNewInterstitial(interstitialAd);
        return interstitialAd;
    }

    private static void requestNewInterstitial(InterstitialAd interstitialAd) {
        // For an unlocked user nothing is loaded, so isLoaded() stays false.
        if (!hasUserUnlockedFull()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static boolean showInterAds(InterstitialAd interstitialAd) {
        // Shows the ad if it is loaded, and otherwise asks for no new one.
        return showInterAds(interstitialAd, false);
    }

    /**
     * Shows the ad when one is loaded and returns true; otherwise returns false, and with
     * reloadIfNotReady asks for a new ad when none is on its way
     */
    public static boolean showInterAds(InterstitialAd interstitialAd, boolean reloadIfNotReady) {
        if (hasUserUnlockedFull()) {
            return false;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        // The isLoading() check keeps a second request from starting while one is in progress.
        if (reloadIfNotReady && !interstitialAd.isLoading()) {
            requestNewInterstitial(interstitialAd);
        }
        return false;
    }

    /**
     * Shows the next house ad full screen, every myAdsFrequency calls. Tapping it opens its store
     * page; closing it posts AdsClosedEvent. Returns false when nothing is shown.
     */
    public static boolean showMyInterAds(final Activity activity) {
        SessionData sessionData = SessionData.getInstance();
        // No house ad when the full version is unlocked or no ads are listed; this return leaves
        // myAdsCount unchanged.
        if (hasUserUnlockedFull() || sessionData.listMyAds.isEmpty()) {
            return false;
        }
        sessionData.myAdsCount++;
        // myAdsCount rises on every call that gets here. With myAdsFrequency 3, calls 1 and 2
        // return false and call 3 goes on.
        if (sessionData.myAdsCount % sessionData.myAdsFrequency != 0) {
            return false;
        }
        // Rotates through the list: with two ads and index 0, ad 0 is shown and the index becomes
        // 1, then ad 1 and back to 0. The modulo on read keeps a saved index inside a shorter
        // list.
        final MyAds myAds = sessionData.listMyAds.get(sessionData.myAdsCurrentIndex % sessionData.listMyAds.size());
        sessionData.myAdsCurrentIndex = (sessionData.myAdsCurrentIndex + 1) % sessionData.listMyAds.size();

        Bitmap bitmap = ImageAnimator.getImageBitmapFromAssets(activity, MY_ADS_FOLDER, myAds.getImage(), getRealScreenWidth(activity));
        // If the image cannot be loaded nothing is shown, but the count and index have already
        // moved on, so the next turn uses the following ad.
        if (bitmap == null) {
            return false;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("MYADS_Click", myAds.getUrl());
                // The ad's getUrl() value is what gotoPlayStore receives as the package name.
                gotoPlayStore(activity, myAds.getUrl());
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        // Any dismissal posts AdsClosedEvent, whether by the back key or by the tap handler's
        // dismiss() call.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EventBus.getDefault().post(new AdsClosedEvent());
            }
        });
        dialog.show();
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // EVENTS

    /**
     * Posted when a shown interstitial or house ad is closed
     */
    public static class AdsClosedEvent {
    }

    /**
     * Posted by a textbook page that asks its screen to show an interstitial
     */
    public static class ShowInterAdsEvent {
    }
}
