/*
 * The topic list on a screen of its own, where MainActivity goes back to in test mode: it hosts
 * SelectTopicFragment under the config's topic header, and shows the loading dialog while the
 * fragment prepares a topic.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Sololearn.EventContainer;
import adwords.fl.com.awords.Sololearn.SelectTopicFragment;
import adwords.fl.com.awords.Utils.SessionData;

import android.os.Bundle;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectExamActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_exam);

        TextView tvTitle = (TextView) findViewById(R.id.tv_select_exam_title);
        tvTitle.setText(SessionData.getInstance().configEntity.SELECT_TOPIC_HEADER);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_select_exam_content, SelectTopicFragment.newInstance())
                    .commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventContainer event) {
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
    }
}
