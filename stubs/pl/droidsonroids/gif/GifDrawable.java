// Stand-in for the android-gif-drawable library (pl.droidsonroids.gif), written for this project:
// covers only the members the app calls. The library needs native code that cannot load here, so
// this one shows the first frame of the GIF, decoded by BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    // Throws IOException when the asset is missing or is not a GIF
    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super(decodeFirstFrame(assets, assetName));
        // Shown at the GIF's own pixel size, as the frames are not scaled by screen density
        setTargetDensity(getBitmap().getDensity());
    }

    private static Bitmap decodeFirstFrame(AssetManager assets, String assetName) throws IOException {
        byte[] data = readAll(assets.open(assetName));
        String header = data.length < 6 ? "" : new String(data, 0, 6, "US-ASCII");
        if (!header.equals("GIF87a") && !header.equals("GIF89a")) {
            throw new IOException("Not a GIF: " + assetName);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("Cannot decode GIF: " + assetName);
        }
        return bitmap;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
