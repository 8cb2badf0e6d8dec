/*
 * Shows one already-answered question for review. It reads the question position from the
 * launching intent and fetches that Question from the in-memory list held by SessionData. It then
 * renders the text, up to four options, the explanation and an optional asset image. The option
 * buttons are colored to mark the correct answer and a wrong pick, checked to show the user's
 * choice, and disabled. initView must fill the view fields before initData uses them; initEvent
 * only wires the back bar to finish the activity.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.Adapter.QuestionAdapter;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.ImageAnimator;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class QuestionReviewActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvQuestion;
    private AppCompatRadioButton rbO1;
    private AppCompatRadioButton rbO2;
    private AppCompatRadioButton rbO3;
    private AppCompatRadioButton rbO4;
    private HtmlTextView tvExplain;

    /**
     * Only one of these two image views is visible at a time: the GIF view for animated assets,
     * the plain view for anything else.
     */
    private GifImageView ivImageGif;
    private ImageView ivImageNormal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_review);
    }

    @Override
    protected void initView() {
        super.initView();
        llBack = (LinearLayout) findViewById(R.id.ll_back);

        tvQuestion = (TextView) findViewById(R.id.tv_question);

        rbO1 = (AppCompatRadioButton) findViewById(R.id.answer1);
        rbO2 = (AppCompatRadioButton) findViewById(R.id.answer2);
        rbO3 = (AppCompatRadioButton) findViewById(R.id.answer3);
        rbO4 = (AppCompatRadioButton) findViewById(R.id.answer4);

        tvExplain = (HtmlTextView) findViewById(R.id.tv_explain_expand);

        ivImageGif = (GifImageView) findViewById(R.id.imv_gif_display);
        ivImageNormal = (ImageView) findViewById(R.id.iv_display);

    }

    @Override
    protected void initEvent() {
        super.initEvent();

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();

        // -1 is the default when the intent carries no position, and it is treated as invalid
        // below.
        int questionPosition = getIntent().getIntExtra(QuestionAdapter.EXTRA_QUESTION_POS, -1);

        // With no position, no in-memory list, or a position past its end, there is no question to
        // show, so the app restarts at MainActivity in a fresh task and the rest of this method is
        // skipped.
        if(questionPosition == -1
                || SessionData.getInstance().listQuestionsOfInMemory == null
                || SessionData.getInstance().listQuestionsOfInMemory.size()
                <= questionPosition){
            Intent it = new Intent(QuestionReviewActivity.this, MainActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(it);
            return;
        }
        Question question = SessionData.getInstance().listQuestionsOfInMemory.get(questionPosition);

        String a1 = question.getO1();
        String a2 = question.getO2();
        String a3 = question.getO3();
        String a4 = question.getO4();
        String explain = question.getExplanation();
        String chosenAnswer = question.getAnswerFromUser();

        Spanned spanQ;
        Spanned span1;
        Spanned span2;
        Spanned span3;
        Spanned span4;
        Spanned spanExplain;

        // From Android N the two-argument fromHtml with legacy mode is used; older versions only
        // have the one-argument form. Empty options and an empty explanation get a null span
        // instead of being parsed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanQ = Html.fromHtml(question.getQuestion(), Html.FROM_HTML_MODE_LEGACY);
            span1 = Utils.isEmptyString(a1) ? null : Html.fromHtml(a1, Html.FROM_HTML_MODE_LEGACY);
            span2 = Utils.isEmptyString(a2) ? null : Html.fromHtml(a2, Html.FROM_HTML_MODE_LEGACY);
            span3 = Utils.isEmptyString(a3) ? null : Html.fromHtml(a3, Html.FROM_HTML_MODE_LEGACY);
            span4 = Utils.isEmptyString(a4) ? null : Html.fromHtml(a4, Html.FROM_HTML_MODE_LEGACY);
            spanExplain = Utils.isEmptyString(explain) ? null : Html.fromHtml(explain, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanQ = Html.fromHtml(question.getQuestion());
            span1 = Utils.isEmptyString(a1) ? null : Html.fromHtml(question.getO1());
            span2 = Utils.isEmptyString(a2) ? null : Html.fromHtml(question.getO2());
            span3 = Utils.isEmptyString(a3) ? null : Html.fromHtml(question.getO3());
            span4 = Utils.isEmptyString(a4) ? null : Html.fromHtml(question.getO4());
            spanExplain = Utils.isEmptyString(explain) ? null : Html.fromHtml(explain);
        }

        // The int addition runs before the string join, so position 0 gives the prefix "1. ", and
        // the parsed question text is appended after it.
        tvQuestion.setText(questionPosition + 1 + ". ");
        tvQuestion.append(spanQ);

        // Empty options are hidden with GONE so they take no space; each shown option gets its
        // parsed span.
        if (Utils.isEmptyString(a1)) {
            rbO1.setVisibility(View.GONE);
        } else {
            rbO1.setVisibility(View.VISIBLE);
            rbO1.setText(span1);
        }

        if (Utils.isEmptyString(a2)) {
            rbO2.setVisibility(View.GONE);
        } else {
            rbO2.setVisibility(View.VISIBLE);
            rbO2.setText(span2);
        }

        if (Utils.isEmptyString(a3)) {
            rbO3.setVisibility(View.GONE);
        } else {
            rbO3.setVisibility(View.VISIBLE);
            rbO3.setText(span3);
        }

        if (Utils.isEmptyString(a4)) {
            rbO4.setVisibility(View.GONE);
        } else {
            rbO4.setVisibility(View.VISIBLE);
            rbO4.setText(span4);
        }

        // The raw explanation HTML goes to the HtmlTextView behind a fixed heading; an empty one
        // clears any previous text.
        if (!Utils.isEmptyString(explain)) {
            tvExplain.setHtml("Explanation:\n" + explain);
        } else {
            tvExplain.setText("");
        }

        String[] choices = new String[]{a1, a2, a3, a4};
        RadioButton[] radioButtons = new RadioButton[]{rbO1, rbO2, rbO3, rbO4};

        //find user chosen index
        int userChosenIndex = -1;
        // The saved answer is matched against the option texts ignoring case, not by position.
        // When two options share the same text the first one matches, and with no match the index
        // stays -1, so no button is checked or marked wrong.
        for (int i = 0; i < choices.length; i++) {
            String choice = choices[i];
            if (chosenAnswer.equalsIgnoreCase(choice)) {
                userChosenIndex = i;
                break;
            }
        }

        for (int i = 0; i < choices.length; i++) {
            // getAnswerIndex is 1-based, hence the minus one. The correct branch comes first, so a
            // correct pick shows only the correct color. For example, answer index 3 with the user
            // on option 1 colors button 2 as correct, button 0 as incorrect and the rest as plain
            // answer text.
            if (i == question.getAnswerIndex() - 1) {
                radioButtons[i].setTextColor(
                        ContextCompat.getColor(this, R.color.resultBackgroundCorrect));

            } else if (i == userChosenIndex) {
                radioButtons[i].setTextColor(
                        ContextCompat.getColor(this, R.color.resultBackgroundInCorrect));

            } else {
                radioButtons[i].setTextColor(
                        ContextCompat.getColor(this, R.color.answerText));
            }

            // Every button's checked state is set explicitly, so only the user's choice appears
            // selected.
            if (i == userChosenIndex) {
                radioButtons[i].setChecked(true);
            } else {
                radioButtons[i].setChecked(false);
            }

            // Disabling keeps the review read-only, so taps cannot change the shown choice.
            radioButtons[i].setEnabled(false);
        }

        // hide or show image
        if (Utils.isEmptyString(question.getImage())) {
            ivImageGif.setVisibility(View.GONE);
            ivImageNormal.setVisibility(View.GONE);
        } else {
            // handle show image
            String imgPath = String.format("images/%s", question.getImage());
            boolean isGif = false;
            // Images live under images/ in the assets. Decoding as a GIF is tried first; if
            // GifDrawable throws IOException, the catch leaves isGif false and the code falls
            // through to the bitmap path.
            try{
                GifDrawable gifDrawable = new GifDrawable(getAssets(), imgPath);
                // handle set image
                ivImageGif.setImageDrawable(gifDrawable);
                // visible layout image gif
                ivImageGif.setVisibility(View.VISIBLE);
                // invisible layout image normal
                ivImageNormal.setVisibility(View.GONE);
                isGif = true;
            }catch (IOException e){
            }

            // now the image is not gif, load normal image
            if (!isGif) {
                // The bitmap is loaded from assets by ImageAnimator, which receives the question
                // and the real screen width.
                Bitmap bitmap = ImageAnimator.getImageBitmapFromAssets(this, question,
                        Utils.getRealScreenWidth(this));
                ivImageNormal.setImageBitmap(bitmap);
                ivImageNormal.setVisibility(View.VISIBLE);
                ivImageGif.setVisibility(View.GONE);
            }
        }
    }


}
