/*
 * Shows one textbook section as swipeable pages, each reading followed by its questions, and keeps
 * users from swiping forward past a question they have not passed. setupViewPager loads the pages
 * from TextBookDBHelper and fills progressStateList with one pass flag per page (1 passed, 0 not),
 * in the same order as the adapter. Each fragment gets its own index into that list and reports
 * back through updateProgressStateList and the progressList accessors. Leaving goes through
 * clickBackHandler, which may show an interstitial first. The closing of the ad arrives as an
 * EventBus event, received only while registered between onStart and onStop.
 */
package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Activity.BaseActivity;
import adwords.fl.com.awords.Entity.QuestionSolo;
import adwords.fl.com.awords.Entity.Reading;
import adwords.fl.com.awords.Entity.Section;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SolorlearnActivity extends BaseActivity {

    /**
     * Intent extra keys; both values fall back to -1 when the caller leaves them out.
     */
    public static final String EXTRA_SECTION_ID = "extra_section_id";
    public static final String EXTRA_SECTION_POS = "extra_section_pos";

    private LinearLayout llBack;
    private LinearLayout llFontSize;
    private LinearLayout llGoogleTranslate;
    /**
     * sectionId keys the database queries and the "pref_section_passed"/"pref_section_no"
     * preferences. sectionPosition is compared with the unlocked-section counter and handed to
     * each question fragment.
     */
    private int sectionId;
    private int sectionPosition;

    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private TextView tvSectionTitle;

    // Interstitial
    private InterstitialAd mInterstitialAd;

    // Pass state of each fragment
    private ArrayList<Integer> progressStateList = new ArrayList<>();

    // Progress list
    private ArrayList<Integer> progressList = new ArrayList<>();

    /**
     * Held in a field so the dialog's positive-button callback can dismiss the instance built in
     * the click handler.
     */
    private MaterialDialog translateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solorlearn);

        // Add interstitial
        mInterstitialAd = Utils.setupInterAds(this);

        tvSectionTitle = (TextView) findViewById(R.id.tv_section_title);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llFontSize = (LinearLayout) findViewById(R.id.ll_font_size);
        llGoogleTranslate = (LinearLayout) findViewById(R.id.ll_google_translate);


        sectionId = getIntent().getIntExtra(EXTRA_SECTION_ID, -1);
        sectionPosition = getIntent().getIntExtra(EXTRA_SECTION_POS, -1);

        // Must run after tvSectionTitle and viewPager are looked up, because it sets the title and
        // the adapter. It must also run before setupWithViewPager so the tabs can read the
        // adapter's page titles.
        setupViewPager();

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        try {
            // Tabs take their labels from getPageTitle: "R1", "R2", … for readings and "?" for
            // questions.
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBackHandler();
            }
        });

        llFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grows the shared text size by 15%, truncated, and wraps to 16 once it passes 35.
                // From 16 the steps are 18, 20, 23, 26, 29, 33, then 37, which is above 35 and
                // resets to 16.
                int currentSize = SessionData.getInstance().originTextSize;
                int newsize = currentSize + (int) (currentSize * 0.15);
                if (newsize > 35) {
                    newsize = 16;
                }
                SessionData.getInstance().originTextSize = newsize;
                // Subscribers re-read originTextSize when they get FONT_SIZE; nothing is passed in
                // the event itself.
                EventBus.getDefault().post(new EventContainer(EventContainer.EventType.FONT_SIZE));
            }
        });

        llGoogleTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(SolorlearnActivity.this)
                        .title("Instruction")
                        .content("1. Install Google Translate\n2. Open Google Translate\n3. Settings => Tap to Translate\n4. Enable Tap to Translate\n5. Go back to this app\n6. Long press to copy texts\nYou will see the Google Translate float icon")
                        .positiveText("Got it!")
                        .autoDismiss(true)
                        .canceledOnTouchOutside(true)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                translateDialog.dismiss();
                            }
                        });
                dialogBuilder.positiveColor(ContextCompat.getColor(SolorlearnActivity.this, R.color.colorPrimary));

                translateDialog = dialogBuilder.build();
                // The dialog is shown and the view is logged only if the builder returned an
                // instance.
                if (translateDialog != null) {
                    translateDialog.show();
                    Utils.logEvent("TRANSLATE_view_instruction");
                }
            }
        });

        // Resets the counter that clickBackHandler checks, so each opening of this activity starts
        // with zero correct answers.
        SessionData.getInstance().soloCorrectAnswers = 0;

    }

    /**
     * Builds the adapter and two parallel lists with one entry per page: progressStateList (pass
     * flags) and progressList. Then it picks the start page and the swipe rule.
     */
    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        TextBookDBHelper textBookDBHelper = TextBookDBHelper.getInstance(this);

        // Set sectionTitle
        Section section = textBookDBHelper.getSectionById(sectionId);
        if (section != null) {
            tvSectionTitle.setText(section.getTitle());
        }

        // Get Reading
        List<Reading> readingList = textBookDBHelper.getReadingBySectionId(sectionId);
        // A reading page always gets state 1, so reading pages never hold back swiping. Each of
        // its questions then adds 1 if already passed, otherwise 0.
        for (int i = 0; i < readingList.size(); i++) {
            progressStateList.add(1);

            Reading reading = readingList.get(i);

            // Get question solo
            List<QuestionSolo> questionSoloList = textBookDBHelper.getQuestionByReadingId(reading.getId());

            // The index passed is the list entry just added, which equals the page's adapter
            // position. For a first reading with two questions, followed by a second reading, the
            // indexes are R1=0, ?=1, ?=2, R2=3.
            Fragment readingFragment = ReadingFragment.newInstance(progressStateList.size() - 1, reading);
            adapter.addFrag(readingFragment, "R" + (i + 1));

            for (QuestionSolo questionSolo : questionSoloList) {
                // Add pass state
                if (questionSolo.getPassed() == 1)
                    progressStateList.add(1);
                else
                    progressStateList.add(0);

                Fragment questionSoloFragment = QuestionSoloFragment.newInstance(progressStateList.size() - 1, questionSolo, sectionPosition);
                adapter.addFrag(questionSoloFragment, "?");
            }
        }


        // All fragments are added before the adapter is set. The adapter never calls
        // notifyDataSetChanged, so pages added later would not show.
        viewPager.setAdapter(adapter);

        // Initialize the progress list
        for (int i = 0; i < progressStateList.size(); i++) {
            // progressList starts as all zeros and is the same length as progressStateList.
            progressList.add(0);
        }

        // Position right after the first unpassed page, or -1 if every page is passed
        int currentIndex = -1;
        // Finds the first unpassed page. With states [1,1,0,0] the loop stops at i=2, so
        // currentIndex is 3.
        for (int i = 0; i < progressStateList.size(); i++) {
            if (progressStateList.get(i) == 0) {
                currentIndex = i + 1;
                break;
            }
        }

        if (currentIndex != -1) {
            // RELOAD_FRAGMENT is posted only when some page is still unpassed.
            EventBus.getDefault().post(new EventContainer(EventContainer.EventType.RELOAD_FRAGMENT));

            // Marks positions 0 to currentIndex-1 as 1. With currentIndex 3, positions 0, 1 and 2
            // become 1.
            for (int i = 0; i < currentIndex; i++) {
                progressList.set(i, 1);
            }
        } else {
            // When every page is passed, all progress entries become 1 and the pager stays on page
            // 0.
            for (int i = 0; i < progressStateList.size(); i++) {
                progressList.set(i, 1);
            }
        }

        // Opens on position currentIndex-2, the page just before the first unpassed one (position
        // 1 in the [1,1,0,0] example). When page 0 itself is unpassed, currentIndex is 1 and the
        // pager stays at 0.
        if (currentIndex > 1) {
            viewPager.setCurrentItem(currentIndex - 2, false);
        }

        // Swipe (or not)
        try {
            // If the section has no pages, get throws and the catch only prints the stack trace,
            // leaving the swipe direction unset.
            if (progressStateList.get(viewPager.getCurrentItem()) == 1) {
                viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.all);
            } else {
                viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.left);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // On every page change, reapplies the swipe rule for the selected page and posts
            // RELOAD_FRAGMENT.
            @Override
            public void onPageSelected(int position) {
                // Swipe (or not)
                if (progressStateList.get(position) == 1) {
                    viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.all);
                } else {
                    viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.left);
                }

                EventBus.getDefault().post(new EventContainer(EventContainer.EventType.RELOAD_FRAGMENT));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * No bounds check here. ViewPager clamps setCurrentItem to the range 0 to count-1.
     */
    public void viewPagerMoveNext() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void viewPagerMovePrevious() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    /**
     * Fragments call this with their own index. The swipe rule is applied at once, on the
     * assumption that pos is the page now on screen.
     */
    public void updateProgressStateList(int pos, int newState) {
        progressStateList.set(pos, newState);
        // Fix viewpager when finish answering
        if (progressStateList.get(pos) == 1) {
            viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.all);
        } else {
            viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.left);
        }
    }

    /**
     * The passed set is stored as a string in preferences, so adding a number already present
     * changes nothing. Its size is the count of distinct passed questions, which
     * gogoBackToActivity checks.
     */
    public void updateSectionQuestionNoPassed(int questionNo) {
        HashSet sectionPassedSet = Utils.stringToSet(Utils.getInstance().readFromPreferences(this, "pref_section_passed" + sectionId));
        sectionPassedSet.add(questionNo);
        Utils.getInstance().saveToPreferences(SolorlearnActivity.this, "pref_section_passed" + sectionId, Utils.setToString(sectionPassedSet));
    }

    /**
     * Positions in progressList match adapter positions, as set up in setupViewPager.
     */
    public int getProgressListAtPos(int pos) {
        return progressList.get(pos);
    }

    public void setProgressListAtPos(int pos, int newValue) {
        progressList.set(pos, newValue);
    }

    public int getProgressListSize() {
        return progressList.size();
    }

    /**
     * Joins the values, each followed by ", ", so [1, 0] becomes "1, 0, " and an empty list gives
     * "".
     */
    public String toString(ArrayList<Integer> list) {
        String result = "";
        for (Integer num : list) {
            result = result + num + ", ";
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so ad events reach this activity only
        // while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        clickBackHandler();
    }

    /**
     * With no correct answers, the activity leaves at once. Otherwise it shows the app's own
     * interstitial if that flag is set (the flag is cleared either way), or else the AdMob one. If
     * the ad cannot be shown, the activity leaves at once; if it is shown, leaving waits for
     * AdsClosedEvent.
     */
    private void clickBackHandler() {

        if (SessionData.getInstance().soloCorrectAnswers < 1) {
            goBackToActivity();
        } else {
            if (SessionData.getInstance().isDisplayingMyAds) {
                if (!Utils.showMyInterAds(this)) {
                    goBackToActivity();
                }
                SessionData.getInstance().isDisplayingMyAds = false;
            } else {
                if (!Utils.showInterAds(mInterstitialAd)) {
                    goBackToActivity();
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.AdsClosedEvent event) {

        // Finishes only after the ad closes, so the unlock check in goBackToActivity still runs
        // after an ad.
        goBackToActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.ShowInterAdsEvent event) {
        // Same ad choice as clickBackHandler, but without the correct-answer check.
        if (SessionData.getInstance().isDisplayingMyAds) {
            if (!Utils.showMyInterAds(this)) {
                goBackToActivity();
            }
            SessionData.getInstance().isDisplayingMyAds = false;
        } else {
            if (!Utils.showInterAds(mInterstitialAd)) {
                goBackToActivity();
            }
        }
    }

    /**
     * Unlocks the next section only when this section sits at the unlocked counter's position and
     * its count of distinct passed questions equals the stored total. The stored total defaults to
     * -1 when missing, which a set size never equals, so no unlock happens then.
     */
    public void goBackToActivity() {

        // Check if all questions of the current section are passed
        int currentUnlockedSectionNo = Utils.getInstance().readFromPreferencesInt(this, "pref_section_unlocked_counter", 0);
        if (sectionPosition == currentUnlockedSectionNo) {
            HashSet sectionPassedSet = Utils.stringToSet(Utils.getInstance().readFromPreferences(this, "pref_section_passed" + sectionId));
            int questionNo = Utils.getInstance().readFromPreferencesInt(this, "pref_section_no" + sectionId, -1);
            if (sectionPassedSet.size() == questionNo) {
                // Only increment the counter if the last section is passed all the quizz
                Utils.incrementUnlockedSectionCounter(this);
            }
        }

        finish();
    }

    /**
     * Keeps fragments and titles in two parallel lists, so addFrag must add both, in page order.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
