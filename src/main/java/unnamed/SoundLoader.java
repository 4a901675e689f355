/*
 * Loads eight raw sound resources into the given SoundPlayer, one loadSound call each in a fixed
 * order, so they are ready before being played.
 */
package unnamed;

import android.content.Context;

import com.zalvabex.chatstranger.R;

public class SoundLoader {

    public static final void loadSounds(Context context, SoundPlayer soundPlayer) {
        soundPlayer.loadSound(context, R.raw.chat_messagereceived);
        soundPlayer.loadSound(context, R.raw.fb_typing);
        soundPlayer.loadSound(context, R.raw.join);
        soundPlayer.loadSound(context, R.raw.leave);
        soundPlayer.loadSound(context, R.raw.work_out_of_app_new_message);
        soundPlayer.loadSound(context, R.raw.bling);
        soundPlayer.loadSound(context, R.raw.single_pop);
        soundPlayer.loadSound(context, R.raw.sound_out);
    }
}
