/*
 * Plays audio in two independent ways, both kept in static state. The first writes raw sound bytes
 * to a cache file and plays it through one shared MediaPlayer, replacing any previous playback.
 * The second plays short effects from raw resources through a lazily created SoundPool, but only
 * when SessionData's isSoundOn is true. It remembers the sample id for each resource and the last
 * stream id, so the pause and resume calls act on the most recent effect.
 */
package adwords.fl.com.awords.Utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class SoundPlayerUtils {

	private static MediaPlayer mediaPlayer;

	/**
	 * Maps a raw resource id to the sample id that SoundPool.load returned, so each resource is
	 * loaded only once.
	 */
	private static HashMap<Integer, Integer> hashMapLoadedRes = new HashMap<>();

	public static void stopCurrentSoundFromSoundDataIfNeeded() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

	}

	public static void playSoundFromSoundData(Context context, byte[] soundData) {
		if (soundData == null) {
			return;
		}
		try {
			File tempMp3 = new File(context.getCacheDir(),
					"________temp_sound_file.mp3");
			if (tempMp3.exists()) {
				tempMp3.delete();
			}

			// The same fixed cache file is overwritten on every call, so only the latest sound's
			// data is kept on disk.
			FileOutputStream fos = new FileOutputStream(tempMp3.getPath());

			try {
				fos.write(soundData);
			} finally {
				fos.close();
			}

			// The previous player is released before being replaced, so only one MediaPlayer
			// instance is kept at a time.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(tempMp3.getPath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Log.e("SoundPlayerUtils",
					"Exception in playSoundFromSoundData + " + e.getMessage());
		}
	}

	private static SoundPool soundPool;
	/**
	 * Holds the stream id of the last effect played; -1 means nothing has played yet.
	 */
	private static int streamID = -1;

	public static void playEffectSoundFromRaw(final Context context,
			final int rawID) {

		if (!SessionData.getInstance().isSoundOn)
			return;

		try {
			if (soundPool == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					AudioAttributes audioAttrib = new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_GAME)
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.build();

					soundPool = new SoundPool.Builder()
							.setAudioAttributes(audioAttrib).build();
				} else {
					soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
				}
			}

			// A sample that is loading can't be played yet, so this listener starts it once its
			// load completes. The listener is set again on every call.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					streamID = soundPool
							.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
				}
			});

			// play from cache if the sample's load has already been started
			if (hashMapLoadedRes.containsKey(rawID)) {
				streamID = soundPool.play(hashMapLoadedRes.get(rawID), 1.0f,
						1.0f, 0, 0, 1.0f);
			} else {
				// Kept under its own id at once, so a later load's listener cannot take this sample.
				hashMapLoadedRes.put(rawID, soundPool.load(context, rawID, 1));
			}
		} catch (Exception e) {
			return;
		}

	}

	/**
	 * soundPool always exists here, because streamID changes from -1 only after the pool has
	 * played something.
	 */
	public static void onResumeSoundPool() {
		if (streamID != -1) {
			soundPool.resume(streamID);
		}
	}

	public static void onPauseSoundPool() {
		if (streamID != -1) {
			soundPool.pause(streamID);
		}
	}

}
