/*
 * Plays the game's audio: a looping MediaPlayer for background music, and a SoundPool for the
 * short fail, success and level clips loaded at construction. Each play and stop call first checks
 * soundEnabled; release frees both players.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.qybteck.color.by.number.paint.R;

public class SoundManager {

    private MediaPlayer musicPlayer = null;
    private SoundPool soundPool;
    private int successSoundId;
    private int failSoundId;
    private int levelMusicId;
    private final Context context;
    private boolean soundEnabled = true;

    public SoundManager(Context context) {
        this.context = context;
        loadSounds();
    }

    private void loadSounds() {
        // At most two clips play at once on the music stream. Loading runs asynchronously, so a
        // play call made before a clip finishes loading plays nothing.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        failSoundId = soundPool.load(context, R.raw.color_fail, 1);
        successSoundId = soundPool.load(context, R.raw.color_success, 1);
        levelMusicId = soundPool.load(context, R.raw.music_level, 1);
    }

    /**
     * Acts only while sound is enabled; with sound disabled, a running player is left playing.
     */
    public void stopMusic() {
        if (soundEnabled) {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            }
        }
    }

    public void playBackgroundMusic() {
        if (soundEnabled) {
            // A player still running from an earlier start is stopped and released first.
            stopMusic();
            musicPlayer = MediaPlayer.create(context, R.raw.music_bg);
            // MediaPlayer.create returns null when the resource cannot be prepared, leaving no
            // player.
            if (musicPlayer == null) {
                return;
            }
            try {
                musicPlayer.setLooping(true);
                musicPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void playFailSound() {
        if (soundEnabled) {
            if (soundPool != null) {
                // Plays at full volume on both channels, priority 0, no repeat (loop 0) and normal
                // rate 1.0.
                soundPool.play(failSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }
    }

    public void playLevelMusic() {
        if (soundEnabled) {
            if (soundPool != null) {
                soundPool.play(levelMusicId, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }
    }

    public void playSuccessSound() {
        if (soundEnabled) {
            if (soundPool != null) {
                soundPool.play(successSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }
    }

    /**
     * A released SoundPool or MediaPlayer cannot play again, so the manager is done after this
     * call, whatever soundEnabled holds.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
        if (musicPlayer != null) {
            musicPlayer.release();
        }
    }

    /**
     * Affects only later calls; music already looping keeps playing.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }


}
