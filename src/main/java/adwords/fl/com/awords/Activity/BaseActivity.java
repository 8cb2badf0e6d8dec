/*
 * Base for screens: builds a non-cancelable progress dialog on create and, each time a layout is
 * set, runs the subclass hooks initView, initEvent and initData in that order, so views are found
 * before listeners and data use them. Subclasses set their layout after super.onCreate so the
 * dialog already exists.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.R;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class BaseActivity extends AppCompatActivity {

    private SweetAlertDialog pDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        pDialog.setTitleText("");
        pDialog.setCancelable(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        initViewAndEvent();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        initViewAndEvent();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViewAndEvent();
    }

    /**
     * All three setContentView variants route here, so setting a layout twice also runs the hooks
     * twice.
     */
    private void initViewAndEvent() {
        this.initView();
        this.initEvent();
        this.initData();
    }

    protected void initView() {  }
    protected void initData() {  }
    protected void initEvent() {  }

    public void showProgress(final String msg) {
        // Posting to the UI thread lets background work, such as the exam builder's callable, show
        // the dialog; errors while showing are swallowed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    pDialog.setTitleText("" + msg);
                    pDialog.show();
                } catch (Exception ex) {
                }
            }
        });
    }

    public void dismisProgress() {
        try {
            pDialog.dismiss();
        } catch (Exception ex) {
        }
    }
}
