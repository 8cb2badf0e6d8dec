/*
 * Shows a list of PracticeTest sets as RecyclerView rows. Each row gets a numbered title, a
 * "studied / total" subtitle and a progress bar, and its question count comes from
 * FlashcardDBHelper, looked up by the set's question ID range. Shared SessionData state decides
 * two things: whether the flashcard or main-app strings are used, and whether sets from the fourth
 * on show a lock, which depends on the purchase flag stored for currentExamName. When a row is
 * tapped, the adapter recounts that set's questions; if there are any, startButtonAction opens
 * LearnModesActivity with the set index, or PurchaseActivity for a locked set that has not been
 * bought.
 */
package adwords.fl.com.awords.Adapter;

import adwords.fl.com.awords.Activity.LearnModesActivity;
import adwords.fl.com.awords.Activity.PurchaseActivity;
import adwords.fl.com.awords.Entity.PracticeTest;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.util.ArrayList;

public class SetAdapter extends RecyclerView.Adapter<SetAdapter.SetViewHolder> {

    /**
     * The constructor stores this list by reference, and getItemCount reads its size on every
     * call.
     */
    private ArrayList<PracticeTest> listSets;
    /**
     * Used to read resources and dimensions, to get the database helper, and to start the next
     * activity.
     */
    private Context context;

    public SetAdapter(ArrayList<PracticeTest> listSets, Context context) {
        this.listSets = listSets;
        this.context = context;
    }


    @Override
    public SetViewHolder onCreateViewHolder(ViewGroup parent,
                                            int viewType) {
        // create a new view

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = inflater.inflate(R.layout.item_set_new, parent, false);

        return new SetViewHolder(v);
    }


    @Override
    public void onBindViewHolder(SetViewHolder holder,
                                 int position) {
        // The position is stored as a tag so the click listener can read the row's bound position
        // from the view instead of capturing the parameter.
        holder.itemView.setTag(position);
        holder.ivStart.setTag(position);
        // Any exception thrown while reading the session state leaves the lock icon hidden,
        // through the catch below.
        try {
            if (SessionData.getInstance().isLearningFlashcard) {
                // this is for flashcard: 3 free set
                if (position >= 3) {
                    if (!SessionData.getInstance().hmIsPurchase.get(SessionData.getInstance().currentExamName)) {
                        holder.ivLocked.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivLocked.setVisibility(View.GONE);
                    }

                } else {
                    holder.ivLocked.setVisibility(View.GONE);

                }

            } else {
                // this is for main app: 3 free set
                if (position >= 3) {
                    if (!SessionData.getInstance().hmIsPurchase.get(SessionData.getInstance().currentExamName)) {
                        holder.ivLocked.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivLocked.setVisibility(View.GONE);

                    }
                } else {
                    holder.ivLocked.setVisibility(View.GONE);

                }

            }
        } catch (Exception e) {
            holder.ivLocked.setVisibility(View.GONE);
        }

        if (listSets.size() > 0) {
            // Converts 10dp to pixels for the current screen; at a density of 2.0 this gives 20px.
            final int itemMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            // Only the last row gets a bottom margin, so the list ends with a gap. The other rows
            // get only a top margin, which gives a single margin between neighbouring rows.
            if (position == listSets.size() - 1) {
                // set margin for last item
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = itemMargin;
                params.topMargin = itemMargin;
                params.leftMargin = itemMargin;
                params.rightMargin = itemMargin;
                // New layout params are set on every bind because holders are recycled. A holder
                // that was last before and now shows a middle row therefore loses its old bottom
                // margin.
                holder.itemView.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = itemMargin;
                params.leftMargin = itemMargin;
                params.rightMargin = itemMargin;
                holder.itemView.setLayoutParams(params);
            }


            // Row titles are numbered from 1, while the tag and the intent extra use the position
            // counted from 0.
            int numberSet = (position + 1);

            // set title for item
            if (SessionData.getInstance().isLearningFlashcard == true) {
                holder.tvTitle.setText(context.getString(R.string.fragment_sets_title_fc) + " " + numberSet);

            } else {
                holder.tvTitle.setText(context.getString(R.string.fragment_sets_title) + " " + numberSet);

            }

           //get number of question of set
            int fromQuestionID = listSets.get(position).getFromQuestionID();
            int toQuestionID = listSets.get(position).getToQuestionID();

            // Stays 0 if the database lookup throws, so the subtitle shows 0 terms and the
            // progress bar gets a maximum of 0.
            int noOfQuestions = 0;
            FlashcardDBHelper flashcardDBHelper = FlashcardDBHelper.getInstance(context);
            try {
                noOfQuestions = flashcardDBHelper.getNoOfQuestionsByRange(fromQuestionID, toQuestionID);

            } catch (Exception e) {
                e.printStackTrace();
            }
            int correctAnswer = listSets.get(position).getCorrectAnswer();

            // set subtitle for item
            if (SessionData.getInstance().isLearningFlashcard == true) {
                // With correctAnswer 5 and noOfQuestions 20, the subtitle reads "5 studied / 20 "
                // followed by the terms string. With correctAnswer 0 it reads only "20 " and the
                // string.
                if (correctAnswer > 0) {
                    holder.tvSubTitle.setText(correctAnswer + " studied / " + noOfQuestions + " " + context.getString(R.string.fragment_sets_term_fc));
                } else {
                    holder.tvSubTitle.setText(noOfQuestions + " " + context.getString(R.string.fragment_sets_term_fc));
                }
            } else {
                if (correctAnswer > 0) {
                    holder.tvSubTitle.setText(correctAnswer + " studied / " + noOfQuestions + " " + context.getString(R.string.fragment_sets_term));
                } else {
                    holder.tvSubTitle.setText(noOfQuestions + " " + context.getString(R.string.fragment_sets_term));
                }
            }

            // set progress for item
            holder.progressBar.setMax(noOfQuestions);
            // The maximum is set before the progress so the progress is measured against this
            // row's count; 5 of 20 fills a quarter of the bar.
            holder.progressBar.setProgress(correctAnswer);

        }

        // set onclick for item layout
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position saved at bind time rather than the position parameter of
                // onBindViewHolder.
                int position = (int) view.getTag();
                int noOfQuestions = 0;
                FlashcardDBHelper flashcardDBHelper = FlashcardDBHelper.getInstance(context);
                try {
                    // The count is queried again at tap time instead of reusing the value shown in
                    // the row.
                    noOfQuestions = flashcardDBHelper.getNoOfQuestionsByRange(listSets.get(position).getFromQuestionID(), listSets.get(position).getToQuestionID());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A set with no questions, or one whose count failed, shows a toast and opens
                // nothing.
                if (noOfQuestions > 0) {
                    // open the selected set
                    startButtonAction(position);

                } else {
                    Toast.makeText(context, "No question available", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /**
     * start learn mode screen, or the purchase screen for a locked set
     *
     * @param position index of item
     */
    private void startButtonAction(int position) {
        // Flashcard mode and main-app mode apply the same gate here. Positions below 3 always open
        // the learn modes screen; from position 3 on, the purchase flag for currentExamName picks
        // between the learn modes and purchase screens.
        if (SessionData.getInstance().isLearningFlashcard) {
            // this is for flashcard: 3 free set
            if (position >= 3) {
                if (!SessionData.getInstance().hmIsPurchase.get(SessionData.getInstance().currentExamName)) {
                    // goto the purchase screen
                    Intent purchaseIntent = new Intent(context, PurchaseActivity.class);
                    context.startActivity(purchaseIntent);
                } else {
                    Intent showModeIntent = new Intent(context, LearnModesActivity.class);
                    // add index to next screen
                    showModeIntent.putExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, position);
                    context.startActivity(showModeIntent);
                }
            } else {
                Intent showModeIntent = new Intent(context, LearnModesActivity.class);
                // add index to next screen
                showModeIntent.putExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, position);
                context.startActivity(showModeIntent);
            }


        } else {
            // this is for main app: 3 free set
            if (position >= 3) {
                if (!SessionData.getInstance().hmIsPurchase.get(SessionData.getInstance().currentExamName)) {
                    // goto the purchase screen
                    Intent purchaseIntent = new Intent(context, PurchaseActivity.class);
                    context.startActivity(purchaseIntent);
                } else {
                    Intent showModeIntent = new Intent(context, LearnModesActivity.class);
                    // add index to next screen
                    showModeIntent.putExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, position);
                    context.startActivity(showModeIntent);
                }
            } else {
                Intent showModeIntent = new Intent(context, LearnModesActivity.class);
                // add index to next screen
                showModeIntent.putExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, position);
                context.startActivity(showModeIntent);
            }

        }

    }


    @Override
    public int getItemCount() {
        // One row per set in listSets; an empty list shows no rows.
        return listSets.size();
    }

    // Provide a reference to the views for each data item
    public static class SetViewHolder extends RecyclerView.ViewHolder {

        // init the item view's
        public TextView tvTitle;
        public TextView tvSubTitle;
        public ImageView ivStart;
        public ImageView ivLocked;
        public RoundCornerProgressBar progressBar;

        /**
         * Looks up the row's views once when the holder is created, so each bind only sets their
         * values and does not search the view tree again.
         */
        public SetViewHolder(View v) {
            super(v);
            // get the item view's
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) v.findViewById(R.id.tvSubTitle);
            ivStart = (ImageView) v.findViewById(R.id.iv_set_start);
            ivLocked = (ImageView) v.findViewById(R.id.iv_set_locked);
            progressBar = (RoundCornerProgressBar) v.findViewById(R.id.progressbar_practice);
        }
    }


}
