/*
 * Plays a click sound for the login screens from a process-wide singleton that is also the thread
 * that loads the sound. onStart stores the context and starts the thread once. run then builds a
 * SoundPool, loads the click resource and sets a volatile flag, which playMustSound checks before
 * playing. Playback is also gated by the "switch_state" flag in the "imconfig" preferences. Its
 * volume follows the media stream, and drops to zero when the ringer is not in normal mode.
 */
package com.didi.one.login.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import com.didi.sdk.address.R;
import com.didiglobal.booster.instrument.ShadowSharedPreferences;
import com.didiglobal.booster.instrument.ShadowThread;

public class LoginSoundEngine extends Thread {

    private static LoginSoundEngine sInstance;

    private static String TAG = "LoginSoundEngine";

    private SoundPool mSoundPool;
    private SparseIntArray mSounds = new SparseIntArray();

    /**
     * The loader thread writes this flag and callers on other threads read it. Because it is
     * volatile, the pool and sound map filled in before it was set are visible once it reads true.
     */
    private volatile boolean mSoundInitComplete = false;

    private Context mContext;

    private LoginSoundEngine() {
        super("\u200bcom.didi.one.login.util.LoginSoundEngine");
    }

    public static LoginSoundEngine getInstance() {
        if (sInstance == null) {
            // The holder class creates the single instance on first access. After onDestroy clears
            // sInstance, this returns that same holder instance again.
            sInstance = InstanceHolder.INSTANCE;
        }
        return sInstance;
    }

    public void onStart(Context context) {
        if (mSoundInitComplete) {
            return;
        }

        if (context == null) {
            return;
        }

        mContext = context;
        // A Thread can be started only once, so calls made after loading has begun skip start
        // instead of throwing IllegalThreadStateException.
        if (getState() == Thread.State.NEW) {
            ShadowThread.setThreadName(this, "\u200bcom.didi.one.login.util.LoginSoundEngine").start();
        }
    }

    public void onDestroy() {
        sInstance = null;
    }



    static class InstanceHolder {
        private static final LoginSoundEngine INSTANCE = new LoginSoundEngine();
    }

    @Override
    public void run() {
        initSounds(mContext);
        mSoundInitComplete = true;
    }

    private void initSounds(Context context) {
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // The resource id is the key and the pool's sound id is the value, so callers pass
        // R.raw.one_login_sound_sfx_click to playMustSound.
        mSounds.put(R.raw.one_login_sound_sfx_click, mSoundPool.load(context, R.raw.one_login_sound_sfx_click, 1));
    }


    public void playMustSound(int soundId) {

        boolean switchOn = true;
        SharedPreferences sp = ShadowSharedPreferences.getSharedPreferences(mContext, "imconfig", 0);
        switchOn = sp.getBoolean("switch_state", true);
        Log.i(TAG, "THE BUG HAS REPAIRED");

        if (mSoundInitComplete &&switchOn) {
            float volume = getVolume();
            mSoundPool.play(mSounds.get(soundId), volume, volume, 1, 0, 1.f);
        }
    }

    private float getVolume() {
        if (mContext == null) {
            return 0.0f;
        }

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // A stream volume of 5 out of a maximum of 15 gives about 0.33, used for both
            // channels.
            return ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        } else {
            return 0.0f;
        }
    }
}
