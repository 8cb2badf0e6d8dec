/*
 * Shows a two-tab pager, a sets list and a review list, under a toolbar whose title comes from a
 * Topic stored in preferences under "pref_topic_stat_" plus the current exam name. The selected
 * tab is mirrored into SessionData.mainActivityfragmentIndex, so the pager reopens on the last tab
 * used. Both the toolbar back area and the back key can go through clickBackHandler. In non-test
 * mode it copies the database's correct and incorrect counts into the stored Topic. It then clears
 * the current exam name in both session and preferences and starts a fresh task on another screen.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.Entity.Topic;
import adwords.fl.com.awords.Fragment.ListSetsFragment;
import adwords.fl.com.awords.Fragment.ReviewFragment;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private Toolbar toolbar;
    private ImageView ivSettings;
    private LinearLayout llBack;
    private TextView tvToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked so the text in tvToolbar is the only title shown.
        toolbar.setTitle("");
        llBack = findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBackHandler();
            }
        });
        //region Settings
        ivSettings = findViewById(R.id.iv_settings);
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent questionSettingIntent = new Intent(MainActivity.this,
                        RedistributeQuestionsActivity.class);
                startActivity(questionSettingIntent);
            }
        });
        toolbar.showOverflowMenu();
        //endregion
        tvToolbar = findViewById(R.id.tv_toolbar);
        // When no Topic can be read for this exam, fromString returns null and the generic
        // practice-test title string is used instead of a topic name.
        Topic currentStudyingTopic = Topic.fromString(Utils.getInstance().readFromPreferences(getApplicationContext(),
                "pref_topic_stat_" + SessionData.getInstance().currentExamName));
        if(currentStudyingTopic != null){
            tvToolbar.setText(currentStudyingTopic.getTopicName());
        }else{
            tvToolbar.setText(R.string.practice_test_title);
        }
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) this.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Both branches add the same kind of fragment; only the tab label changes with
        // isLearningFlashcard.
        if (SessionData.getInstance().isLearningFlashcard)
            adapter.addFrag(ListSetsFragment.newInstance(), getString(R.string.home_learn_fc));
        else
            adapter.addFrag(ListSetsFragment.newInstance(), getString(R.string.home_learn));
        adapter.addFrag(ReviewFragment.newInstance(), getString(R.string.home_review));
        viewPager.setAdapter(adapter);
        // Restores the saved tab before the page listener is attached, so this restore does not
        // itself write back to SessionData.
        viewPager.setCurrentItem(SessionData.getInstance().mainActivityfragmentIndex, true);

        // listen to pager changes
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist with two pages; any other position falls back to
                // storing 0.
                switch (position) {
                    case 0:
                        SessionData.getInstance().mainActivityfragmentIndex = 0;
                        break;
                    case 1:
                        SessionData.getInstance().mainActivityfragmentIndex = 1;
                        break;
                    default:
                        SessionData.getInstance().mainActivityfragmentIndex = 0;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * Fragments and titles sit in parallel lists that addFrag keeps the same length, so one
     * position indexes both. getCount reads the fragment list, so every page is added in
     * setupViewPager before the adapter is set on the pager.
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

    /**
     * Leaves the current exam and returns to a start screen. In test mode that is the
     * exam-selection screen; otherwise the latest answer counts are first saved into the exam's
     * Topic.
     */
    private void clickBackHandler() {
        Intent mainPageIntent = null;
        if (Constant.TEST_MODE) {
            mainPageIntent = new Intent(this, SelectExamActivity.class);
            mainPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            FlashcardDBHelper db;
            db = FlashcardDBHelper.getInstance(this);
            // The totals are read fresh from FlashcardDBHelper and stored into the Topic's studied
            // and missed fields.
            int numberOfCorrectQuestions = db.getNumberOfCorrectQuestions();
            int numberOfIncorrectQuestions = db.getNumberOfIncorrectQuestions();

            Topic currentStudyingTopic = Topic.fromString(Utils.getInstance().readFromPreferences(getApplicationContext(),
                    "pref_topic_stat_" + SessionData.getInstance().currentExamName));
            // Stats are only written back when a Topic already exists for this exam; with none,
            // nothing is created.
            if (currentStudyingTopic != null) {
                currentStudyingTopic.setQuestionStudied(numberOfCorrectQuestions);
                currentStudyingTopic.setQuestionMissed(numberOfIncorrectQuestions);
                // The Topic is stored as its Topic.toString form under the same key that onCreate
                // reads, so the next title lookup sees the new counts.
                Utils.getInstance().saveToPreferences(getApplicationContext(), "pref_topic_stat_" + SessionData.getInstance().currentExamName,
                        Topic.toString(currentStudyingTopic));
            }
            mainPageIntent = new Intent(this, SololearnHomeActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so the home screen becomes the only
            // activity and back cannot return here.
            mainPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // The exam name is kept as oldExamName before being cleared. The empty value is then
        // persisted under "currentExamName" so the cleared state outlives the session.
        SessionData.getInstance().oldExamName = SessionData.getInstance().currentExamName;
        SessionData.getInstance().currentExamName = "";
        Utils.getInstance().saveToPreferences(this.getBaseContext(), "currentExamName", SessionData.getInstance().currentExamName);
        startActivity(mainPageIntent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so this activity is already being finished before any
        // new screen is started.
        super.onBackPressed();
        // DATABASE_FILES_ST holds "|"-separated entries, with the pipe escaped because split takes
        // a regex. For example "a|b" splits into 2 and goes through clickBackHandler, while "a"
        // gives 1 and takes the single-database path, which does not save topic stats or clear the
        // exam name.
        if(SessionData.getInstance().configEntity.DATABASE_FILES_ST.split("\\|").length > 1){
            clickBackHandler();
        }else{
            if(Constant.TEST_MODE){
                finish();
            } else {
                Intent mainPageIntent = new Intent(this, SololearnHomeActivity.class);
                mainPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainPageIntent);
            }
        }
    }
}
