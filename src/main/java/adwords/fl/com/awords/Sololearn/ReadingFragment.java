/*
 * Shows one reading page inside a pager hosted by SolorlearnActivity: a title, an HTML body and an
 * image with a zoomable expanded copy, plus banner ads set up on the root view. newInstance packs
 * the page position and the Reading into the argument bundle, and onViewCreated reads both back to
 * fill the views. The fragment is registered on the default EventBus from onAttach to onDetach, so
 * font-size events resize the body text and reload events rerun the same progress step that
 * onResume runs. The continue button asks the activity to move the pager forward.
 */
package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Activity.BaseActivity;
import adwords.fl.com.awords.Entity.Reading;
import adwords.fl.com.awords.Fragment.BaseFragment;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.ImageAnimator;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ReadingFragment extends BaseFragment {

    /**
     * Bundle key for the Reading; the position is stored under the separate literal key
     * "solo_position".
     */
    public static final String ARG_READING = "solo_reading";

    private HtmlTextView tvReading;
    private TextView tvReadingTitle, tvSoloContinue;
    private AdView mAdView;
    private LinearLayout llAdView;
    private ImageView iv_display;
    private PhotoView imv_expanded_display;

    /**
     * Index of this page in the pager, read from the arguments and used to index the activity's
     * progress list.
     */
    private int position;

    /**
     * Example: newInstance(2, r) gives a fragment whose arguments hold 2 under "solo_position" and
     * r under ARG_READING.
     */
    public static ReadingFragment newInstance(int position, Reading reading) {

        Bundle args = new Bundle();
        args.putInt("solo_position", position);
        args.putParcelable(ARG_READING, reading);
        ReadingFragment fragment = new ReadingFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // rootView is the BaseFragment field; onViewCreated looks its views up through it rather
        // than through the view parameter.
        rootView = inflater.inflate(R.layout.fragment_reading, container, false);

        setHasOptionsMenu(false);

        Utils.setupBannerAds(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Depends on the fragment having been built by newInstance, since only that sets these
        // arguments.
        Reading reading = getArguments().getParcelable(ARG_READING);
        position = getArguments().getInt("solo_position");

        tvReadingTitle = (TextView) rootView.findViewById(R.id.tv_reading_title);
        tvReading = (HtmlTextView) rootView.findViewById(R.id.tv_reading);

        tvSoloContinue = (TextView) rootView.findViewById(R.id.tv_solo_continue);
        tvSoloContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast ties this page to SolorlearnActivity as host; any other host activity
                // throws ClassCastException here.
                SolorlearnActivity activity = (SolorlearnActivity)getActivity();
                activity.viewPagerMoveNext();
            }
        });

        tvReadingTitle.setText(reading.getTitle());
        tvReading.setHtml(reading.getContent());

        iv_display = (ImageView) rootView.findViewById(R.id.iv_display);
        imv_expanded_display = (PhotoView) rootView.findViewById(R.id.imv_expanded_display);
        // Loads the image named by the Reading into both the small view and the zoomable
        // PhotoView.
        ImageAnimator.bindImagesFromResources((BaseActivity)getActivity(), reading.getImage(), iv_display, imv_expanded_display);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventContainer eventContainer) {
        if (eventContainer.getEventType() == EventContainer.EventType.FONT_SIZE) {
            // The size comes from the shared SessionData value in sp, so every page follows the
            // same setting.
            tvReading.setTextSize(TypedValue.COMPLEX_UNIT_SP, SessionData.getInstance().originTextSize);
        } else if (eventContainer.getEventType() == EventContainer.EventType.RELOAD_FRAGMENT) {
            SolorlearnActivity activity = (SolorlearnActivity)getActivity();
            // Example: at position 3 with a list of size 5, if entry 3 is 1 then entry 4 is set to
            // 1; at the last position 4 the check 4 < 4 fails, so nothing is written past the end.
            if(activity.getProgressListAtPos(position) == 1 && position < activity.getProgressListSize()-1) {
                activity.setProgressListAtPos(position + 1, 1);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so events reach the fragment only while it
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the session text size each time the page resumes, in addition to the FONT_SIZE
        // event handler.
        tvReading.setTextSize(TypedValue.COMPLEX_UNIT_SP, SessionData.getInstance().originTextSize);
        SolorlearnActivity activity = (SolorlearnActivity)getActivity();
        // Same rule as the RELOAD_FRAGMENT branch: showing a page whose entry is 1 sets the next
        // page's entry to 1.
        if(activity.getProgressListAtPos(position) == 1 && position < activity.getProgressListSize()-1) {
            activity.setProgressListAtPos(position + 1, 1);
        }
    }
}
