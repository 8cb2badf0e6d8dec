// Stand-in for the android-gif-drawable library (pl.droidsonroids.gif), written for this project:
// covers only what the app uses, an ImageView that shows a GifDrawable given to setImageDrawable.
// The library needs native code that cannot load here.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
