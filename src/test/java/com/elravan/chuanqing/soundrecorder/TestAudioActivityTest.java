/*
 * Checks the press-to-record screen TestAudioActivity by sending raw touch events to its start
 * button and reading several things back: its recorder's state number, the MediaRecorder it holds,
 * the files in SoundRecorder's local phone folder and the lines the screen logs under its tag. The
 * folder is emptied and removed before each test so file counts start from nothing. One test
 * follows a press, release, press and pause, and the other blocks the folder with a plain file so
 * a take cannot start.
 */
package com.elravan.chuanqing.soundrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;

import com.elravan.chuanqing.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class TestAudioActivityTest {
    /**
     * Folder the takes are written to, from SoundRecorder.STORAGE_PATH_LOCAL_PHONE.
     */
    private final File mFolder = new File(SoundRecorder.STORAGE_PATH_LOCAL_PHONE);

    @Before
    public void clearFolder() {
        // listFiles returns null when the folder is missing or is a plain file, which the loop's
        // check covers. The files go first because delete only removes an empty folder, and the
        // final delete also removes a plain file left at this path.
        File[] files = mFolder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        mFolder.delete();
    }

    private static void touch(View button, int action) {
        // Builds the event with zero times and meta state at (10, 10), a point inside the button.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    /**
     * Collects the messages logged under the TestAudioActivity tag in order, so the state
     * callbacks can be compared as one list.
     */
    private static List<String> screenLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestAudioActivity")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void pressReleasePressRecordsOneTakeAndLeavingStopsIt() {
        ActivityController<TestAudioActivity> controller = Robolectric.buildActivity(TestAudioActivity.class).setup();
        TestAudioActivity screen = controller.get();
        View button = screen.findViewById(R.id.btn_start);

        // A press gives state 1 and exactly one .amr take. Its MediaRecorder records AMR-NB from
        // the mic, mono at 8000 Hz, into that file.
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(1, screen.mRecorder.state());
        File[] takes = mFolder.listFiles();
        assertEquals(1, takes.length);
        assertTrue(takes[0].getName().endsWith(".amr"));
        MediaRecorder media = screen.mRecorder.mRecorder;
        ShadowMediaRecorder shadow = shadowOf(media);
        assertEquals(takes[0].getAbsolutePath(), shadow.getOutputPath());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(1, shadow.getAudioChannels());
        assertEquals(8000, shadow.getAudioSamplingRate());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());

        // Release moves to state 3. Pressing again returns to 1 with the same MediaRecorder and no
        // new file.
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(3, screen.mRecorder.state());
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(1, screen.mRecorder.state());
        assertEquals(media, screen.mRecorder.mRecorder);
        assertArrayEquals(takes, mFolder.listFiles());

        // Pausing the activity drops the recorder to state 0 and releases the MediaRecorder, and
        // the log holds each transition once, in order.
        controller.pause();
        assertEquals(0, screen.mRecorder.state());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(java.util.Arrays.asList("onStateChanged:1", "onStateChanged:3", "onStateChanged:1",
                "onStateChanged:0"), screenLog());
    }

    @Test
    public void takeThatCannotStartIsReportedAndLeavesRecorderIdle() throws Exception {
        // A plain file where the folder should be: the take's file cannot be made.
        mFolder.getParentFile().mkdirs();
        // The parent is made first so createNewFile can succeed and the assertion holds.
        assertTrue(mFolder.createNewFile());
        TestAudioActivity screen = Robolectric.buildActivity(TestAudioActivity.class).setup().get();
        View button = screen.findViewById(R.id.btn_start);

        // The failed start leaves state 0 and no MediaRecorder, the release after it changes
        // nothing, and the only log line is onError:1.
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(0, screen.mRecorder.state());
        assertNull(screen.mRecorder.mRecorder);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(0, screen.mRecorder.state());
        assertEquals(java.util.Arrays.asList("onError:1"), screenLog());
    }
}
