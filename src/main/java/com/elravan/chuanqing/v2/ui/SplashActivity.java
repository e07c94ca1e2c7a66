/*
 * Shows the splash layout for one second, then opens either the guide screen or the main screen.
 * onCreate posts a delayed empty message. The handler checks Utils.isLaunched: on the first launch
 * it marks the app as launched and starts FirstTimeActivity, otherwise it starts MainActivity.
 * Either way it finishes the splash.
 */
package com.elravan.chuanqing.v2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.database.ActivityDao;
import com.elravan.chuanqing.http.HttpInterface;
import com.elravan.chuanqing.util.Utils;

public class SplashActivity
  extends Activity
{
  private Context mContext;
  /**
   * The no-argument Handler binds to the looper of the thread that builds the activity, the main
   * thread, so handleMessage runs where starting activities and finishing are allowed.
   */
  private Handler mHandler = new Handler()
  {
    public void handleMessage(Message msg){
      if (Utils.isLaunched(mContext))
      {
    	  Intent intent = new Intent(SplashActivity.this, MainActivity.class);
          
          startActivity(intent);
      }
      else
      {
        // The flag is set before the guide opens, so the guide is not shown again even if the user
        // leaves it without tapping Enter.
        Utils.setLaunched(mContext, true);
        Intent intent = new Intent(SplashActivity.this, FirstTimeActivity.class);
        startActivity(intent);
      }
      // Finishing keeps the splash out of the back stack.
      finish();
    }
  };
  
  protected void onCreate(Bundle savedInstanceState)
  {
    this.mContext = this;
    setContentView(R.layout.ui_splash);
    // Message what 0 is the one onDestroy removes; the 1000 ms delay is how long the splash stays
    // on screen.
    this.mHandler.sendEmptyMessageDelayed(0, 1000L);
    super.onCreate(savedInstanceState);
  }
  
  protected void onDestroy()
  {
    // Back during the splash leaves the app, so the next screen is not opened.
    this.mHandler.removeMessages(0);
    super.onDestroy();
  }
  
  private class GetContentTask
    extends Thread
  {
    private String TAG = GetContentTask.class.getSimpleName();
    
    private GetContentTask() {}
    
    public void run() { HttpInterface httpInterface = new HttpInterface();
      String activityDetail = httpInterface.getActivityDetail();
      if (TextUtils.isEmpty(activityDetail))
      {
        Log.e(this.TAG, "GetContentTask, doInBackground, activityDetail is Empty.");
        return;
      }
      Log.d(this.TAG, "getActivityDetail, " + activityDetail);
      final CQActivity activity = new CQActivity();
      if (!activity.parse(activityDetail))
      {
        Log.e(this.TAG, "GetActivityList, parseActivity failed.");
        return;
      }
      ActivityDao db = new ActivityDao(mContext);
      if (!db.hasActivity(activity.activityId)) {
        db.insert(activity);
      }
      SplashActivity.this.runOnUiThread(new Runnable() {

		public void run() {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			intent.putExtra("activityId", activity.activityId);
			startActivity(intent);
			finish(); 
		}
      });
    }
  }
}
