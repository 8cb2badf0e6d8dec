/*
 * Home screen with two pages, topic selection and exam builder, in a ViewPager paired with an
 * icon-only TabLayout. SessionData.homefragmentIndex chooses the starting page, tab tint and
 * toolbar title, and is rewritten on every page change. onResume shows an interstitial except
 * during the first launch, and may open a rate dialog that can lead into a feedback-email dialog;
 * both depend on a counter kept by Utils. EventBus is registered between onStart and onStop to
 * show or hide a loading indicator. Back must be pressed twice within two seconds to exit.
 */
package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Activity.BaseActivity;
import adwords.fl.com.awords.Activity.PurchaseActivity;
import adwords.fl.com.awords.Activity.SettingActivity;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SololearnHomeActivity extends BaseActivity {

  private MaterialDialog feedbackDialog;
  private MaterialDialog emailDialog;
  private InterstitialAd mInterstitialAd;
  TabLayout tabLayout;
  private Toolbar toolbar;
  private ViewPager viewPager;

  /**
   * Parallel lists indexed by page. After initTabIcons each holds two entries, for quiz and exam,
   * matching the adapter's page order.
   */
  private ArrayList<Integer> listTabIcons = new ArrayList<Integer>();
  private ArrayList<Integer> listTabDesc = new ArrayList<Integer>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setupToolbar, which indexes listTabDesc.
    initTabIcons();
    setContentView(R.layout.activity_sololearn_home);
    setupToolbar();
    setSupportActionBar(toolbar);
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    setupViewPager(viewPager);
    setupTablayout();

    mInterstitialAd = Utils.setupInterOpenAds(this);
  }

  private void showRateDialog() {
    int iCount = Utils.getFeedbackCounter(this);
    // The dialog appears only when the counter is a multiple of 5 between 1 and 29. For example,
    // 10 shows it, while 12 or 30 does not. It is rebuilt unless one is still showing, and the else
    // branch dismisses a dialog left from an earlier build.
    if (iCount > 0 && iCount < Constant.FEEDBACK_DIALOG_LIMIT && iCount % Constant.FEEDBACK_DIALOG_INTERVAL == 0) {
      if (feedbackDialog == null || !feedbackDialog.isShowing()) buildDialog();
      if (feedbackDialog != null) feedbackDialog.show();
    } else {
      if (feedbackDialog != null) feedbackDialog.dismiss();
    }
  }

  private void setupTablayout() {
    tabLayout = (TabLayout) findViewById(R.id.tablayout);
    tabLayout.setupWithViewPager(viewPager);
    // The loop assumes the tab count equals listTabDesc's size (two). Only tabs other than the
    // start page are tinted with the unselected color here. The start tab keeps its drawable's own
    // color until a select or unselect callback recolors it.
    for (int i = 0; i < listTabDesc.size(); i++) {
      tabLayout.getTabAt(i).setIcon(listTabIcons.get(i));
      if (i != SessionData.getInstance().homefragmentIndex) {
        int colorUnselected = ContextCompat.getColor(this, R.color.homeTabTextColor);
        tabLayout.getTabAt(i).getIcon().setColorFilter(colorUnselected, PorterDuff.Mode.SRC_IN);
      }
    }

    // Extends ViewPagerOnTabSelectedListener and calls super in each callback, so tapping a tab
    // still switches pages; the overrides only add icon tinting.
    tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        int colorSelected = ContextCompat.getColor(SololearnHomeActivity.this, R.color.homeTabTextColorSelected);
        tab.getIcon().setColorFilter(colorSelected, PorterDuff.Mode.SRC_IN);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        super.onTabUnselected(tab);
        int color = ContextCompat.getColor(SololearnHomeActivity.this, R.color.homeTabTextColor);
        tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        super.onTabReselected(tab);
      }
    });
  }

  private void initTabIcons() {
    listTabIcons.add(R.drawable.ic_tab_course);
    listTabIcons.add(R.drawable.ic_tab_quiz);
    listTabIcons.add(R.drawable.ic_tab_exam);
    listTabIcons.add(R.drawable.ic_tab_card);

    listTabDesc.add(R.string.home_guide_desc);
    listTabDesc.add(R.string.home_learn_desc);
    listTabDesc.add(R.string.home_exam_desc);
    listTabDesc.add(R.string.home_card_desc);

    // Only the quiz and exam tabs are shown
    Utils.removeElementByValue(listTabIcons, R.drawable.ic_tab_course);
    Utils.removeElementByValue(listTabDesc, R.string.home_guide_desc);
    // What remains is [quiz, exam], in the same order as the pages added in setupViewPager.
    Utils.removeElementByValue(listTabIcons, R.drawable.ic_tab_card);
    Utils.removeElementByValue(listTabDesc, R.string.home_card_desc);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    // Hides the item at index 0 of the inflated menu once the full version is unlocked.
    if (Utils.hasUserUnlockedFull()) {
      menu.getItem(0).setVisible(false);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_settings) {
      startActivity(new Intent(this, SettingActivity.class));
    } else if (id == R.id.action_purchase) {
      startActivity(new Intent(this, PurchaseActivity.class));
    } else if (id == R.id.action_feedback) {
      Utils.sendEmailFeedback(this, getString(R.string.home_feedback_for));
    }

    return super.onOptionsItemSelected(item);
  }

  private void setupToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.showOverflowMenu();
    // Only index 0 gets the app-name prefix, as in onPageSelected. homefragmentIndex must be below
    // listTabDesc's size, or get throws.
    if (SessionData.getInstance().homefragmentIndex == 0) {
      toolbar.setTitle(getString(R.string.app_name) + " " +
          getString(listTabDesc.get(SessionData.getInstance().homefragmentIndex)));
    } else {
      toolbar.setTitle(listTabDesc.get(SessionData.getInstance().homefragmentIndex));
    }
  }

  private void setupViewPager(ViewPager viewPager) {
    ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
    adapter.addFrag(SelectTopicFragment.newInstance(), getString(R.string.home_test_tab));
    adapter.addFrag(ExamBuilderFragment.newInstance(), getString(R.string.home_exam_tab));
    viewPager.setAdapter(adapter);
    // Set before the listener is attached, so restoring the saved page doesn't call
    // onPageSelected.
    viewPager.setCurrentItem(SessionData.getInstance().homefragmentIndex);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrollStateChanged(int state) {
      }

      public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {
      }

      public void onPageSelected(int position) {
        SessionData.getInstance().homefragmentIndex = position;
        if (SessionData.getInstance().homefragmentIndex == 0) {
          toolbar.setTitle(getString(R.string.app_name) + " " +
              getString(listTabDesc.get(SessionData.getInstance().homefragmentIndex)));
        } else {
          toolbar.setTitle(listTabDesc.get(SessionData.getInstance().homefragmentIndex));
        }
      }
    });
    // A limit of 3 is more than the two pages, so both fragments stay alive.
    viewPager.setOffscreenPageLimit(3);
  }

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
      // Null titles leave the tabs showing only the icons set in setupTablayout.
      return null;
    }
  }

  /**
   * autoDismiss is off, so each button closes the dialog itself. Positive logs "5", calls
   * hideFeedbackDialog and opens the store listing. Negative logs "1", increments the counter and
   * opens the email dialog. Neutral only increments the counter. Incrementing moves it off the
   * current multiple of 5, for example from 10 to 11, so the next resume doesn't show the dialog
   * again at that count.
   */
  private void buildDialog() {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title("Rate Me")
        .content("We hope you're loving our app. If you are, would you mind taking a quick moment to leave us a positive review?")
        .positiveText("4-5*")
        .negativeText("1-3*")
        .neutralText("Later")
        .autoDismiss(false)
        .canceledOnTouchOutside(false)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            Utils.logEvent("RateApp", "5");
            Utils.hideFeedbackDialog(SololearnHomeActivity.this);
            rateApp();
          }
        })
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            Utils.logEvent("RateApp", "1");
            Utils.incrementFeedbackCounter(SololearnHomeActivity.this);
            feedbackDialog.dismiss();
            buildEmailDialog();
            if (emailDialog != null) emailDialog.show();
          }
        })
        .onNeutral(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            Utils.incrementFeedbackCounter(SololearnHomeActivity.this);
            feedbackDialog.dismiss();
          }
        });
    builder.positiveColor(ContextCompat.getColor(this, R.color.colorPrimary));
    builder.negativeColor(ContextCompat.getColor(this, R.color.colorPrimary));
    builder.neutralColor(ContextCompat.getColor(this, R.color.gray1));
    feedbackDialog = builder.build();
  }

  /**
   * Built only from the negative rate button. Both buttons dismiss it, and OK then opens the
   * feedback email.
   */
  private void buildEmailDialog() {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title("We need your help!")
        .content("Would you like to send your feedback to our developers to make this app better?")
        .positiveText("OK")
        .negativeText("NO, THANKS")
        .autoDismiss(false)
        .canceledOnTouchOutside(false)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            emailDialog.dismiss();
            Utils.sendEmailFeedback(SololearnHomeActivity.this, getString(R.string.home_feedback_for));
          }
        })
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            emailDialog.dismiss();
          }
        });
    builder.positiveColor(ContextCompat.getColor(this, R.color.colorPrimary));
    builder.negativeColor(ContextCompat.getColor(this, R.color.gray1));

    emailDialog = builder.build();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(EventContainer event) {
    // Other event types, such as FONT_SIZE, are ignored here.
    if (event.getEventType() == EventContainer.EventType.DISPLAY_LOADING) {
      showProgress("Loading data...");
    } else if (event.getEventType() == EventContainer.EventType.HIDE_LOADING) {
      dismisProgress();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
    // The first-launch flag is cleared on the first stop, so onResume during the first session
    // skips the ad, while every later resume shows it.
    if (Utils.getInstance().readFromPreferencesBoolean(this, "pref_firsttime_open_app", true)) {
      Utils.getInstance().saveToPreferences(this, "pref_firsttime_open_app", false);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!Utils.getInstance().readFromPreferencesBoolean(this, "pref_firsttime_open_app", true)) {
      Utils.showInterAds(mInterstitialAd, true);
    }
    showRateDialog();
  }

  private void rateApp() {
    // If no app handles the ACTION_VIEW intent, startActivity throws, and the catch shows a toast
    // instead.
    try {
      Intent rateIntent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=com.example.quizapp"));
      startActivity(rateIntent);
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(),
          "Unable to Connect! Try Again...", Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }

  /**
   * Set by the first back press and cleared 2000 ms later by the posted Runnable; only a second
   * press within that window reaches super.onBackPressed.
   */
  boolean doubleBackToExitPressedOnce = false;

  @Override
  public void onBackPressed() {
    if (doubleBackToExitPressedOnce) {
      super.onBackPressed();
      return;
    }

    this.doubleBackToExitPressedOnce = true;
    Toast.makeText(this, "Please click BACK again to exit",
        Toast.LENGTH_SHORT).show();

    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        doubleBackToExitPressedOnce = false;
      }
    }, 2000);
  }
}
