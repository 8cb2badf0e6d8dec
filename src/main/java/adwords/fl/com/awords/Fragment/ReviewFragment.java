/*
 * Shows review statistics for the current question bank. It reads the correct, incorrect and
 * bookmarked counts from FlashcardDBHelper, derives attempted and unanswered counts, and writes
 * them into labels and progress bars. Four tab layouts select one category and animate its bar.
 * Four action layouts open LearnModesActivity with a negative set index that identifies the
 * category; a category with zero entries gets a toast instead. The unanswered action additionally
 * requires the current exam to be marked purchased in SessionData. Bars are reset to zero and
 * re-animated on resume and on visibility changes, and the counts are only reloaded when the view
 * is recreated.
 */
package adwords.fl.com.awords.Fragment;

import adwords.fl.com.awords.Activity.LearnModesActivity;
import adwords.fl.com.awords.Activity.PurchaseActivity;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.util.ArrayList;

public class ReviewFragment extends BaseFragment {
    /**
     * Negative codes passed as LearnModesActivity.EXTRA_PREVIEW_SET_INDEX to pick which review
     * category to preview.
     */
    public static final int SET_INDEX_MISSED = -1;
    public static final int SET_INDEX_PASSES = -2;
    public static final int SET_INDEX_BM = -3;
    public static final int SET_INDEX_UNANS = -4;

    /**
     * Order matters: positions 0 to 3 (unanswered, missed, passed, bookmarked) match the indexes
     * passed to selectReviewLayout by the tab listeners.
     */
    private ArrayList<LinearLayout> llReviewList = new ArrayList<>();
    private LinearLayout llReviewUnanswered, llReviewMissed, llReviewPassed, llReviewBM;
    private LinearLayout llMissed, llPassed, llUnans, llBookmarked;
    private TextView tvNumUnans, tvNumMissed, tvNumPassed, tvNumBM;
    private TextView tvNumUnans2, tvNumMissed2, tvNumPassed2, tvNumBM2;
    private TextView tvReviewDesc;
    private RoundCornerProgressBar pbReviewMissed, pbReviewPassed, pbReviewUnans, pbReviewBM;
    private int numberOfIncorrect;
    private int numberOfCorrect;
    private int numberOfUnanswered;
    private int numberOfBookmarked;
    private int numberOfAttempt;
    private int totalNumber;

    public ReviewFragment() {
    }

    public static ReviewFragment newInstance() {
        Bundle args = new Bundle();
        ReviewFragment fragment = new ReviewFragment();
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
        rootView = inflater.inflate(R.layout.fragment_review, container, false);

        llReviewUnanswered = (LinearLayout) rootView.findViewById(R.id.ll_review_unanswered);
        llReviewMissed = (LinearLayout) rootView.findViewById(R.id.ll_review_missed);
        // The missed tab starts out selected, although the description text and bar animation are
        // only set when a tab is clicked.
        llReviewMissed.setSelected(true);
        llReviewPassed = (LinearLayout) rootView.findViewById(R.id.ll_review_passed);
        llReviewBM = (LinearLayout) rootView.findViewById(R.id.ll_review_bookmarked);

        // The list is a field that outlives the view, so it is cleared before being refilled when
        // onCreateView runs again; otherwise stale layouts would pile up and shift the positions.
        llReviewList.clear();
        llReviewList.add(llReviewUnanswered);
        llReviewList.add(llReviewMissed);
        llReviewList.add(llReviewPassed);
        llReviewList.add(llReviewBM);

        llMissed = (LinearLayout) rootView.findViewById(R.id.ll_missed);
        llPassed = (LinearLayout) rootView.findViewById(R.id.ll_passed);
        llUnans = (LinearLayout) rootView.findViewById(R.id.ll_unans);
        llBookmarked = (LinearLayout) rootView.findViewById(R.id.ll_bookmarked);

        tvNumUnans = (TextView) rootView.findViewById(R.id.tv_num_unans);
        tvNumMissed = (TextView) rootView.findViewById(R.id.tv_num_missed);
        tvNumPassed = (TextView) rootView.findViewById(R.id.tv_num_passed);
        tvNumBM = (TextView) rootView.findViewById(R.id.tv_num_bm);

        tvNumUnans2 = (TextView) rootView.findViewById(R.id.tv_num_unans2);
        tvNumMissed2 = (TextView) rootView.findViewById(R.id.tv_num_missed2);
        tvNumPassed2 = (TextView) rootView.findViewById(R.id.tv_num_passed2);
        tvNumBM2 = (TextView) rootView.findViewById(R.id.tv_num_bm2);

        pbReviewMissed = (RoundCornerProgressBar) rootView.findViewById(R.id.pb_review_missed);
        pbReviewPassed = (RoundCornerProgressBar) rootView.findViewById(R.id.pb_review_passed);
        pbReviewUnans = (RoundCornerProgressBar) rootView.findViewById(R.id.pb_review_unans);
        pbReviewBM = (RoundCornerProgressBar) rootView.findViewById(R.id.pb_review_bm);
        tvReviewDesc = (TextView) rootView.findViewById(R.id.tv_review_desc);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FlashcardDBHelper dbHelper = FlashcardDBHelper.getInstance(getActivity());

        // Unanswered is derived rather than queried: with 100 questions, 30 correct and 10
        // incorrect, attempts are 40 and unanswered is 60. Bookmarks do not count as attempts.
        numberOfIncorrect = dbHelper.getNumberOfIncorrectQuestions();
        numberOfCorrect = dbHelper.getNumberOfCorrectQuestions();
        numberOfBookmarked = dbHelper.getNumberOfBookmarkedQuestions();
        numberOfAttempt = numberOfCorrect + numberOfIncorrect;
        // The question total is narrowed to int so it can serve as the bar maximum and in the
        // formatted labels.
        totalNumber = (int) dbHelper.getNumberOfQuestions();
        numberOfUnanswered = totalNumber - numberOfAttempt;

        tvNumUnans.setText("" + numberOfUnanswered);
        tvNumMissed.setText("" + numberOfIncorrect);
        tvNumPassed.setText("" + numberOfCorrect);
        tvNumBM.setText("" + numberOfBookmarked);
        // The second label shows each count against the total, for example "60 of 100 questions".
        tvNumUnans2.setText(String.format("%d of %d questions", numberOfUnanswered, totalNumber));
        tvNumMissed2.setText(String.format("%d of %d questions", numberOfIncorrect, totalNumber));
        tvNumPassed2.setText(String.format("%d of %d questions", numberOfCorrect, totalNumber));
        tvNumBM2.setText(String.format("%d of %d questions", numberOfBookmarked, totalNumber));

        // Every bar shares the question total as its maximum, so each one shows its category's
        // share of all questions.
        pbReviewMissed.setMax(totalNumber);
        pbReviewPassed.setMax(totalNumber);
        pbReviewUnans.setMax(totalNumber);
        pbReviewBM.setMax(totalNumber);

        // Bars start empty so that the animation in onResume or setUserVisibleHint grows them from
        // zero.
        pbReviewMissed.setProgress(0);
        pbReviewPassed.setProgress(0);
        pbReviewUnans.setProgress(0);
        pbReviewBM.setProgress(0);
        // Each tab click highlights its layout, sets the matching description and animates only
        // that category's bar, over 500 ms.
        llReviewUnanswered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReviewLayout(0);
                tvReviewDesc.setText(getString(R.string.review_unanswered));
                animateProgressBar(pbReviewUnans, numberOfUnanswered, 500);
            }
        });
        llReviewMissed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReviewLayout(1);
                tvReviewDesc.setText(getString(R.string.review_missed_title));
                animateProgressBar(pbReviewMissed, numberOfIncorrect, 500);
            }
        });
        llReviewPassed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReviewLayout(2);
                tvReviewDesc.setText(getString(R.string.review_passed_title));
                animateProgressBar(pbReviewPassed, numberOfCorrect, 500);
            }
        });
        llReviewBM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReviewLayout(3);
                tvReviewDesc.setText(getString(R.string.bookmarked));
                animateProgressBar(pbReviewBM, numberOfBookmarked, 500);
            }
        });

        // Logs the event first. If there are no missed questions it shows a mode-specific toast
        // and returns before any activity is launched.
        llMissed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logEvent("REVIEW_missed");
                if (numberOfIncorrect == 0) {
                    if (SessionData.getInstance().isLearningFlashcard) {
                        Toast.makeText(getActivity(), R.string.review_toast_missed_fc, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.review_toast_missed, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Intent intent = new Intent(getActivity(), LearnModesActivity.class);
                intent.putExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, SET_INDEX_MISSED);
                getActivity().startActivity(intent);
            }
        });

        llPassed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logEvent("REVIEW_passed");
                if (numberOfCorrect == 0) {
                    if (SessionData.getInstance().isLearningFlashcard) {
                        Toast.makeText(getActivity(), R.string.review_toast_passed_fc, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.review_toast_passed, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Intent intent = new Intent(getActivity(), LearnModesActivity.class);
                intent.putExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, SET_INDEX_PASSES);
                getActivity().startActivity(intent);
            }
        });

        llUnans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logEvent("REVIEW_unans");
                // The purchase check runs before the count check, so an unpurchased exam always
                // leads to PurchaseActivity even when nothing is unanswered.
                if (!SessionData.getInstance().hmIsPurchase.get(SessionData.getInstance().currentExamName)) {
                    Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                    getActivity().startActivity(intent);
                } else if (numberOfUnanswered == 0) {
                    if (SessionData.getInstance().isLearningFlashcard) {
                        Toast.makeText(getActivity(), "No unanswered terms at this time", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "No unanswered questions at this time", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LearnModesActivity.class);
                    intent.putExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, SET_INDEX_UNANS);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Same flow as the missed and passed actions, but it depends on the bookmark count and
        // sends SET_INDEX_BM.
        llBookmarked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logEvent("REVIEW_bookmark");
                if (numberOfBookmarked == 0) {
                    if (SessionData.getInstance().isLearningFlashcard) {
                        Toast.makeText(getActivity(), R.string.review_toast_bookmark_fc, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.review_toast_bookmark, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Intent intent = new Intent(getActivity(), LearnModesActivity.class);
                intent.putExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, SET_INDEX_BM);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Marks exactly the layout at the given position as selected and clears the rest; a position
     * outside 0 to 3 leaves none selected.
     */
    private void selectReviewLayout(int selectedPosition) {
        for (int i = 0; i < llReviewList.size(); i++) {
            if (i == selectedPosition) {
                llReviewList.get(i).setSelected(true);
            } else {
                llReviewList.get(i).setSelected(false);
            }
        }
    }

    /**
     * Replays the fill animation for all four bars using the counts stored during the last
     * onViewCreated.
     */
    private void animateAllProgressBars() {
        animateProgressBar(pbReviewMissed, numberOfIncorrect, 500);
        animateProgressBar(pbReviewPassed, numberOfCorrect, 500);
        animateProgressBar(pbReviewUnans, numberOfUnanswered, 500);
        animateProgressBar(pbReviewBM, numberOfBookmarked, 500);
    }

    /**
     * Resets the bar to 0, then animates its "progress" property up to the target value, which
     * ObjectAnimator applies through the bar's progress setter. For example, 10 missed out of 100
     * with a duration of 500 fills one tenth of the bar in half a second, slowing toward the end.
     * A null bar is skipped, which covers calls that arrive before onCreateView has bound the
     * views.
     */
    private void animateProgressBar(RoundCornerProgressBar pb, float progress, int animationDuration) {
        if (pb != null) {
            pb.setProgress(0);
            ObjectAnimator animation = ObjectAnimator.ofFloat(pb, "progress", progress);

            animation.setDuration(animationDuration);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }
    }

    /**
     * When the fragment becomes visible all bars animate. When it is hidden they are reset to
     * zero, so the next appearance starts again from empty.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            animateAllProgressBars();
        } else {
            // The reset runs only once every bar is bound, because this callback can fire before
            // the view exists.
            if (pbReviewMissed != null && pbReviewPassed != null && pbReviewUnans != null && pbReviewBM != null) {
                pbReviewMissed.setProgress(0);
                pbReviewPassed.setProgress(0);
                pbReviewUnans.setProgress(0);
                pbReviewBM.setProgress(0);
            }
        }
    }

    /**
     * Animates on every resume, including the first one after onViewCreated has reset the bars to
     * zero.
     */
    @Override
    public void onResume() {
        super.onResume();
        animateAllProgressBars();
    }
}
