/*
 * Lets the user configure and start a practice exam: question count, time limit, answer display
 * and, when the config lists several databases, which topics to draw from. Settings go straight
 * into SessionData as they change; topic choices live in listTopicsStates, indexed in parallel
 * with listTopicsIds and listTopicsDesc. Pressing start builds the question list on an IO thread,
 * splitting the requested count across selected topics, stores it in SessionData and opens
 * LearnActivity in a fresh task. The back arrow and back key both return to MainActivity in a
 * fresh task.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Config;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExamBuilderActivity extends BaseActivity {
    private LinearLayout llBack, llExamContent;
    private MaterialSpinner spQuestionCount, spExamTime;
    private SwitchCompat swShowAnswers;
    private Button btnStartExam;
    private CheckBox cbAll;

    /**
     * Holds only the checkboxes actually shown; flashcard topics are left out, so its indexes
     * differ from the topic arrays.
     */
    private ArrayList<CheckBox> listCheckboxes = new ArrayList<>();
    /**
     * One flag per topic, same length and order as listTopicsIds; allocated only when there is
     * more than one topic.
     */
    private Boolean[] listTopicsStates;
    private String[] listTopicsIds;
    private String[] listTopicsDesc;

    /**
     * Kept so onDestroy can stop a build that is still running.
     */
    private Subscription examBuilderSubcription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_builder);
    }

    @Override
    protected void initView() {
        super.initView();
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        spQuestionCount = (MaterialSpinner) findViewById(R.id.sp_question_count);
        spExamTime = (MaterialSpinner) findViewById(R.id.sp_exam_time);
        swShowAnswers = (SwitchCompat) findViewById(R.id.sw_show_answers);
        llExamContent = (LinearLayout) findViewById(R.id.ll_exam_content);
        btnStartExam = (Button) findViewById(R.id.btn_start_exam);
        cbAll = (CheckBox) findViewById(R.id.cb_exam_select_all);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBackHandler();
            }
        });
        spQuestionCount.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Without a purchase the choice is reverted to index 2 of the 5 to 100 list, which
                // is 15, and nothing is saved.
                if (SessionData.getInstance().hmIsPurchase.get(Config.DATABASE_FILES_ARRAY[0]))
                    SessionData.getInstance().setExamQuestionCount((Integer) item);
                else {
                    Toast.makeText(ExamBuilderActivity.this, "Buy full version to change number of questions", Toast.LENGTH_SHORT).show();
                    view.setSelectedIndex(2);
                }
            }
        });
        spExamTime.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                if (SessionData.getInstance().hmIsPurchase.get(Config.DATABASE_FILES_ARRAY[0]))
                    SessionData.getInstance().setExamTime((Integer) item);
                else {
                    Toast.makeText(ExamBuilderActivity.this, "Buy full version to change number of questions", Toast.LENGTH_SHORT).show();
                    // Index 1 of the same list is 10.
                    view.setSelectedIndex(1);
                }
            }
        });
        swShowAnswers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SessionData.getInstance().setExamShowAnswers(b);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        btnStartExam.setText(R.string.start_exam);

        // Both spinners use 5, 10, ..., 100; a stored value outside that list makes indexOf return
        // -1.
        ArrayList<Integer> list = this.initSpinnerItems();
        spQuestionCount.setItems(list);
        Integer oldQuestionCountSelection = SessionData.getInstance().getExamQuestionCount();
        spQuestionCount.setSelectedIndex(list.indexOf(oldQuestionCountSelection));

        ArrayList<Integer> list2 = this.initSpinnerItems();
        spExamTime.setItems(list2);
        Integer oldExamTimeSelection = SessionData.getInstance().getExamTime();
        spExamTime.setSelectedIndex(list2.indexOf(oldExamTimeSelection));

        swShowAnswers.setChecked(SessionData.getInstance().isExamShowAnswers());

        // Both config strings are pipe-separated and read position by position, so the description
        // list needs at least as many entries as the id list.
        listTopicsIds = SessionData.getInstance().configEntity.DATABASE_FILES_ST.split("\\|");
        listTopicsDesc = SessionData.getInstance().configEntity.DATABASE_FILES_DESC_LIST.split("\\|");

        // With a single topic no picker is needed and the build uses the current exam directly.
        if (listTopicsIds.length > 1) {
            llExamContent.setVisibility(View.VISIBLE);

            listTopicsStates = new Boolean[listTopicsIds.length];
            int count = 0;
            for (int i = 0; i < listTopicsIds.length; i++) {
                View view = getLayoutInflater().inflate(R.layout.item_exam_content, null);
                final CheckBox cbExamContent = (CheckBox) view.findViewById(R.id.cb_exam_topic);
                cbExamContent.setText(listTopicsDesc[i]);
                // The tag carries the topic index so the listener writes the matching slot of
                // listTopicsStates.
                cbExamContent.setTag(i);

                cbExamContent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        int topicIndex = (Integer) cbExamContent.getTag();
                        listTopicsStates[topicIndex] = b;

                        // Start is greyed out and disabled whenever every topic flag is false, and
                        // re-enabled as soon as one is true.
                        if (isAllTopicsUnchecked()) {
                            btnStartExam.setEnabled(false);
                            btnStartExam.setAlpha(0.5f);
                        } else {
                            btnStartExam.setEnabled(true);
                            btnStartExam.setAlpha(1f);
                        }
                    }
                });

                // Flashcard topics are not drawn into an exam: their flag stays false and their
                // row is neither shown nor tracked.
                if (Utils.examNameStartWithFlashcard(listTopicsIds[i])) {
                    listTopicsStates[i] = false;
                    continue;
                }
                listTopicsStates[i] = true;
                llExamContent.addView(view);
                listCheckboxes.add(cbExamContent);
                count++;
            }
            // With fewer than two visible topics there is nothing to choose, so the picker is
            // hidden even when several ids exist.
            if (count >= 2)
                llExamContent.setVisibility(View.VISIBLE);
            else
                llExamContent.setVisibility(View.GONE);

            cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Each setChecked fires that row's own listener, which updates
                    // listTopicsStates; the button state set here ends at the same value.
                    for (int j = 0; j < listCheckboxes.size(); j++) {
                        if (b) {
                            listCheckboxes.get(j).setChecked(true);
                            btnStartExam.setEnabled(true);
                            btnStartExam.setAlpha(1f);
                        } else {
                            listCheckboxes.get(j).setChecked(false);
                            btnStartExam.setEnabled(false);
                            btnStartExam.setAlpha(0.5f);
                        }
                    }
                }
            });
        } else {
            llExamContent.setVisibility(View.GONE);
        }

        btnStartExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fromCallable defers the work until subscribe, and the subscribeOn below runs it
                // on the IO scheduler.
                Observable<ArrayList<Question>> observable = Observable.fromCallable(new Callable<ArrayList<Question>>() {
                    @Override
                    public ArrayList<Question> call() throws Exception {
                        // This runs off the main thread; showProgress posts itself to the UI
                        // thread.
                        showProgress("Building exam... Please wait!");
                        ArrayList<Question> listQuestions = new ArrayList<>();

                        if (listTopicsIds.length > 1) {
                            String currentName = SessionData.getInstance().currentExamName;
                            int[] numberQuestionsEachTopic = getNumberQuestionsEachTopic();
                            for (int i = 0; i < listTopicsIds.length; i++) {
                                if (listTopicsStates[i]) {
                                    // The shared currentExamName names each selected topic in turn
                                    // while its helper is fetched and used; the saved name is put
                                    // back after the loop.
                                    SessionData.getInstance().currentExamName = listTopicsIds[i];
                                    FlashcardDBHelper dbHelper = FlashcardDBHelper.getInstance(ExamBuilderActivity.this);
                                    int questionCount = dbHelper.copyDbFromFiles();
                                    int questionsPerSet = SessionData.getInstance().configEntity.NUMBER_QUESTIONS_PER_SET;
                                    // Example: 47 questions at 10 per set give 4 full sets with 7
                                    // left over.
                                    int setQuantity = questionCount / questionsPerSet;
                                    int remainedQuestions = questionCount % questionsPerSet;
                                    // Sets are only created when none exist yet, so repeated
                                    // builds do not insert them again.
                                    if (dbHelper.getListAllSets().size() == 0)
                                        dbHelper.insertManySets(setQuantity, questionsPerSet, remainedQuestions);
                                    listQuestions.addAll(dbHelper.getListRandomQuestions(numberQuestionsEachTopic[i]));
                                }
                            }
                            SessionData.getInstance().currentExamName = currentName;
                        } else {
                            FlashcardDBHelper dbHelper = FlashcardDBHelper.getInstance(ExamBuilderActivity.this);
                            // A single topic takes the whole requested count from the current
                            // exam.
                            listQuestions = dbHelper.getListRandomQuestions(SessionData.getInstance().getExamQuestionCount());
                        }

                        return listQuestions;
                    }
                });

                // Results arrive on the main thread so the observer can show toasts and start
                // activities.
                examBuilderSubcription = observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<Question>>() {
                            @Override
                            public void onCompleted() {
                                // onCompleted follows onNext, so the dialog closes after
                                // navigation has started.
                                dismisProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismisProgress();
                                Toast.makeText(ExamBuilderActivity.this, "Cannot build your exam. Please try again!", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(ArrayList<Question> listQuestionsOfInMemory) {
                                if (listQuestionsOfInMemory.size() > 0) {
                                    // The questions reach the next screen through the shared
                                    // SessionData, not the intent.
                                    SessionData.getInstance().listQuestionsOfInMemory = listQuestionsOfInMemory;

                                    Intent intent = new Intent(ExamBuilderActivity.this, LearnActivity.class);
                                    // Clearing the task leaves the exam screen as the only one on
                                    // the back stack.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra(LearnActivity.EXTRA_USING_SET_PURPOSE, Config.USING_SET_PURPOSE.PLAYING);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ExamBuilderActivity.this, "Cannot build your exam. No questions selected", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Returns the twenty values 5 to 100 in steps of 5, as a fresh list for each spinner.
     */
    private ArrayList<Integer> initSpinnerItems() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 5; i <= 100; i += 5)
            list.add(i);
        return list;
    }

    /**
     * True when every flag is false, and also when the array is empty.
     */
    private boolean isAllTopicsUnchecked() {
        for (int i = 0; i < listTopicsStates.length; i++) {
            if (listTopicsStates[i])
                return false;
        }
        return true;
    }

    /**
     * Splits the exam question count evenly across the selected topics and gives 0 to the others.
     * Example: 20 questions over 3 selected topics gives 6, 6 and 8, so the parts add up to the
     * requested count whenever at least one topic is selected; with none selected every entry is
     * 0.
     */
    private int[] getNumberQuestionsEachTopic() {
        int count = 0;
        for (int i = 0; i < listTopicsStates.length; i++) {
            if (listTopicsStates[i])
                count++;
        }

        int[] result = new int[listTopicsStates.length];
        for (int i = 0; i < listTopicsStates.length; i++) {
            // Checking count first avoids dividing by zero when nothing is selected.
            if (listTopicsStates[i] && count != 0)
                result[i] = SessionData.getInstance().getExamQuestionCount() / count;
            else
                result[i] = 0;
        }

        // The last selected topic also takes the remainder
        for (int i = listTopicsStates.length - 1; i >= 0; i--) {
            if (listTopicsStates[i] && count != 0) {
                result[i] = SessionData.getInstance().getExamQuestionCount() / count + SessionData.getInstance().getExamQuestionCount() % count;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops results from reaching an observer whose activity is gone.
        if (examBuilderSubcription != null && !examBuilderSubcription.isUnsubscribed()) {
            examBuilderSubcription.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling finishes this screen, then MainActivity is opened in a fresh
        // task.
        clickBackHandler();
    }

    private void clickBackHandler() {
        // The new, cleared task leaves nothing earlier on the back stack.
        Intent intent = new Intent(ExamBuilderActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
