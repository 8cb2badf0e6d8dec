/*
 * Shows matching-game cards in a GridView, each card holding a question's HTML text and an
 * optional asset image. A parallel listStates list keeps one state code per question at the same
 * index. Callers change states through the set, reset and hide methods, which then call
 * notifyDataSetChanged so getView repaints every card from its state. A card goes from NORMAL to
 * SELECTED, then CORRECT or INCORRECT, and CORRECT then becomes INVISIBLE; getView turns INVISIBLE
 * into DONE once it starts the fade-out.
 */
package adwords.fl.com.awords.Adapter;

import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.ImageAnimator;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Adapter for displaying content in Matching Game
 */

public class MatchingGameAdapter extends BaseAdapter {

    private List<Question> listQuestions;
    private Context context;
    private GridView gridView;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_CORRECT = 2;
    public static final int STATE_INCORRECT = 3;
    public static final int STATE_INVISIBLE = 4;
    public static final int STATE_DONE = 5;
    /**
     * Each card gets the GridView's height divided by this, so four rows fill the grid.
     */
    public static final int NUMBER_OF_ROWS = 4;

    /**
     * Entry i is the state of the question at index i, so this list and listQuestions must have
     * the same length.
     */
    private ArrayList<Integer> listStates;

    public MatchingGameAdapter(GridView gridView, List<Question> listQuestions, Context context) {
        this.listQuestions = listQuestions;
        this.context = context;
        this.gridView = gridView;

        listStates = new ArrayList<>();
        initStates();
    }

    @Override
    public int getCount() {
        return listQuestions.size();
    }

    @Override
    public Object getItem(int position) {
        return listQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call and the passed-in view is not reused, so each card
        // starts from the layout defaults before its state is applied.
        view = LayoutInflater.from(context).inflate(R.layout.item_matching_game, viewGroup, false);
        // Height example: a grid 800 px tall gives cards 200 px high; before the grid is laid out
        // its height is 0, and so is the card's.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridView.getHeight() / NUMBER_OF_ROWS));
        final QuestionViewHolderForMG viewHolder = new QuestionViewHolderForMG(view);

        // Bind data to View

        Question q = listQuestions.get(position);

        Spanned htmlContent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlContent = Html.fromHtml(q.getQuestion(), Html.FROM_HTML_MODE_LEGACY);
        } else {
            htmlContent = Html.fromHtml(q.getQuestion());
        }

        viewHolder.tvQuestion.setText(htmlContent);


        // Images appear only when the session setting is on; otherwise the static image view is
        // made INVISIBLE, which still keeps its space.
        if (SessionData.getInstance().isShowImage()) {
            viewHolder.ivNormalImage.setVisibility(View.VISIBLE);
            try {
                String fileName = String.format("images/%s", q.getImage());
                // GifDrawable throws IOException when the asset cannot be opened or decoded as a
                // GIF, which sends control to the catch branch.
                GifDrawable gif = new GifDrawable(context.getAssets(), fileName);
                viewHolder.ivGifImage.setImageDrawable(gif);
            } catch (IOException exception) {
                // Not a GIF: fall back to a static bitmap
                Bitmap thumb = ImageAnimator.getImageBitmapFromAssets(context, q, (Utils.getRealScreenWidth(context)) / 3);
                // The bitmap is requested at one third of the real screen width, e.g. 360 px on a
                // 1080 px screen.
                viewHolder.ivNormalImage.setImageBitmap(thumb);
            }
        } else {
            viewHolder.ivNormalImage.setVisibility(View.INVISIBLE);
        }


        switch (listStates.get(position)) {
            case STATE_NORMAL:
                viewHolder.flMatchingItemImage.setBackgroundResource(R.drawable.selector_matching_game_item);
                break;
            case STATE_SELECTED:
                viewHolder.flMatchingItemImage.setBackgroundResource(R.drawable.selector_matching_game_item_selected);
                break;
            case STATE_CORRECT:
                viewHolder.flMatchingItemImage.setBackgroundResource(R.drawable.selector_matching_game_item_correct);
                break;
            case STATE_INCORRECT:
                viewHolder.flMatchingItemImage.setBackgroundResource(R.drawable.selector_matching_game_item_incorrect);
                break;
            case STATE_INVISIBLE:
                // The card and the whole grid are disabled so no tap lands during the 300 ms fade,
                // and the grid is enabled again when the animation ends.
                viewHolder.tvQuestion.setEnabled(false);
                viewHolder.flMatchingItemImage.setEnabled(false);
                viewHolder.flMatchingContainer.setEnabled(false);
                gridView.setEnabled(false);
                viewHolder.flMatchingContainer.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewHolder.flMatchingContainer.setVisibility(View.GONE);
                        gridView.setEnabled(true);
                    }
                });
                // Switching to DONE at once means the next repaint takes the default branch and
                // hides the card immediately instead of fading it again.
                listStates.set(position, STATE_DONE);
                break;
            // Reached for STATE_DONE: the card is removed from layout with GONE.
            default:
                viewHolder.flMatchingContainer.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Appends one NORMAL entry per question without clearing the list first, so lengths match only
     * when the list starts empty, as it does in the constructor.
     */
    public void initStates() {
        int totalItem = listQuestions.size();
        for (int i = 0; i < totalItem; i++) {
            listStates.add(STATE_NORMAL);
        }
    }

    /**
     * Only SELECTED cards go back to NORMAL, and other states are kept. No repaint is requested
     * here.
     */
    public void resetStateToNormal() {
        int totalItem = listQuestions.size();
        for (int i = 0; i < totalItem; i++) {
            if (listStates.get(i) == STATE_SELECTED) {
                listStates.set(i, STATE_NORMAL);
            }
        }
    }

    /**
     * The old state is read before the reset so a tap toggles. A NORMAL card becomes the single
     * SELECTED one, and a card in any other state is set to NORMAL. E.g. with card 2 selected,
     * tapping card 5 leaves only 5 selected, while tapping 2 again leaves none.
     */
    public void setSelectedOnPosition(int position) {
        int state = listStates.get(position);
        resetStateToNormal();
        if (state == STATE_NORMAL) {
            listStates.set(position, STATE_SELECTED);
        } else {
            listStates.set(position, STATE_NORMAL);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the given card and every SELECTED card CORRECT, so the tapped card and any card
     * already selected share the result.
     */
    public void setCorrectOnPosition(int position) {
        listStates.set(position, STATE_CORRECT);
        int totalItems = listQuestions.size();
        for (int i = 0; i < totalItems; i++) {
            if (listStates.get(i) == STATE_SELECTED) {
                listStates.set(i, STATE_CORRECT);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same as setCorrectOnPosition but with INCORRECT; resetIncorrect later returns these cards to
     * NORMAL.
     */
    public void setInCorrectOnPosition(int position) {
        listStates.set(position, STATE_INCORRECT);
        int totalItems = listQuestions.size();
        for (int i = 0; i < totalItems; i++) {
            if (listStates.get(i) == STATE_SELECTED) {
                listStates.set(i, STATE_INCORRECT);
            }
        }
        notifyDataSetChanged();
    }

    public void resetIncorrect() {
        int totalItem = listQuestions.size();
        for (int i = 0; i < totalItem; i++) {
            if (listStates.get(i) == STATE_INCORRECT) {
                listStates.set(i, STATE_NORMAL);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The repaint that follows starts the fade-out in getView for each card turned INVISIBLE here.
     */
    public void hideCorrect() {
        int totalItem = listQuestions.size();
        for (int i = 0; i < totalItem; i++) {
            if (listStates.get(i) == STATE_CORRECT) {
                listStates.set(i, STATE_INVISIBLE);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true only if every state is DONE or INVISIBLE, and also for an empty list. The empty
     * if-branch lets those two states pass, and any other state ends the loop with false.
     */
    public boolean isAllCellInvisible() {
        int totalItem = listQuestions.size();
        for (int i = 0; i < totalItem; i++) {
            if (listStates.get(i) == STATE_DONE ||listStates.get(i) == STATE_INVISIBLE){

            } else {
                return false;
            }
        }
        return true;
    }

    private class QuestionViewHolderForMG {
        public AutofitTextView tvQuestion;
        public GifImageView ivGifImage;
        public ImageView ivNormalImage;
        public FrameLayout flMatchingItemImage;
        public FrameLayout flMatchingContainer;


        public QuestionViewHolderForMG(View itemView) {


            tvQuestion = (AutofitTextView) itemView.findViewById(R.id.tv_item_matching_game);
            ivGifImage = (GifImageView) itemView.findViewById(R.id.iv_gif_image);
            ivNormalImage = (ImageView) itemView.findViewById(R.id.iv_normal_image);
            flMatchingItemImage = (FrameLayout) itemView.findViewById(R.id.flMatchingItemImage);
            flMatchingContainer = (FrameLayout) itemView.findViewById(R.id.flMatchingContainer);
        }
    }
}
