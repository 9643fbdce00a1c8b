/*
 * Sets the music stream to 5, then checks that adjustVolume with (true, false) raises it one step
 * to 6 and with (false, true) lowers it back to 5.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeHelperTest {
    @Test
    public void stepsMusicVolumeUpAndDown() {
        Context ctx = RuntimeEnvironment.getApplication();
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 sets the level without showing the volume UI or playing a sound.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VolumeHelper.adjustVolume(ctx, true, false);
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        VolumeHelper.adjustVolume(ctx, false, true);
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
