// Stand-in for the social SDK (com.umeng.socialize), which is not served: its log switch; when LOG
// is true the stand-in writes what it does to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = false;

    public static void d(String tag, String msg) {
        if (LOG) {
            android.util.Log.d(tag, msg);
        }
    }
}
