/*
 * Gives feedback as an optional sound plus a 200 ms vibration. Whether the sound plays is decided
 * by updatePrefs from the ringer mode, once at construction and again each time it is called. The
 * vibration ignores the ringer mode.
 */
package com.zentatro.zn.baselibrary.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * 扫码成功的提示音和震动
 */

public class BeepManager {

    private static final long VIBRATE_DURATION = 200L;

    private final Context mContext;
    private int mMediaResId;
    private boolean mPlayBeep;

    public BeepManager(Context context) {
        this.mContext = context;
        updatePrefs();
    }

    public void setMediaResId(int mediaResId) {
        this.mMediaResId = mediaResId;
    }

    //铃声模式为正常时才播放提示音
    public void updatePrefs() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mPlayBeep = audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void playBeepSoundAndVibrate() {
        // The sound needs both a normal ringer mode and a resource id set through setMediaResId;
        // the default id of 0 means no sound.
        if (mPlayBeep && mMediaResId != 0) {
            MediaPlayer player = MediaPlayer.create(mContext, mMediaResId);
            if (player != null) {
                // Each beep gets its own player, which is released once playback ends.
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        }
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(VIBRATE_DURATION);
    }
}
