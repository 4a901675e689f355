/*
 * Plays short sound effects from a SoundPool that allows two streams at once, mapping raw resource
 * ids to pool sound ids. The shared instance from getInstance runs SoundLoader once, which
 * registers sounds through loadSound. Playback does nothing until setEnabled(true) is called.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.SparseIntArray;

public class SoundPlayer {
    private static SoundPlayer instance;

    private SoundPool soundPool;
    private SparseIntArray soundIds = new SparseIntArray();
    private Handler handler = new Handler();
    private boolean enabled = false;

    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer();
            SoundLoader.loadSounds(context, instance);
        }
        return instance;
    }

    public SoundPlayer() {
        // API 21 and later build the pool with game-usage audio attributes; older versions use the
        // constructor that takes the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .setAudioAttributes(audioAttrib)
                    .build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
    }

    public void loadSound(Context context, int resId) {
        soundIds.put(resId, soundPool.load(context, resId, 1));
    }

    public void playSound(int resId) {
        // Skips resource ids that were never loaded. Plays at full volume on both channels, with
        // priority 1, no loop and normal rate.
        if (enabled && soundIds.indexOfKey(resId) >= 0) {
            soundPool.play(soundIds.get(resId), 1f, 1f, 1, 0, 1f);
        }
    }

    public void stopSound(int streamId) {
        // Takes a stream id as returned by SoundPool.play, not a resource id.
        if (enabled) soundPool.stop(streamId);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
