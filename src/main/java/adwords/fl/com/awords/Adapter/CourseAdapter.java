/*
 * Binds a list of MyCourse entries to RecyclerView rows inflated from item_dialog_course, with
 * CourseViewHolder looking up the four child views once per row. Each bind loads the course icon
 * from assets, fills in name, user count and price, and attaches a click listener that logs the
 * course URL and passes it to Utils.gotoPlayStore.
 */
package adwords.fl.com.awords.Adapter;

import adwords.fl.com.awords.Entity.MyCourse;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.ImageAnimator;
import adwords.fl.com.awords.Utils.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Simple adapter for showing list of other available Courses
 */

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
    private ArrayList<MyCourse> listCourse;
    private Context context;

    public CourseAdapter(ArrayList<MyCourse> listCourse, Context context) {
        this.listCourse = listCourse;
        this.context = context;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_course, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        // The row's position is stored as its tag so the click listener reads the index at click
        // time and looks the course up in listCourse then.
        holder.itemView.setTag(position);
        // Bind data to UI
        MyCourse myCourse = listCourse.get(position);
        int displayWidth = Utils.getRealScreenWidth(context);

        // The icon is read from the assets folder courses/<folder> at one fifth of the real screen
        // width, e.g. 216 px on a 1080 px wide screen.
        Bitmap bitmap = ImageAnimator.getImageBitmapFromAssets(context, "courses/" + myCourse.getFolder(), myCourse.getIcon(), displayWidth / 5);
        if (bitmap != null) {
            holder.ivCourseIcon.setImageBitmap(bitmap);
        } else {
            // Clearing the drawable when loading returns null keeps a recycled holder from still
            // showing the previous row's icon.
            holder.ivCourseIcon.setImageDrawable(null);
        }
        holder.tvCourseName.setText(myCourse.getName());
        // The user count is joined to the localized users string with a single space between them.
        holder.tvCourseUsers.setText(myCourse.getUsers() + " " + context.getString(R.string.users));
        holder.tvCoursePrice.setText(myCourse.getPrice());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position tag set during bind; the cast unboxes the stored Integer.
                int pos = (int) view.getTag();
                MyCourse course = listCourse.get(pos);

                Utils.logEvent("MYCOURSE_Goto", course.getUrl());
                // Open the course in the Play Store
                Utils.gotoPlayStore(context, course.getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listCourse.size();
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivCourseIcon;
        public TextView tvCourseName;
        public TextView tvCourseUsers;
        public TextView tvCoursePrice;

        public CourseViewHolder(View itemView) {
            super(itemView);

            ivCourseIcon = (ImageView) itemView.findViewById(R.id.iv_course_icon);
            tvCourseName = (TextView) itemView.findViewById(R.id.tv_course_name);
            tvCourseUsers = (TextView) itemView.findViewById(R.id.tv_course_users);
            tvCoursePrice = (TextView) itemView.findViewById(R.id.tv_course_price);
        }
    }
}
