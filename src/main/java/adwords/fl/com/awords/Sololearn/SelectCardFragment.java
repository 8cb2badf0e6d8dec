/*
 * Lists the flashcard topics as cards with progress bars and opens the study screen for the one
 * tapped. initData builds the topic list on an io thread: it walks the pipe-separated file names
 * and descriptions from the session config and keeps the names that
 * Utils.examNameStartWithFlashcard accepts. For each kept name it reuses the Topic cached in
 * preferences, or counts the questions in its asset database and caches a new Topic with zero
 * progress. The list is stored in SessionData and passed on the main thread to showTopicItems,
 * which inflates one card per topic and sums their totals. A tap runs changeToMainActivity, which
 * sets session state, loads game data in an InitGameDataAsyncTask and then starts MainActivity.
 */
package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Activity.MainActivity;
import adwords.fl.com.awords.Entity.Topic;
import adwords.fl.com.awords.Fragment.BaseFragment;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.InitGameDataAsyncTask;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.DatabaseAssetHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectCardFragment extends BaseFragment {

    private LinearLayout ll_content;
    /**
     * Holds the background topic load so onDestroy can cancel it and results stop being delivered
     * to a destroyed fragment.
     */
    private Subscription listOfTopicQuestionsSubscription;

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // UI METHODS

    public static SelectCardFragment newInstance() {

        Bundle args = new Bundle();

        SelectCardFragment fragment = new SelectCardFragment();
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

        rootView = inflater.inflate(R.layout.fragment_select_card, container, false);

        setHasOptionsMenu(false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);

        // ll_content must be assigned before initData, because showTopicItems adds each card to
        // it.
        initData();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // INIT DATA

    protected void initData() {
        // fromCallable runs call() on the io scheduler; an exception thrown inside it reaches
        // onError on the main thread instead of crashing.
        listOfTopicQuestionsSubscription = Observable
                .fromCallable(new Callable<List<Topic>>() {
                    @Override
                    public List<Topic> call() throws Exception {
                        List<Topic> topics = new ArrayList<>();

                        String fileDescriptions = SessionData.getInstance().configEntity.DATABASE_FILES_DESC_LIST;
                        // split takes a regex, so the pipe is escaped; "a|b" yields ["a", "b"].
                        // Descriptions are matched to file names by the same index i.
                        String[] fileDescriptionsArr = fileDescriptions.split("\\|");

                        String fileNames = SessionData.getInstance().configEntity.DATABASE_FILES_ST;
                        String[] fileNamesArr = fileNames.split("\\|");

                        for (int i = 0; i < fileNamesArr.length; i++) {
                            // Trimming lets the config write entries with spaces around the pipes,
                            // as in "a | b".
                            String fileName = fileNamesArr[i].trim();
                            String fileNameDesc = fileDescriptionsArr[i].trim();

                            if(Utils.examNameStartWithFlashcard(fileName)) {

                                // Each file has its own cached stat under "pref_topic_stat_" plus
                                // the file name.
                                String jsonStat = Utils.getInstance().readFromPreferences(getActivity().getApplicationContext(), "pref_topic_stat_" + fileName);

                                // First time a file is seen: count its questions in the asset
                                // database, build a Topic with that count as total and 0 for the
                                // last two values, and cache it so later loads skip the database.
                                if (Utils.isEmptyString(jsonStat)) {
                                    DatabaseAssetHelper dbHelper = new DatabaseAssetHelper(getActivity(), fileName);
                                    long count = dbHelper.getNumberOfQuestions(fileName);
                                    // The long count is narrowed to int for the Topic constructor.
                                    Topic topic = new Topic(fileName, fileNameDesc, (int) count, 0, 0);
                                    topics.add(topic);
                                    Utils.getInstance().saveToPreferences(getActivity().getApplicationContext(), "pref_topic_stat_" + fileName, Topic.toString(topic));
                                } else {
                                    // A cached value that parses to null drops that topic from the
                                    // list instead of failing the whole load.
                                    Topic topic = Topic.fromString(jsonStat);
                                    if (topic != null) {
                                        topics.add(topic);
                                    }
                                }
                            }
                        }

                        // Cleared so no topic counts as current until changeToMainActivity sets
                        // one.
                        SessionData.getInstance().currentExamName = null;
                        // Stored as the card list; SelectTopicFragment stores its non-flashcard
                        // list with setListOfTests.
                        SessionData.getInstance().setListOfCards(topics);

                        return topics;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Topic>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the message is shown as a toast and no cards are added.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Topic> topics) {
                        showTopicItems(topics);
                    }
                });
    }

    private void showTopicItems(List<Topic> topics) {

        // Sum of every topic's question total, written to SessionData.totalCards after the loop;
        // topics of 40 and 25 give 65.
        int totalTerms = 0;
        int size = topics.size();
        for(int i=0; i<size; i++) {
            Topic topic = topics.get(i);

            totalTerms += topic.getQuestionTotal();
            int studiedTerms = topic.getQuestionStudied();

            // Inflated with a null parent, so the item layout's root layout attributes are not
            // applied when the card is added to ll_content.
            View card = getActivity().getLayoutInflater().inflate(R.layout.item_select_exam_new, null);

            TextView level_num = (TextView) card.findViewById(R.id.level_select_item);
            TextView level_desc = (TextView) card.findViewById(R.id.level_select_item_description);
            RoundCornerProgressBar progressBarPractice = (RoundCornerProgressBar) card.findViewById(R.id.progressbar_practice);

            level_num.setText(topic.getTopicName()+"");
            // With 0 studied the line reads "40 " plus the term string; with 12 studied it reads
            // "12 studied / 40 " plus the term string.
            level_desc.setText(studiedTerms == 0 ? topic.getQuestionTotal()+" "+getActivity().getString(R.string.fragment_sets_term_fc) :
                    studiedTerms + " studied / " + topic.getQuestionTotal() + " " + getActivity().getString(R.string.fragment_sets_term_fc));

            // Max is the total and progress the studied count, so the bar fills in proportion
            // studied/total.
            progressBarPractice.setMax(topic.getQuestionTotal());
            progressBarPractice.setProgress(topic.getQuestionStudied());

            // The tag carries the topic's file name, which the click handler reads back to know
            // which topic was chosen.
            card.setTag(topic.getTopicFileName());
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String fileName = (String)view.getTag();
                    Utils.logEvent("ClickCard", fileName);
                    Utils.incrementFeedbackCounter(getActivity());
                    changeToMainActivity(fileName);
                }
            });

            String oldExamName = SessionData.getInstance().oldExamName;
            // Highlights the card whose file name equals SessionData.oldExamName; a null or empty
            // name highlights none.
            if(!Utils.isEmptyString(oldExamName) && oldExamName.equals(topic.getTopicFileName())) {
                level_num.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            }

            ll_content.addView(card);
        }
        SessionData.getInstance().totalCards = totalTerms;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // UTILS

    void changeToMainActivity(String fileName) {

        // The chosen name goes into the session and is saved in preferences under
        // "currentExamName".
        SessionData.getInstance().currentExamName = fileName;
        Utils.getInstance().saveToPreferences(getActivity(), "currentExamName", SessionData.getInstance().currentExamName);

        // Names listed by this fragment passed the same check in initData, so for them the
        // flashcard branch is taken.
        if(Utils.examNameStartWithFlashcard(SessionData.getInstance().currentExamName)) {
            SessionData.getInstance().isLearningFlashcard = true;
            SessionData.getInstance().rbSelectedPosition = Constant.TYPE_CARD;
        } else {
            SessionData.getInstance().isLearningFlashcard = false;
            SessionData.getInstance().rbSelectedPosition = Constant.TYPE_MC;
        }

        // The listener posts DISPLAY_LOADING before the task runs and HIDE_LOADING after it, and
        // starts MainActivity only once the task has finished.
        InitGameDataAsyncTask initGameDataAsyncTask = new InitGameDataAsyncTask(getActivity());
        initGameDataAsyncTask.setOnInitGameDataListener(new InitGameDataAsyncTask.InitGameDataListener() {
            @Override
            public void onPreExecute() {
                EventBus.getDefault().post(new EventContainer(EventContainer.EventType.DISPLAY_LOADING));
            }

            @Override
            public void onPostExecute() {
                EventBus.getDefault().post(new EventContainer(EventContainer.EventType.HIDE_LOADING));

                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });
        initGameDataAsyncTask.execute();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // UNSUBSCRIBE RX
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check covers onDestroy running before initData; the isUnsubscribed check skips a
        // load that has already ended.
        if(listOfTopicQuestionsSubscription != null && !listOfTopicQuestionsSubscription.isUnsubscribed()) {
            listOfTopicQuestionsSubscription.unsubscribe();
        }
    }
}
