/*
 * Turns asset images into on-screen views. A Question's image is first tried as an animated GIF;
 * if that fails it is decoded as a Bitmap, scaled to the real screen width and placed in an
 * ImageView. In both cases the thumbnail's click handler puts the same image into the expanded
 * PhotoView and calls zoomImageFromThumb. That method raises SessionData's zoom flag, shows the
 * dark background and animates the view from the thumbnail's screen box to its own. The close
 * listener set there is the only code in this class that clears the flag.
 */
package adwords.fl.com.awords.Utils;

import adwords.fl.com.awords.Activity.BaseActivity;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.R;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Loads question and reading images from assets and opens a tapped one large over the screen.
 * While an image is open SessionData.isZoomingImage() is true; a tap on it (or on the dark
 * background R.id.iv_expand_background behind it) closes it, as LearnActivity's back does.
 */
public class ImageAnimator {

    /**
     * Every asset path here is this folder, a "/" and the image name.
     */
    private static final String IMAGES_FOLDER = "images";

    public static Bitmap getImageBitmapFromAssets(Context context, Question question, int width) {
        return getImageBitmapFromAssets(context, IMAGES_FOLDER, question.getImage(), width);
    }

    /**
     * The image assets/folder/fileName scaled to the given width, or null when there is none
     */
    public static Bitmap getImageBitmapFromAssets(Context context, String folder, String fileName, int width) {
        // Declared outside the try so the finally block can close it on every path, including the
        // early null return.
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(folder + "/" + fileName);
            // decodeStream gives null when the data can't be decoded as an image, and this method
            // passes that on as "no image".
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                return null;
            }
            // Keeps the aspect ratio: a 400x300 image at width 800 gets 300*800/400 = 600. The
            // float cast avoids integer division, and Math.max keeps the height at least 1, since
            // createScaledBitmap rejects a zero size; width must be positive for the same reason.
            int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset gives null, and the callers then hide the view.
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the question's image in imageView, or a GIF in gifImageView; a tap opens it large in
     * expandedImageView. Both expanded views start hidden.
     */
    public static void bindImagesFromResources(final BaseActivity activity, Question question, ImageView imageView,
                                               final PhotoView expandedImageView, GifImageView gifImageView,
                                               GifImageView gifExpandedImageView) {
        // Both expanded views are hidden at the start of every bind, so an image enlarged during
        // an earlier bind does not stay on screen.
        expandedImageView.setVisibility(View.GONE);
        gifExpandedImageView.setVisibility(View.GONE);

        // With no image name, both thumbnails are hidden and no click listener is set.
        if (Utils.isEmptyString(question.getImage())) {
            imageView.setVisibility(View.GONE);
            gifImageView.setVisibility(View.GONE);
            return;
        }

        try {
            // GifDrawable throws an IOException when the asset can't be read as a GIF, so plain
            // pictures reach the bitmap overload through the catch below.
            final GifDrawable gifDrawable = new GifDrawable(activity.getAssets(), IMAGES_FOLDER + "/" + question.getImage());
            gifImageView.setImageDrawable(gifDrawable);
            gifImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            gifImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The thumbnail and the expanded view share this one GifDrawable.
                    expandedImageView.setImageDrawable(gifDrawable);
                    zoomImageFromThumb(activity, view, expandedImageView,
                            (ImageView) activity.findViewById(R.id.iv_expand_background));
                }
            });
        } catch (IOException e) {
            // The GIF view is hidden here; the bitmap overload sets imageView's visibility itself.
            gifImageView.setVisibility(View.GONE);
            bindImagesFromResources(activity, question.getImage(), imageView, expandedImageView);
        }
    }

    /**
     * Shows the image assets/images/image in imageView; a tap opens it large in expandedImageView
     */
    public static void bindImagesFromResources(final BaseActivity activity, String image, ImageView imageView,
                                               final PhotoView expandedImageView) {
        expandedImageView.setVisibility(View.GONE);

        if (Utils.isEmptyString(image)) {
            imageView.setVisibility(View.GONE);
            return;
        }

        // Scaled to the full real screen width, so this one bitmap serves as both the thumbnail
        // and the enlarged image.
        final Bitmap bitmap = getImageBitmapFromAssets(activity, IMAGES_FOLDER, image, Utils.getRealScreenWidth(activity));
        if (bitmap == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandedImageView.setImageBitmap(bitmap);
                zoomImageFromThumb(activity, view, expandedImageView,
                        (ImageView) activity.findViewById(R.id.iv_expand_background));
            }
        });
    }

    /**
     * Shows expandedImageView, which already holds the image, growing from the bounds of thumbView,
     * over the background when there is one. A tap on either closes it.
     */
    public static void zoomImageFromThumb(BaseActivity activity, View thumbView, final ImageView expandedImageView,
                                          final ImageView background) {
        // Raised before any view changes; only the close listener below lowers it again.
        SessionData.getInstance().setZoomingImage(true);

        // One listener closes the image from either the image itself or the background; it hides
        // both and clears the flag.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandedImageView.setVisibility(View.GONE);
                if (background != null) {
                    background.setVisibility(View.GONE);
                }
                SessionData.getInstance().setZoomingImage(false);
            }
        };
        expandedImageView.setOnClickListener(closeListener);
        // The background can be null when the activity's layout has no iv_expand_background,
        // because findViewById then returns null.
        if (background != null) {
            background.setOnClickListener(closeListener);
            background.setVisibility(View.VISIBLE);
        }
        // Made visible before the pre-draw listener is added, so the next layout pass gives it
        // real bounds.
        expandedImageView.setVisibility(View.VISIBLE);

        // Once laid out, the image grows from the thumbnail's place to its own
        final Rect startBounds = new Rect();
        // The thumbnail's bounds are read now, at tap time, in screen coordinates, and only its
        // visible part counts.
        thumbView.getGlobalVisibleRect(startBounds);
        final long duration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
        expandedImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first, so the animation is set up once and not on every frame.
                expandedImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                Rect finalBounds = new Rect();
                expandedImageView.getGlobalVisibleRect(finalBounds);
                // If either box is empty, for example when the thumbnail is scrolled fully off
                // screen, the image simply appears at full size with no animation.
                if (startBounds.isEmpty() || finalBounds.isEmpty()) {
                    return true;
                }
                // The smaller ratio makes the starting image fit inside the thumbnail box in both
                // directions: a 200x150 thumbnail and a 1000x1000 final box give min(0.2, 0.15) =
                // 0.15.
                float startScale = Math.min((float) startBounds.width() / finalBounds.width(),
                        (float) startBounds.height() / finalBounds.height());
                // These are offsets between centers. With the pivot at the view's center (set
                // below), scaling keeps that center in place, so translating by these offsets
                // starts the image centered on the thumbnail.
                float startX = startBounds.centerX() - finalBounds.centerX();
                float startY = startBounds.centerY() - finalBounds.centerY();

                expandedImageView.setPivotX(expandedImageView.getWidth() / 2f);
                expandedImageView.setPivotY(expandedImageView.getHeight() / 2f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(ObjectAnimator.ofFloat(expandedImageView, View.TRANSLATION_X, startX, 0f))
                        .with(ObjectAnimator.ofFloat(expandedImageView, View.TRANSLATION_Y, startY, 0f))
                        .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale, 1f))
                        .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale, 1f));
                animatorSet.setDuration(duration);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.start();
                // Returning true lets the current frame draw as usual.
                return true;
            }
        });
    }
}
