/*
 * Provides a press-and-hold test screen for audio recording: pressing the start button starts or
 * resumes a Recorder, and lifting or cancelling the touch pauses it. The Recorder is created in
 * onCreate, and this activity registers itself as the Recorder's state listener, so it logs each
 * state change and error code. The recorder is stopped in onPause each time the activity leaves
 * the foreground.
 */
package com.elravan.chuanqing.soundrecorder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elravan.chuanqing.R;

public class TestAudioActivity extends Activity implements Recorder.OnStateChangedListener{

    String TAG = TestAudioActivity.class.getSimpleName();

    Context mContext = null;
    /**
     * Audio source passed to startRecording; the microphone unless changed before the first press.
     */
    int mAudioSourceType = android.media.MediaRecorder.AudioSource.MIC;
    Recorder mRecorder;

    static final int BITRATE_AMR = 12800; // bits/sec
    static final int BITRATE_3GPP = 12800; // bits/sec
    static final int BITRATE_AMR_WB = 16000; // bits/sec
    static final int BITRATE_QCELP = 13300; // bits/sec
    static final int BITRATE_EVRC = 8500; // bits/sec
    static final int SAMPLERATE_AMR_WB = 16000;
    static final int SAMPLERATE_8000 = 8000;
    static final int SAMPLERATE_MULTI_CH = 48000;

    static final long STOP_WAIT = 300;
    static final long BACK_KEY_WAIT = 400;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mContext = this;
        setContentView(R.layout.test_ui_audio);

        findViewById(R.id.btn_start).setOnTouchListener(mOnRecordTouchListener);

        mRecorder = new Recorder();
        mRecorder.setOnStateChangedListener(this);
        super.onCreate(savedInstanceState);

    }

    private View.OnTouchListener mOnRecordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // On press, a paused recording is resumed and an ongoing one is only logged.
                    // Any other state starts a new mono 8000 Hz AMR-NB recording with the .amr
                    // extension.
                    if (mRecorder.state() == Recorder.PAUSED_STATE) {
                        mRecorder.resumeRecording();
                    } else if (mRecorder.state() == Recorder.RECORDING_STATE) {
                        Log.d(TAG, String.format("onTouch, state is RECORDING_STATE."));
                    } else {
                        mRecorder.setChannels(1);
                        mRecorder.setSamplingRate(SAMPLERATE_8000);
                        mRecorder.startRecording(android.media.MediaRecorder.OutputFormat.AMR_NB, ".amr", mContext,
                                mAudioSourceType, android.media.MediaRecorder.AudioEncoder.AMR_NB);
                    }
                    break;
                }

                // Cancel is handled like release, so a touch that the system takes away also
                // pauses the recording instead of leaving it running.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    mRecorder.pauseRecording();
                    break;
                }
            }
            // Returning true consumes the whole gesture; without it the later UP and CANCEL events
            // would not reach this listener after DOWN.
            return true;
        }
    };

    @Override
    protected void onPause() {

        // Stops the recorder before the activity is paused, so recording does not continue while
        // the screen is in the background.
        mRecorder.stop();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onStateChanged(int state) {
        Log.d(TAG, String.format("onStateChanged:%d", state));
    }

    @Override
    public void onError(int error) {
        Log.d(TAG, String.format("onError:%d", error));
    }


}
