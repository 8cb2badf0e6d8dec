/*
 * Lets the user set up an exam (question count, time limit, answer display, a question filter and
 * which topics to mix), then builds the question list off the main thread and opens LearnActivity
 * to play it. The count, time and answer switch are written to the SessionData singleton as soon
 * as they change, and the click handler reads them back when the exam is built. Topic checkboxes
 * keep listTopicsStates up to date. That array enables or disables the start button and decides
 * which topics are queried, and getNumberQuestionsEachTopic splits the count between them. Without
 * a purchase, the count and time spinners snap back and only five exam starts are allowed. While
 * building, SessionData.currentExamName is switched to each selected topic in turn and restored
 * afterwards.
 */
package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Activity.LearnActivity;
import adwords.fl.com.awords.Activity.ProgressActivity;
import adwords.fl.com.awords.Activity.PurchaseActivity;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.Fragment.BaseFragment;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Config;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A fragment to configure and start an exam
 */
public class ExamBuilderFragment extends BaseFragment {

    /**
     * Filter codes match the positions of the labels added in initSpinnerFilter, so
     * spQuestionFilter.getSelectedIndex() can be switched on directly.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_MISS = 1;
    public static final int FILTER_PASS = 2;
    public static final int FILTER_UN = 3;
    public static final int FILTER_BM = 4;

    /**
     * Kept so onDestroy can unsubscribe a build that is still running.
     */
    private Subscription examBuilderSubcription;

    private MaterialSpinner spQuestionFilter;
    private MaterialSpinner spQuestionCount;
    private MaterialSpinner spExamTime;
    private SwitchCompat swShowAnswers;
    private LinearLayout llExamContent;
    private Button btnStartExam;
    /**
     * Pipe-split entries of DATABASE_FILES_ST; listTopicsDesc and listTopicsStates use the same
     * indexes, so entry i in each refers to the same topic.
     */
    private String[] listTopicsIds;
    private String[] listTopicsDesc;
    private CheckBox cbAll;
    /**
     * True means topic i is included in the exam; flashcard topics are always false and never get
     * a visible checkbox.
     */
    private Boolean[] listTopicsStates;
    /**
     * Only the checkboxes actually added to the layout, which the select-all box toggles.
     */
    private ArrayList<CheckBox> listCheckboxes = new ArrayList<>();


    /**
     * Arguments are an empty bundle; every setting comes from SessionData instead.
     */
    public static ExamBuilderFragment newInstance() {
        Bundle argument = new Bundle();
        ExamBuilderFragment fragment = new ExamBuilderFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first because initEvent and initData use the views it looks up;
        // setHasOptionsMenu makes the menu callbacks below fire.
        rootView = inflater.inflate(R.layout.fragment_exam_builder, container, false);
        setHasOptionsMenu(true);
        initView(rootView);
        initEvent();
        initData();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_exam_builder, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The progress item opens ProgressActivity, and the event still goes to super, whose
        // result is returned for every item.
        if (item.getItemId() == R.id.action_progress) {
            Utils.logEvent("PROGRESS_view");
            Intent intent = new Intent(getActivity(), ProgressActivity.class);
            startActivity(intent);
        }


        return super.onOptionsItemSelected(item);
    }

    protected void initView(View rootView) {
        spQuestionFilter = (MaterialSpinner) rootView.findViewById(R.id.sp_question_filter);
        spQuestionCount = (MaterialSpinner) rootView.findViewById(R.id.sp_question_count);
        spExamTime = (MaterialSpinner) rootView.findViewById(R.id.sp_exam_time);
        swShowAnswers = (SwitchCompat) rootView.findViewById(R.id.sw_show_answers);
        llExamContent = (LinearLayout) rootView.findViewById(R.id.ll_exam_content);
        btnStartExam = (Button) rootView.findViewById(R.id.btn_start_exam);
        cbAll = (CheckBox) rootView.findViewById(R.id.cb_exam_select_all);
    }

    protected void initEvent() {

        // Purchase status is looked up by the first pipe-separated database entry, so that single
        // key unlocks every paid option in this screen.
        final String firstDataFile = SessionData.getInstance().configEntity.DATABASE_FILES_ST.split("\\|")[0];

        spQuestionCount.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                // Without a purchase the chosen value is not saved, and the spinner is reset to
                // index 2, which is 15 in the 5..100 list.
                if (SessionData.getInstance().hmIsPurchase.get(firstDataFile))
                    SessionData.getInstance().setExamQuestionCount((int) item);
                else {

                    Toast.makeText(getActivity(), "Buy full version to change number of questions", Toast.LENGTH_SHORT).show();
                    // reset selected spinner
                    view.setSelectedIndex(2);
                }


            }
        });

        spExamTime.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Same gate as the count spinner; index 1 in the 5..100 list is 10.
                if (SessionData.getInstance().hmIsPurchase.get(firstDataFile))
                    SessionData.getInstance().setExamTime((int) item);
                else {

                    Toast.makeText(getActivity(), "Buy full version to change number of questions", Toast.LENGTH_SHORT).show();
                    // reset selected spinner
                    view.setSelectedIndex(1);
                }
            }
        });

        swShowAnswers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored right away, so the exam reads whatever the switch showed at the moment
                // Start was pressed.
                SessionData.getInstance().setExamShowAnswers(isChecked);
            }
        });
    }

    protected void initData() {

        btnStartExam.setText(R.string.start_exam);
        // Both spinners use the same 5..100 list, and the stored value is selected by its position
        // in it; indexOf returns -1 for a value that is not in the list.
        ArrayList<Integer> questionCounts = initSpinnerItems();
        spQuestionCount.setItems(questionCounts);
        Integer currentCount = SessionData.getInstance().getExamQuestionCount();
        spQuestionCount.setSelectedIndex(questionCounts.indexOf(currentCount));

        ArrayList<Integer> times = initSpinnerItems();
        spExamTime.setItems(times);
        Integer currentTimeToFinish = SessionData.getInstance().getExamTime();
        spExamTime.setSelectedIndex(times.indexOf(currentTimeToFinish));

        ArrayList<String> filter = initSpinnerFilter();
        spQuestionFilter.setItems(filter);

        swShowAnswers.setChecked(SessionData.getInstance().isExamShowAnswers());

        // Topic ids and descriptions are two pipe-separated strings that must list topics in the
        // same order and with the same number of entries.
        listTopicsIds = SessionData.getInstance().configEntity.DATABASE_FILES_ST.split("\\|");
        listTopicsDesc = SessionData.getInstance().configEntity.DATABASE_FILES_DESC_LIST.split("\\|");
        // if more than 1 topic, then enable exam content selection
        if (listTopicsIds.length <= 1) {
            // hide exam content view
            llExamContent.setVisibility(View.GONE);
        } else {
            llExamContent.setVisibility(View.VISIBLE);

            // display exam content as checkboxes

            listTopicsStates = new Boolean[listTopicsIds.length];
            int chboxCount = 0;
            for (int i = 0; i < listTopicsIds.length; i++) {
                // One row is inflated for every topic, but rows for flashcard topics are never
                // added to the layout.
                View v = getActivity().getLayoutInflater().inflate(R.layout.item_exam_content, null);
                final CheckBox cbExamContent = (CheckBox) v.findViewById(R.id.cb_exam_topic);
                cbExamContent.setText(listTopicsDesc[i]);
                // The tag holds the topic index so the listener can update the matching
                // listTopicsStates entry.
                cbExamContent.setTag(i);
                cbExamContent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int position = (int) cbExamContent.getTag();
                        listTopicsStates[position] = isChecked;
                        // The start button is disabled and dimmed whenever no topic is selected,
                        // so an empty exam cannot be started from the checkboxes.
                        if (isAllTopicsUnchecked()) {
                            btnStartExam.setEnabled(false);
                            btnStartExam.setAlpha(0.5f);
                        } else {
                            btnStartExam.setEnabled(true);
                            btnStartExam.setAlpha(1.0f);
                        }
                    }
                });

                // do not show flashcard topics
                if (Utils.examNameStartWithFlashcard(listTopicsIds[i])) {
                    // Flashcard topics are left out of both the exam and the layout. Every other
                    // topic starts selected, as its row's checkbox starts checked.
                    listTopicsStates[i] = false;
                } else {
                    listTopicsStates[i] = true;
                    llExamContent.addView(v);
                    listCheckboxes.add(cbExamContent);

                    chboxCount++;
                }

            }

            // The content block stays visible only when at least two topics can be picked. If just
            // one is selectable, it stays selected and the block is hidden.
            if (chboxCount >= 2)
                llExamContent.setVisibility(View.VISIBLE);
            else
                llExamContent.setVisibility(View.GONE);

            cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each setChecked call fires that checkbox's own listener, which updates
                    // listTopicsStates; with no visible checkboxes the button is left as it was.
                    for (int i = 0; i < listCheckboxes.size(); i++) {
                        if (isChecked) {
                            listCheckboxes.get(i).setChecked(true);
                            btnStartExam.setEnabled(true);
                            btnStartExam.setAlpha(1.0f);
                        } else {
                            listCheckboxes.get(i).setChecked(false);
                            btnStartExam.setEnabled(false);
                            btnStartExam.setAlpha(0.5f);
                        }
                    }
                }
            });

        }

        btnStartExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A count of free exam starts stored in SessionData. Without a purchase, starts
                // are allowed while it is 0 through 4, so five in all, and the sixth goes to the
                // purchase screen.
                int total = SessionData.getInstance().getFreeExamSimulatorTime();
                final String firstDataFile = SessionData.getInstance().configEntity.DATABASE_FILES_ST.split("\\|")[0];

                if (!SessionData.getInstance().hmIsPurchase.get(firstDataFile) && total >= 5) {
                    Toast.makeText(getContext(), "Buy full version to unlock Exam Simulator", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(getActivity(), PurchaseActivity.class);
                    startActivity(i);
                    return;
                }

                Utils.logEventExam("ExamBuilder", "" + SessionData.getInstance().getExamQuestionCount(), "" + SessionData.getInstance().getExamTime());

                Utils.incrementFeedbackCounter(getActivity());

                // The count goes up before the exam is built, so a build that fails or returns no
                // questions still uses up one free start.
                SessionData.getInstance().setFreeExamSimulatorTime(total + 1);
                Observable obs = Observable.fromCallable(new Callable<ArrayList<Question>>() {
                    @Override
                    public ArrayList<Question> call() throws Exception {
                        // Posted from the io thread when the callable starts; onCompleted or
                        // onError posts the matching hide event.
                        EventBus.getDefault().post(new EventContainer(EventContainer.EventType.DISPLAY_LOADING));
                        ArrayList<Question> tmpListQuestions = new ArrayList<Question>();
                        // only 1 exam, build it as usual
                        if (listTopicsIds.length <= 1) {
                            // With one topic at most, the configured count is drawn straight from
                            // the helper for the current exam by the chosen filter, and no topic
                            // switching is done.
                            tmpListQuestions = getListRandomQuestionsByFilter(FlashcardDBHelper.getInstance(getActivity()), SessionData.getInstance().getExamQuestionCount());
                        } else {
                            // more than 1 exam, mix their questions together. Use the selected exam topics to build set
                            String examNameBU = SessionData.getInstance().currentExamName;
                            int[] listNumberQuestionsEachTopic = getNumberQuestionsEachTopic();

                            for (int i = 0; i < listTopicsIds.length; i++) {
                                if (listTopicsStates[i]) {
                                    // Switched before getInstance and copyDbFromFiles so each
                                    // helper call in this iteration runs for topic i's name.
                                    SessionData.getInstance().currentExamName = listTopicsIds[i];

                                    FlashcardDBHelper dbhelper = FlashcardDBHelper.getInstance(getActivity());

                                    int NO_QUESTION = 0;
                                    try {
                                        // If the copy throws, NO_QUESTION stays 0, so zero full
                                        // sets and zero leftover questions are computed.
                                        NO_QUESTION = dbhelper.copyDbFromFiles();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    int NUMBER_QUESTIONS_PER_SET = SessionData.getInstance().configEntity.NUMBER_QUESTIONS_PER_SET;
                                    // Example: 103 questions with 20 per set gives 5 full sets and
                                    // 3 questions in a last, shorter set.
                                    int numberRowInSet = NO_QUESTION / NUMBER_QUESTIONS_PER_SET;
                                    int numberQuestionAtLastSet = NO_QUESTION % NUMBER_QUESTIONS_PER_SET;

                                    // only insert when there is no record yet
                                    if (dbhelper.getListAllSets().size() == 0)
                                        dbhelper.insertManySets(numberRowInSet, NUMBER_QUESTIONS_PER_SET, numberQuestionAtLastSet);

                                    // Lists from each topic are appended in topic order, so the
                                    // exam holds each selected topic's questions as one block.
                                    tmpListQuestions.addAll(getListRandomQuestionsByFilter(dbhelper, listNumberQuestionsEachTopic[i]));
                                }
                            }

                            // restore the current exam name
                            SessionData.getInstance().currentExamName = examNameBU;
                        }

                        return tmpListQuestions;
                    }
                });


                // The callable runs on an io thread and the results come back on the main thread,
                // where starting an activity and showing toasts happen.
                examBuilderSubcription = obs
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<Question>>() {
                            @Override
                            public void onCompleted() {
                                EventBus.getDefault().post(new EventContainer(EventContainer.EventType.HIDE_LOADING));
                            }

                            @Override
                            public void onError(Throwable e) {
                                EventBus.getDefault().post(new EventContainer(EventContainer.EventType.HIDE_LOADING));
                                Toast.makeText(ExamBuilderFragment.this.getActivity(), "Cannot build your exam. Please try again!", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(ArrayList<Question> listQuestionsOfInMemory) {
                                // A non-empty list is handed to LearnActivity through SessionData
                                // rather than the intent, with the playing purpose as an extra; an
                                // empty list only shows a toast.
                                if (listQuestionsOfInMemory.size() > 0) {
                                    SessionData.getInstance().listQuestionsOfInMemory = listQuestionsOfInMemory;

                                    Intent intent = new Intent(getActivity(), LearnActivity.class);
                                    intent.putExtra(LearnActivity.EXTRA_USING_SET_PURPOSE, Config.USING_SET_PURPOSE.PLAYING);
                                    startActivity(intent);
                                } else
                                    Toast.makeText(ExamBuilderFragment.this.getActivity(), "No questions available. Try again!", Toast.LENGTH_SHORT).show();

                            }
                        });

            }
        });
    }

    /**
     * Returns 20 values: 5, 10, 15 and so on up to 100.
     */
    private ArrayList<Integer> initSpinnerItems() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 5; i <= 100; i += 5)
            list.add(i);

        return list;
    }

    /**
     * The order of these labels must match the FILTER_ constants.
     */
    private ArrayList<String> initSpinnerFilter() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getActivity().getString(R.string.review_all));
        list.add(getActivity().getString(R.string.review_missed_title));
        list.add(getActivity().getString(R.string.review_passed_title));
        list.add(getActivity().getString(R.string.review_unanswered));
        list.add(getActivity().getString(R.string.bookmarked));
        return list;
    }

    /**
     * Also scans flashcard topics, but those are always false, so only visible checkboxes decide
     * the result.
     */
    private boolean isAllTopicsUnchecked() {
        for (int i = 0; i < listTopicsStates.length; i++) {
            if (listTopicsStates[i]) return false;
        }

        return true;
    }

    /**
     * The filter spinner is read here on the io thread at build time; its index picks the query,
     * and any unexpected index falls back to all questions.
     */
    private ArrayList<Question> getListRandomQuestionsByFilter(FlashcardDBHelper dbhelper, int count) {
        switch (spQuestionFilter.getSelectedIndex()) {
            case FILTER_MISS:
                return dbhelper.getListRandomQuestionsMissed(count);
            case FILTER_PASS:
                return dbhelper.getListRandomQuestionsPassed(count);
            case FILTER_UN:
                return dbhelper.getListRandomQuestionsUn(count);
            case FILTER_BM:
                return dbhelper.getListRandomQuestionsBM(count);
            case FILTER_ALL:
            default:
                return dbhelper.getListRandomQuestions(count);
        }
    }

    // return the number of questions for each topic; the last selected topic also gets the remainder
    private int[] getNumberQuestionsEachTopic() {
        // Example: exam count 22 with 3 selected topics gives 7 each, and the last selected topic
        // gets 7 + 22 % 3 = 8, so the total is 22.
        int numberOfTopicSelected = 0;
        for (int i = 0; i < listTopicsStates.length; i++) {
            if (listTopicsStates[i]) numberOfTopicSelected++;
        }

        int[] listQuestionCountEachTopic = new int[listTopicsStates.length];

        for (int i = 0; i < listTopicsStates.length; i++) {
            // The zero check keeps the division away from zero; with nothing selected every entry
            // stays 0.
            if (listTopicsStates[i] && numberOfTopicSelected != 0) {
                listQuestionCountEachTopic[i] = SessionData.getInstance().getExamQuestionCount() / numberOfTopicSelected;
            } else {
                listQuestionCountEachTopic[i] = 0;
            }
        }

        // Scanning backwards finds the last selected topic, and the break stops after that one
        // entry so only it receives the remainder.
        for (int i = listTopicsStates.length - 1; i >= 0; i--) {
            if (listTopicsStates[i] && numberOfTopicSelected != 0) {
                listQuestionCountEachTopic[i] = SessionData.getInstance().getExamQuestionCount() / numberOfTopicSelected +
                        SessionData.getInstance().getExamQuestionCount() % numberOfTopicSelected;
                break;

            }
        }

        return listQuestionCountEachTopic;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops onNext from starting LearnActivity or showing a toast after the
        // fragment has been destroyed.
        if (examBuilderSubcription != null && !examBuilderSubcription.isUnsubscribed())
            examBuilderSubcription.unsubscribe();
    }
}
