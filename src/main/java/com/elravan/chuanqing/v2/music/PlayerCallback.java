/*
 * Callback contract a player uses to report elapsed time, progress and completion.
 */
package com.elravan.chuanqing.v2.music;

public abstract class PlayerCallback {
    public abstract void setTime(int currentTime, int duration);

    public abstract void setProgress(int percent);

    public abstract void onFinished();
}
