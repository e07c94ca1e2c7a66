/*
 * Holds one constant, a SoundRecorder folder path under the external storage root.
 */
package com.elravan.chuanqing.soundrecorder;

import android.os.Environment;

public class SoundRecorder {

    static final String STORAGE_PATH_LOCAL_PHONE = Environment.getExternalStorageDirectory().toString() + "/SoundRecorder";

}
