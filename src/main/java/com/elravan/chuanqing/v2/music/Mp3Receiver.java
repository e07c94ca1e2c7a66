/*
 * Turns control broadcasts into commands for the music service: a "play" action starts the service
 * with a "pause" intent and the reverse, setPackage keeps each intent inside this app, and
 * "cancel" stops MusicService.
 */
package com.elravan.chuanqing.v2.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Mp3Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String ctrl_code = intent.getAction();
        if("play".equals(ctrl_code)) {
            context.startService(new Intent("pause").setPackage(context.getPackageName()));
        } else if("pause".equals(ctrl_code)) {
            context.startService(new Intent("play").setPackage(context.getPackageName()));
        } else if("cancel".equals(ctrl_code)) {
            context.stopService(new Intent(context, MusicService.class));
        }
    }
}
