/*
 * Plays one audio source, given as a path or URL in the arguments, through a MediaPlayer that is
 * created only on the first tap of the button. Later taps pause and resume it, and the icon
 * follows the player state. release() drops the player and resets the icon. It runs when playback
 * completes, when loading fails and when the view is destroyed, so the next tap always loads the
 * source again from the start.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zalvabex.chatstranger.R;

import java.io.IOException;

/**
 * Plays a voice record from a local path or a URL, with its length and a play and pause button.
 */
public class PlaybackDialogFragment extends DialogFragment {

    private MediaPlayer player;
    private FloatingActionButton playButton;

    /**
     * Called on an existing instance rather than as a static factory, it sets that fragment's
     * arguments and returns the same object; onCreateView reads "time" and play() reads "path"
     * from them.
     */
    public PlaybackDialogFragment newInstance(String path, String time) {
        Bundle arguments = new Bundle();
        arguments.putString("path", path);
        arguments.putString("time", time);
        setArguments(arguments);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playback, container, false);
        TextView time = ButterKnife.findById(view, R.id.tvTime);
        time.setText(getArguments().getString("time"));
        playButton = ButterKnife.findById(view, R.id.btnPlay);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null player means nothing is loaded, as on the first tap or after completion
                // or an error.
                if (player == null) {
                    play();
                } else if (player.isPlaying()) {
                    player.pause();
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    player.start();
                    playButton.setImageResource(R.drawable.ic_media_pause);
                }
            }
        });
        return view;
    }

    private void play() {
        player = new MediaPlayer();
        try {
            player.setDataSource(getArguments().getString("path"));
            // prepare() is synchronous, so a URL source is fetched on the main thread before
            // playback starts.
            player.prepare();
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.file_is_error, Toast.LENGTH_SHORT).show();
            release();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                release();
            }
        });
        player.start();
        playButton.setImageResource(R.drawable.ic_media_pause);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }
}
