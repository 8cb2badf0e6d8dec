package adwords.fl.com.awords.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView of the question lists (result, preview and exam screens), declared in their layouts.
 */
public class QuestionRecycleView extends RecyclerView {

    public QuestionRecycleView(Context context) {
        super(context);
    }

    public QuestionRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
