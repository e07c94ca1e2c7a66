// Stand-in for the camera-recorder demo screen of the yixia video SDK, which is not served: a
// plain screen so MainActivity.testStartRecord compiles; nothing calls it.
package com.yixia.camera.demo.ui.record;

import android.app.Activity;

public class MediaRecorderActivity extends Activity {
}
