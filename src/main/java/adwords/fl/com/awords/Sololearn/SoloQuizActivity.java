/*
 * Runs a paged quiz. onCreate resets the shared SessionData counters and reads the section-id
 * extra. setupViewPager then loads questions through TextBookDBHelper and builds one
 * QuestionQuizFragment page per question. The extra is either the final-exam marker, which draws
 * up to 50 random questions, or a "|"-separated list of section ids whose questions are pooled and
 * sampled down to 10. Answer events from the fragments reach updateProgressBar through EventBus,
 * which is registered only between onStart and onStop. Leaving goes through clickBackHandler,
 * which may show an interstitial first, and reaches goBackToActivity either directly or when an
 * AdsClosedEvent arrives; goBackToActivity saves the score and finishes.
 */
package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Activity.BaseActivity;
import adwords.fl.com.awords.Entity.QuestionSolo;
import adwords.fl.com.awords.Entity.Reading;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SoloQuizActivity extends BaseActivity {

  public static final String EXTRA_SECTION_IDS = "extra_section_ids";
  public static final String EXTRA_SECTION_FINAL = "extra_section_final";
  /**
   * Section ids in the order they appear in the extra; a token that fails to parse is stored as 0.
   * Stays empty for the final exam.
   */
  private ArrayList<Integer> sectionIdsList = new ArrayList<Integer>();

  private CustomViewPager viewPager;
  private RoundCornerProgressBar progressBar;
  private TabLayout tabLayout;
  private String sectionIds;
  private LinearLayout llBack;
  private LinearLayout llFontSize;
  private TextView tvSectionTitle;

  public ArrayList<Integer> getSectionIdsList() {
    return sectionIdsList;
  }

  private InterstitialAd mInterstitialAd;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_solo_quiz);
    mInterstitialAd = Utils.setupInterAds(this);
    tvSectionTitle = (TextView) findViewById(R.id.tv_section_title);
    viewPager = (CustomViewPager) findViewById(R.id.viewpager);
    llBack = (LinearLayout) findViewById(R.id.ll_back);
    llFontSize = (LinearLayout) findViewById(R.id.ll_font_size);
    progressBar = (RoundCornerProgressBar) findViewById(R.id.progressbar_quiz);
    // These counters sit in the SessionData singleton shared with the fragments and are reset so a
    // previous run's totals don't carry over. At this point soloTotalQuestion is 0, so the bar's
    // real maximum is applied only on the next updateProgressBar, which a QuizAnswerEvent
    // triggers.
    SessionData.getInstance().soloCorrectAnswers = 0;
    SessionData.getInstance().soloInCorrectAnswers = 0;
    SessionData.getInstance().soloTotalQuestion = 0;
    updateProgressBar();

    sectionIds = getIntent().getStringExtra(EXTRA_SECTION_IDS);
    // The caller must supply this extra, because it is compared with equals directly.
    if (sectionIds.equals(EXTRA_SECTION_FINAL)) {
      tvSectionTitle.setText("Final exam");
    } else {
      // parsing
      StringTokenizer tokenizer = new StringTokenizer(sectionIds, "|");
      while (tokenizer.hasMoreElements()) {
        int sectionId = 0;
        try {
          sectionId = Integer.parseInt(tokenizer.nextElement().toString());
        } catch (Exception e) {
          e.printStackTrace();
        }
        sectionIdsList.add(sectionId);
      }
      tvSectionTitle.setText("Quiz");
    }

    // Must run after parsing, because setupViewPager reads both sectionIds and sectionIdsList.
    setupViewPager();

    tabLayout = (TabLayout) findViewById(R.id.tablayout);
    tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    // Tab labels come from the adapter's getPageTitle, so they read "1", "2" and so on.
    tabLayout.setupWithViewPager(viewPager);
    llBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        clickBackHandler();
      }
    });

    llFontSize.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        int size = SessionData.getInstance().originTextSize;
        // Each tap grows the size by 15%, truncated, and wraps to 16 once it passes 35:
        // 16→18→20→23→26→29→33→37, and 37 becomes 16. The new size goes into SessionData, and a
        // FONT_SIZE event is posted for subscribers to re-read it.
        size = (int) (size + size * 0.15);
        if (size > 35) {
          size = 16;
        }
        SessionData.getInstance().originTextSize = size;
        EventBus.getDefault().post(new EventContainer(EventContainer.EventType.FONT_SIZE));
      }
    });
  }

  /**
   * Fills the adapter from the database, sets soloTotalQuestion to the number of questions
   * actually obtained, and installs the swipe gating.
   */
  private void setupViewPager() {
    ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
    TextBookDBHelper dbHelper = TextBookDBHelper.getInstance(this);
    ArrayList<QuestionSolo> listAllQuestions = new ArrayList<QuestionSolo>();
    List<QuestionSolo> listQuestions = new ArrayList<QuestionSolo>();
    try {
      if (sectionIds.equals(EXTRA_SECTION_FINAL)) {
        // Both branches below set the total to the returned count; for example, 32 questions back
        // gives a total of 32.
        listQuestions = dbHelper.getRandomQuestions(Constant.GUIDE_EXAM_NO);
        if (listQuestions.size() == Constant.GUIDE_EXAM_NO) {
          SessionData.getInstance().soloTotalQuestion = Constant.GUIDE_EXAM_NO;
        } else {
          SessionData.getInstance().soloTotalQuestion = listQuestions.size();
        }
      } else {
        for (int i = 0; i < sectionIdsList.size(); i++) {
          int sectionId = sectionIdsList.get(i);
          // Ids with no matching section, such as a 0 from a failed parse, add nothing to the
          // pool.
          if (dbHelper.getSectionById(sectionId) != null) {
            List<Reading> listReadingBySection = dbHelper.getReadingBySectionId(sectionId);
            for (int j = 0; j < listReadingBySection.size(); j++) {
              List<QuestionSolo> listQuestionSolos =
                  dbHelper.getQuestionByReadingId(listReadingBySection.get(j).getId());

              for (QuestionSolo mQuestionSolo : listQuestionSolos) {
                listAllQuestions.add(mQuestionSolo);
              }
            }
          }
        }
        // The whole pool from all sections is sampled; a pool of 6 gives 6 pages and a total of 6.
        listQuestions = Utils.pickNRandom(listAllQuestions, Constant.GUIDE_QUIZ_NO);
        if (listQuestions.size() == Constant.GUIDE_QUIZ_NO) {
          SessionData.getInstance().soloTotalQuestion = Constant.GUIDE_QUIZ_NO;
        } else {
          SessionData.getInstance().soloTotalQuestion = listQuestions.size();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    for (int i = 0; i < listQuestions.size(); i++) {
      adapter.addFrag(QuestionQuizFragment.newInstance(listQuestions.get(i)), "" + (i + 1));
    }
    viewPager.setAdapter(adapter);
    // Keeps up to 5 pages on each side of the current one alive.
    viewPager.setOffscreenPageLimit(5);
    // Swiping both ways is allowed only while the current index is below the answered count;
    // otherwise only the left direction is allowed. Example: with 3 answered, page 2 allows all
    // directions and page 3 allows left only. On entry 0 are answered, so page 0 starts
    // restricted.
    if (viewPager.getCurrentItem()
        < SessionData.getInstance().soloCorrectAnswers
        + SessionData.getInstance().soloInCorrectAnswers) {
      viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.all);
    } else {
      viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.left);
    }
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrollStateChanged(int state) {
      }

      public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {
      }

      // The gating is re-evaluated on every page change, so answers given in the fragments take
      // effect at the next move.
      public void onPageSelected(int position) {
        if (viewPager.getCurrentItem()
            < SessionData.getInstance().soloCorrectAnswers
            + SessionData.getInstance().soloInCorrectAnswers) {
          viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.all);
        } else {
          viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.left);
        }
      }
    });
  }

  public void viewPagerMoveNext() {
    // ViewPager clamps out-of-range items, so calling this on the last page (or the previous-page
    // call on the first page) leaves the page unchanged.
    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
  }

  public void viewPagerMovePrevious() {
    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with unregister in onStop; events posted while the activity is stopped are not
    // delivered to it.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Keeps two parallel lists, one of fragments and one of titles, filled by addFrag. All pages
   * must be added before setAdapter.
   */
  class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private final List<String> mFragmentTitleList = new ArrayList<String>();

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

  @Override
  public void onBackPressed() {
    clickBackHandler();
  }

  private void clickBackHandler() {
    // With no correct answers, no ad is tried and the screen closes at once.
    if (SessionData.getInstance().soloCorrectAnswers < 1) {
      goBackToActivity();
      return;
    }

    // isDisplayingMyAds chooses the app's own interstitial and is cleared after one attempt, so
    // the next exit uses mInterstitialAd. When a show call returns false, the screen leaves at
    // once. Otherwise leaving waits for the AdsClosedEvent handler.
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

  @Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(Utils.AdsClosedEvent event) {
    goBackToActivity();
  }

  /**
   * Same ad choice as clickBackHandler, but without the correct-answer check.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(Utils.ShowInterAdsEvent event) {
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

  public void goBackToActivity() {
    // The key is the prefix plus the raw extra, for example "pref_quiz_passed3|7", or the
    // final-exam marker appended to the prefix. Nothing is saved while a shortcut section is being
    // taken.
    if (!SessionData.getInstance().isTakingShortcutSection) {
      Utils.getInstance()
          .saveToPreferences(this, "pref_quiz_passed" + sectionIds,
              SessionData.getInstance().soloCorrectAnswers);
    }
    finish();
  }

  private void updateProgressBar() {
    // Example: a total of 10 with 6 correct and 2 wrong gives progress 6 and secondary progress 8.
    progressBar.setMax(SessionData.getInstance().soloTotalQuestion);
    progressBar.setProgress(SessionData.getInstance().soloCorrectAnswers);
    progressBar.setSecondaryProgress(SessionData.getInstance().soloCorrectAnswers +
        SessionData.getInstance().soloInCorrectAnswers);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(QuestionQuizFragment.QuizAnswerEvent event) {
    updateProgressBar();
  }
}
