/*
 * Feeds a RecyclerView with question rows and inserts one banner ad row at adapter position 0 when
 * Utils.hasUserUnlockedFull() is false. getItemCount and getItemViewType decide whether that extra
 * row exists, and onBindViewHolder shifts question rows back by one so they index listQuestions
 * correctly. Each question row shows a numbered HTML term and its definition, an optional correct
 * or wrong icon, and a GIF or bitmap thumbnail that zooms into image views owned by the hosting
 * activity. Tapping a row opens QuestionReviewActivity with that question's list index.
 */
package adwords.fl.com.awords.Adapter;

import adwords.fl.com.awords.Activity.BaseActivity;
import adwords.fl.com.awords.Activity.QuestionReviewActivity;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.ImageAnimator;
import adwords.fl.com.awords.Utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Responsible to display Questions on Study Mode
 */
public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Question> listQuestions;
    private Context mContext;
    /**
     * Intent extra key carrying the zero-based listQuestions index of the tapped question.
     */
    public static final String EXTRA_QUESTION_POS = "extra_question_id";
    /**
     * Thumbnail width in dp, converted to pixels with Utils.dpToPx before the bitmap is loaded.
     */
    public static final int IMAGE_THUMB_WIDTH = 100; // dp

    private static final int BANNER_AD_VIEW_TYPE = 1;
    private static final int QUESTION_ITEM_VIEW_TYPE = 0;
    /**
     * Adapter position of the ad row, used only while the full version is locked.
     */
    private static final int BANNER_AD_VIEW_POS = 0;


    /**
     * When true, each row shows a correct or wrong icon based on Question.isAnsweredCorrectly.
     */
    private boolean isDisplayingScore = false;
    /**
     * Holds the container of the most recently bound ad row. The ad listener reads this field when
     * an ad finishes loading, not the value it had at bind time.
     */
    private ViewGroup adCardView;

    public QuestionAdapter(ArrayList<Question> listQ, Context context, boolean isDisplayingScore) {
        this.listQuestions = listQ;
        this.mContext = context;
        this.isDisplayingScore = isDisplayingScore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        switch (viewType) {
            case QUESTION_ITEM_VIEW_TYPE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false);
                return new QuestionViewHolder(view);
            // BANNER_AD_VIEW_TYPE falls through to default, so any view type other than the
            // question type gets the ad container layout.
            case BANNER_AD_VIEW_TYPE:
            default:
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container, parent, false);
                return new AdViewHolder(adView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case BANNER_AD_VIEW_TYPE:
                AdViewHolder mHolder = (AdViewHolder) holder;
                // A new medium-rectangle AdView is created and requested on every bind of the ad
                // row, and it is added to the container only after it has loaded.
                final AdView adView = new AdView(mContext);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(mContext.getString(R.string.bannerLargeId));
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);

                adCardView = (ViewGroup) mHolder.itemView;

                // Free up ad card view
                if (adCardView.getChildCount() > 0) {
                    ((AdView) adCardView.getChildAt(0)).destroy();
                    adCardView.removeAllViews();
                }

                if (adView.getParent() != null)
                    ((ViewGroup) adView.getParent()).removeView(adView);

                // Setup ad listener
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        adCardView.addView(adView);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Leaving the application from an ad is logged as an ad click.
                        Utils.logEvent("ADS_Click", "large banner");
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
                break;
            case QUESTION_ITEM_VIEW_TYPE:
                // get actual position by reducing banner ad item
                if (!Utils.hasUserUnlockedFull() && position >= BANNER_AD_VIEW_POS)
                    position--;
                // When ads show, question rows follow the ad row, so position was reduced by one
                // above: adapter position 3 reads index 2 and is labelled "3. ". With the full
                // version, positions map straight to indices.
                final QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
                final Question question = listQuestions.get(position);

                // The thumbnails and the row carry the list index as a tag so their click
                // listeners look the question up at click time.
                viewHolder.ivNormalImage.setTag(position);
                viewHolder.ivGifImage.setTag(position);

                // Set UI for view: term, definition, icon
                Spanned htmlContent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    htmlContent = Html.fromHtml(question.getQuestion(), Html.FROM_HTML_MODE_LEGACY);
                } else {
                    htmlContent = Html.fromHtml(question.getQuestion());
                }


                // The number prefix is the index plus one, and the HTML term is appended after it.
                viewHolder.tvTerm.setText((position + 1) + ". ");
                viewHolder.tvTerm.append(htmlContent);

                viewHolder.parentView.setTag(position);

                Spanned htmlAnswerText;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    htmlAnswerText = Html.fromHtml(question.getAnswerText(), Html.FROM_HTML_MODE_LEGACY);
                } else {
                    htmlAnswerText = Html.fromHtml(question.getAnswerText());
                }
                // Set text for definition
                viewHolder.tvDefinition.setText(htmlAnswerText);

                if (isDisplayingScore) {
                    viewHolder.ivIconResult.setVisibility(View.VISIBLE);
                    if (question.isAnsweredCorrectly()) {
                        viewHolder.ivIconResult.setImageResource(R.drawable.ic_correct);
                    } else {
                        viewHolder.ivIconResult.setImageResource(R.drawable.ic_wrong);
                    }
                } else
                    viewHolder.ivIconResult.setVisibility(View.GONE);

                // Get background reference from parent activity
                final ImageView ivBackground = (ImageView) ((BaseActivity) mContext).findViewById(R.id.iv_black_background);
                // These expanded views and the dark background belong to the activity's layout,
                // and the cast requires mContext to be a BaseActivity.
                final ImageView ivImageExpand = (ImageView) ((BaseActivity) mContext).findViewById(R.id.iv_image_expand);
                final ImageView ivGifExpand = (ImageView) ((BaseActivity) mContext).findViewById(R.id.iv_gif_expand);

                try {
                    String fileName = String.format("images/%s", question.getImage());
                    // The GIF is tried first; if it opens, the static view is hidden. An
                    // IOException falls back to a bitmap, and when that is also null both image
                    // views end up empty.
                    GifDrawable gif = new GifDrawable(mContext.getAssets(), fileName);
                    viewHolder.ivGifImage.setImageDrawable(gif);
                    viewHolder.ivNormalImage.setVisibility(View.GONE);
                } catch (IOException exception) {
                    viewHolder.ivGifImage.setImageDrawable(null);
                    // The thumbnail is sized to IMAGE_THUMB_WIDTH dp, e.g. 100 dp becomes 300 px
                    // at a density of 3.
                    Bitmap thumb = ImageAnimator.getImageBitmapFromAssets(mContext, question, Utils.dpToPx(mContext, IMAGE_THUMB_WIDTH));
                    if (thumb != null) {
                        viewHolder.ivNormalImage.setImageBitmap(thumb);
                        viewHolder.ivNormalImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ivNormalImage.setVisibility(View.GONE);
                    }
                }

                // Reloads the image at full screen width for the enlarged view instead of scaling
                // up the small thumbnail, then animates from the thumbnail.
                viewHolder.ivNormalImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag();
                        Question question1 = listQuestions.get(pos);
                        Bitmap bitmap = ImageAnimator.getImageBitmapFromAssets(mContext, question1, Utils.getRealScreenWidth(mContext));
                        ivImageExpand.setImageBitmap(bitmap);
                        ImageAnimator.zoomImageFromThumb(((BaseActivity) mContext), viewHolder.ivNormalImage, ivImageExpand, ivBackground);
                    }
                });

                // The GIF is opened again from assets for the expanded view; if that fails, only
                // the stack trace is printed and nothing zooms.
                viewHolder.ivGifImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag();
                        Question question1 = listQuestions.get(pos);
                        try {
                            String fileName = String.format("images/%s", question1.getImage());
                            GifDrawable gif = new GifDrawable(mContext.getAssets(), fileName);
                            ivGifExpand.setImageDrawable(gif);
                            ImageAnimator.zoomImageFromThumb(((BaseActivity) mContext), viewHolder.ivGifImage, ivGifExpand, ivBackground);
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }
                });

                // Passes the list index rather than the adapter position, so the ad row does not
                // shift which question is reviewed.
                viewHolder.parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int questionPos = (int) view.getTag();
                        Intent intent = new Intent(mContext, QuestionReviewActivity.class);
                        intent.putExtra(EXTRA_QUESTION_POS, questionPos);
                        mContext.startActivity(intent);
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows at all, so the ad row never stands alone.
        if (listQuestions.size() == 0)
            return 0;
        // The purpose is to insert an ad
        else if (!Utils.hasUserUnlockedFull()) {
            // E.g. 10 questions give 11 rows while locked: the ad at 0 and the questions at 1 to
            // 10.
            return listQuestions.size() + 1;
        } else {
            // Full version unlocked, no ad is shown
            return listQuestions.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount: position 0 is the ad type only while the full version is
        // locked.
        if (!Utils.hasUserUnlockedFull()) {
            return position == BANNER_AD_VIEW_POS ? BANNER_AD_VIEW_TYPE : QUESTION_ITEM_VIEW_TYPE;
        }
        return QUESTION_ITEM_VIEW_TYPE;
    }

    /**
     * parentView is the whole item view and serves as the row's click target.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTerm;
        public TextView tvDefinition;
        public ImageView ivNormalImage;
        public GifImageView ivGifImage;
        public ImageView ivIconResult;
        public View parentView;

        public QuestionViewHolder(View itemView) {
            super(itemView);

            tvTerm = (TextView) itemView.findViewById(R.id.tv_term);
            tvDefinition = (TextView) itemView.findViewById(R.id.tv_definition);
            ivNormalImage = (ImageView) itemView.findViewById(R.id.iv_normal_image);
            ivGifImage = (GifImageView) itemView.findViewById(R.id.iv_gif_image);
            ivIconResult = (ImageView) itemView.findViewById(R.id.iv_icon_result);
            parentView = itemView;
        }
    }

    /**
     * Has no fields; onBindViewHolder fills its item view with the AdView once it loads.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View adView) {
            super(adView);
        }
    }
}
