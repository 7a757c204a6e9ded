/*
 * Plays short sound effects through a SoundPool owned by one background thread that runs its own
 * Looper. The constructor starts that thread. Once the thread's handler exists, it posts to
 * mHandler on the constructing thread, which sends back a load message so the configured resources
 * load on the play thread. play and release only queue messages, so loading, playing and unloading
 * run in arrival order on that thread, with mPlayLock guarding the handler hand-off, the pool and
 * the effect map.
 */
package com.mivaro.mobile.sdk.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

public class SoundEffectService {
    private static final int[] EFFECTS = new int[] {
            Effect.CLICK, Effect.INFO, Effect.ERROR
    };

    private static final int NUM_SOUNDPOOL_CHANNELS = 4;

    private static final int MSG_LOAD_EFFECT = 0;
    private static final int MSG_PLAY_EFFECT = 1;
    private static final int MSG_UNLOAD_EFFECT = 2;

    /**
     * Returned by get(); stays null until initialize is called.
     */
    private static SoundEffectService mInstance;

    private Context mContext;

    private SoundPool mSoundPool;

    /**
     * Maps each effect key to the sound id SoundPool returned; it is null until loading finishes,
     * so earlier plays do nothing.
     */
    private SparseArray<Integer> mEffectMap;

    /**
     * Maps each effect key to the resource id to load, as passed to the constructor.
     */
    private SparseArray<Integer> mEffectConf;

    private PlayThread mPlayThread;

    public static class Effect {
        public static final int CLICK = 0;
        public static final int INFO = 1;
        public static final int ERROR = 2;
    }

    /**
     * Must run on a thread that has a Looper, because the mHandler field is created on that thread
     * during construction.
     */
    public SoundEffectService(Context context, SparseArray<Integer> effectConf) {
        this.mContext = context;
        this.mEffectConf = effectConf;
        mPlayThread = new PlayThread();
        mPlayThread.start();
    }

    public static void initialize(SoundEffectService service) {
        mInstance = service;
    }

    public static SoundEffectService get() {
        return mInstance;
    }

    /**
     * Runs on the play thread; each load call returns a sound id at once, while the sample itself
     * may still be decoding.
     */
    private void loadSoundEffect(SparseArray<Integer> effectConf) {
        synchronized (mPlayLock) {
            SparseArray<Integer> effectMap = new SparseArray<Integer>();

            SoundPool soundPool = getSoundPool();

            int effectReSize = effectConf.size();
            for (int i = 0; i < effectReSize; i++) {
                int key = effectConf.keyAt(i);
                int effectRes = effectConf.get(key);
                int effectId = soundPool.load(mContext, effectRes, 1);
                effectMap.put(key, effectId);
            }

            mEffectMap = effectMap;
        }
    }

    public void release() {
        sendMsg(MSG_UNLOAD_EFFECT, null);
    }

    /**
     * Runs on the play thread for MSG_UNLOAD_EFFECT; the unloading and the loop stop happen only
     * when a pool exists.
     */
    private void unloadSoundEffect() {
        synchronized (mPlayLock) {
            if (mSoundPool != null) {
                int effectReSize = mEffectMap.size();
                for (int i = 0; i < effectReSize; i++) {
                    int key = mEffectMap.keyAt(i);
                    int effectId = mEffectMap.get(key);
                    mSoundPool.unload(effectId);
                }
                mSoundPool.release();
                mSoundPool = null;
                mEffectMap = new SparseArray<Integer>();
                // runs on the play thread, so this stops its looper
                Looper.myLooper().quit();
            }
        }
    }

    private Object mPlayLock = new Object();

    /**
     * Synchronized on this, not mPlayLock; creates the pool lazily with four streams on the system
     * stream.
     */
    private synchronized SoundPool getSoundPool() {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(NUM_SOUNDPOOL_CHANNELS, AudioManager.STREAM_SYSTEM, 0);
        }
        return mSoundPool;
    }

    public void play(int effect) {
        sendMsg(MSG_PLAY_EFFECT, effect);
    }

    private void doPlay(int effect) {
        synchronized (mPlayLock) {
            float vol = getVolume();

            if (mEffectMap == null) {
                return;
            }
            // -1 marks a key absent from the map, e.g. play(7) with only keys 0 to 2 configured
            // plays nothing.
            int effectId = mEffectMap.get(effect, -1);
            if (effectId != -1) {
                // Same volume on both sides, priority 0, no looping, normal rate.
                mSoundPool.play(effectId, vol, vol, 0, 0, 1f);
            }
        }
    }

    private float getVolume() {
        return 0.9f;
    }

    /**
     * Blocks the caller until the play thread has created its handler; if interrupted while
     * waiting, the message is dropped and the interrupt flag is set again.
     */
    private void sendMsg(int what, Object obj) {
        Handler handler;
        synchronized (mPlayLock) {
            while (mPlayThread.mPlayHandler == null) {
                try {
                    mPlayLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            handler = mPlayThread.mPlayHandler;
        }
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }

    /**
     * Constructed inside PlayThread.run after Looper.prepare, so its messages are handled on the
     * play thread.
     */
    private class PlayHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_LOAD_EFFECT:
                    if (msg.obj != null && msg.obj instanceof SparseArray<?>) {
                        SparseArray<Integer> effectConf = (SparseArray<Integer>) msg.obj;
                        loadSoundEffect(effectConf);
                    }
                    break;
                case MSG_PLAY_EFFECT:
                    if (msg.obj != null) {
                        doPlay((Integer) msg.obj);
                    }
                    break;
                case MSG_UNLOAD_EFFECT:
                    unloadSoundEffect();
                    break;
                default:
                    break;
            }
        };
    }

    private class PlayThread extends Thread {
        private PlayHandler mPlayHandler;

        public void run() {
            Looper.prepare();
            synchronized (mPlayLock) {
                mPlayHandler = new PlayHandler();
                // Wakes callers waiting in sendMsg now that the handler is set.
                mPlayLock.notifyAll();
            }
            // Hands off to the constructing thread, whose handler queues the load message that
            // this thread's loop then processes.
            mHandler.sendMessage(mHandler.obtainMessage());
            Looper.loop();
        };

    }

    // once the play thread is ready, queue loading of the configured effects
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            sendMsg(MSG_LOAD_EFFECT, mEffectConf);
        };
    };
}
