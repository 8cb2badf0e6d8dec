/*
 * Builds the practice screen, which offers a matching game and an exam simulator. onCreateView
 * inflates the layout, binds the views and shows or hides the two cards, choosing between
 * flashcard-mode and regular Constant flags based on SessionData.isLearningFlashcard.
 * onViewCreated then fills in the labels and attaches the button listeners, so it relies on
 * onCreateView having already assigned every field it touches. The start button records the home
 * tab index in the shared SessionData singleton and restarts SololearnHomeActivity as a new task.
 * The match button opens MatchingGameActivity.
 */
package adwords.fl.com.awords.Fragment;

import adwords.fl.com.awords.Activity.MatchingGameActivity;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.SoundPlayerUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ExamFragment extends BaseFragment {

    private TextView tvQuestionNumber, tvSubTitleMatch, tvContentMatch;
    private Button btStart, btStartMatch;
    private CardView cardMatchingGame, cardExamSimulator;

    public ExamFragment() {
        super();
    }

    /**
     * The arguments bundle is empty, so nothing is configured per instance; all content comes from
     * SessionData.
     */
    public static ExamFragment newInstance() {
        Bundle args = new Bundle();
        ExamFragment fragment = new ExamFragment();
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
        rootView = inflater.inflate(R.layout.fragment_play, container, false);
        btStart = (Button) rootView.findViewById(R.id.btStart);
        btStartMatch = (Button) rootView.findViewById(R.id.btStartMatch);

        tvQuestionNumber = (TextView) rootView.findViewById(R.id.tvQuestionNumber);

        cardMatchingGame = (CardView) rootView.findViewById(R.id.card_matching_game);
        // Visibility is decided once per view creation, so a change to the learning mode only
        // takes effect once the view is rebuilt.
        if (SessionData.getInstance().isLearningFlashcard) {
            if (Constant.SHOW_MATCHING_GAME_FC) {
                cardMatchingGame.setVisibility(View.VISIBLE);
            } else {
                cardMatchingGame.setVisibility(View.GONE);
            }
        } else {
            if (Constant.SHOW_MATCHING_GAME) {
                cardMatchingGame.setVisibility(View.VISIBLE);
            } else {
                cardMatchingGame.setVisibility(View.GONE);
            }
        }
        cardExamSimulator = (CardView) rootView.findViewById(R.id.card_exam_simulator);
        if (SessionData.getInstance().isLearningFlashcard) {
            if (Constant.SHOW_EXAM_SIMULATOR_FC) {
                cardExamSimulator.setVisibility(View.VISIBLE);
            } else {
                cardExamSimulator.setVisibility(View.GONE);
            }
        } else {
            if (Constant.SHOW_EXAM_SIMULATOR) {
                cardExamSimulator.setVisibility(View.VISIBLE);
            } else {
                cardExamSimulator.setVisibility(View.GONE);
            }
        }

        tvSubTitleMatch = (TextView) rootView.findViewById(R.id.tvQuestionNumberMatch);
        tvContentMatch = (TextView) rootView.findViewById(R.id.tvContentMatch);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The count is prefixed to a mode-specific unit word, so a count of 20 gives "20 "
        // followed by the terms string.
        if (SessionData.getInstance().isLearningFlashcard) {
            //Flashcards
            tvQuestionNumber.setText(String.valueOf(SessionData.getInstance().getExamQuestionCount()) + " " + getContext().getString(R.string.fragment_sets_term_fc));
        } else {
            tvQuestionNumber.setText(String.valueOf(SessionData.getInstance().getExamQuestionCount()) + " " + getContext().getString(R.string.fragment_sets_term));
        }

        btStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SololearnHomeActivity.class);
                // The index is set before the activity starts so the relaunched home activity can
                // read which tab to open.
                SessionData.getInstance().homefragmentIndex = 1;
                // NEW_TASK together with CLEAR_TASK removes the existing back stack, so the home
                // activity becomes the only activity and Back does not return to this screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

            }
        });

        btStartMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MatchingGameActivity.class);
                startActivity(i);
                // The touch sound plays after the launch request and uses the activity as its
                // context.
                SoundPlayerUtils.playEffectSoundFromRaw(getActivity(), R.raw.touch);
            }
        });
        // The subtitle and intro texts switch between the flashcard and regular wording, following
        // the same flag that drives the cards above.
        if (SessionData.getInstance().isLearningFlashcard) {
            tvSubTitleMatch.setText(getString(R.string.matching_sub_title_fc));
            tvContentMatch.setText(getString(R.string.matching_intro_fc));
        } else {
            tvSubTitleMatch.setText(getString(R.string.matching_title));
            tvContentMatch.setText(getString(R.string.matching_intro));
        }

    }
}
