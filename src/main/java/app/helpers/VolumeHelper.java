/*
 * Raises or lowers the music stream volume one step, optionally showing the system volume UI. The
 * AudioManager is cached in a static field guarded by lock, so it is fetched only once.
 */
package app.helpers;

import android.content.Context;
import android.media.AudioManager;

public class VolumeHelper {
    public static AudioManager audioManager;
    public static final Object lock = new Object();

    public static void adjustVolume(Context context, boolean up, boolean showUi) {
        int direction = up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        // FLAG_REMOVE_SOUND_AND_VIBRATE drops any queued feedback sound or vibration for this
        // change.
        int flags = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE | (showUi ? AudioManager.FLAG_SHOW_UI : 0);
        AudioManager audioManager;
        synchronized (lock) {
            if (VolumeHelper.audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                VolumeHelper.audioManager = audioManager;
            } else {
                audioManager = VolumeHelper.audioManager;
            }
        }
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, flags);
    }
}
