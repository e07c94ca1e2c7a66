/*
 * Wraps one MediaRecorder at a time in a small state machine of idle, recording and paused.
 * startRecording first stops any earlier take, creates a uniquely named file in
 * SoundRecorder.STORAGE_PATH_LOCAL_PHONE, then configures and starts the recorder, and only then
 * moves to RECORDING_STATE. Pause and resume act only from the matching state, and stop releases
 * the recorder and returns to idle. Each real state change, and each failure, goes to the single
 * listener when one is set.
 */
package com.elravan.chuanqing.soundrecorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records one take at a time with MediaRecorder into a new file in the SoundRecorder folder; a
 * take can be paused and resumed until stop. State changes and errors go to the listener.
 */
public class Recorder {
    private String TAG = Recorder.class.getSimpleName();

    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PAUSED_STATE = 3;

    public static final int STORAGE_ACCESS_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    private OnStateChangedListener mOnStateChangedListener = null;
    MediaRecorder mRecorder = null;
    /**
     * Changed only through setState, so the listener hears each transition once.
     */
    private int mState = IDLE_STATE;
    /**
     * Channel count and sampling rate apply from the next startRecording on; a take already
     * running keeps the values it started with.
     */
    private int mChannels = 1;
    private int mSamplingRate = 8000;

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public int state() {
        return mState;
    }

    public void setChannels(int channels) {
        mChannels = channels;
    }

    public void setSamplingRate(int samplingRate) {
        mSamplingRate = samplingRate;
    }

    /** Starts a new take in a new file named with the extension, stopping any take before it. */
    public void startRecording(int outputFormat, String extension, Context context, int audioSource, int encoder) {
        // Releases any running recorder first, so two MediaRecorders never hold the microphone at
        // once; when a take was running, this also reports IDLE_STATE.
        stop();

        File dir = new File(SoundRecorder.STORAGE_PATH_LOCAL_PHONE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File sampleFile;
        try {
            // createTempFile puts a random part between "recording" and the extension, so each
            // take gets a fresh file and earlier takes are kept.
            sampleFile = File.createTempFile("recording", extension, dir);
        } catch (IOException e) {
            Log.e(TAG, "cannot create the file in " + dir, e);
            setError(STORAGE_ACCESS_ERROR);
            return;
        }

        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then encoder and its settings, then
        // file, prepare and start; a setter out of order throws IllegalStateException, which is
        // caught below.
        try {
            mRecorder.setAudioSource(audioSource);
            mRecorder.setOutputFormat(outputFormat);
            mRecorder.setAudioEncoder(encoder);
            mRecorder.setAudioChannels(mChannels);
            mRecorder.setAudioSamplingRate(mSamplingRate);
            mRecorder.setOutputFile(sampleFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot start recording", e);
            // On any failure the half-set recorder is released and the empty file deleted, and the
            // state stays as it was.
            mRecorder.release();
            mRecorder = null;
            sampleFile.delete();
            setError(INTERNAL_ERROR);
            return;
        }
        setState(RECORDING_STATE);
    }

    public void pauseRecording() {
        // Calls in the wrong state are ignored, e.g. pause while idle or already paused.
        if (mState != RECORDING_STATE) {
            return;
        }
        mRecorder.pause();
        setState(PAUSED_STATE);
    }

    public void resumeRecording() {
        if (mState != PAUSED_STATE) {
            return;
        }
        mRecorder.resume();
        setState(RECORDING_STATE);
    }

    /** Ends the take, if any, and keeps its file. */
    public void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured yet.
            Log.e(TAG, "stop failed", e);
        }
        // Release runs even when stop threw, so the recorder is not kept and the state still
        // returns to idle.
        mRecorder.release();
        mRecorder = null;
        setState(IDLE_STATE);
    }

    private void setState(int state) {
        // A repeated state is not reported again, e.g. the idle state set by a stop on a recorder
        // that was already idle.
        if (state == mState) {
            return;
        }
        mState = state;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(mState);
        }
    }

    private void setError(int error) {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onError(error);
        }
    }
}
