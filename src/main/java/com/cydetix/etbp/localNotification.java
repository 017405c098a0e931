/*
 * Schedules and cancels the alarms that make NotificationReceiver post its notification, and
 * reports this process's memory use, all from Unity through UnityPlayer.currentActivity. Each
 * alarm is keyed by primary_key, which is the PendingIntent request code here and the notification
 * id in the receiver. The same key must be passed to cancelNotification to remove a pending alarm.
 */
package com.cydetix.etbp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class localNotification {
	/**
	 * delaySeconds counts from now, not from an absolute time. For example, 3600 fires one hour
	 * after the call.
	 */
	public void sendNotification(String titleMsg, String message, int delaySeconds, int primary_key) {

		Log.i("Unity", "SendNotificationStart");

        //BroadcastReceiver呼び出し用のIntent作成
		Context context = UnityPlayer.currentActivity.getApplicationContext(); // ここでcurrentActivity取得
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("TITLEMSG", titleMsg);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("PRIMARY_KEY", primary_key);

        //現在時刻からdelaySeconds秒後の時間を指定
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delaySeconds);
        
    	//AlarmManagerにBroadcastReceiverを登録
        PendingIntent sender = PendingIntent.getBroadcast(context, primary_key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
	
	public void cancelNotification(int primary_key) {
		
		Log.i("Unity", "cancelNotification");
		
		//BroadcastReceiver呼び出し用のIntent作成
		Context context = UnityPlayer.currentActivity.getApplicationContext(); // ここでcurrentActivity取得
        Intent intent = new Intent(context, NotificationReceiver.class);
        
    	//AlarmManagerに登録済みのBroadcastReceiverを解除
        PendingIntent sender = PendingIntent.getBroadcast(context, primary_key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
	}
	
	public static long getUsedMemorySize() {
		android.app.ActivityManager activityManager = 
                (android.app.ActivityManager)(UnityPlayer.currentActivity).getApplication().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
 
        int pids[] = new int[1];
        pids[0] = android.os.Process.myPid();
        android.os.Debug.MemoryInfo[] MI = activityManager.getProcessMemoryInfo(pids);
 
        // getTotalPss reports kilobytes, so the returned sum is in KB. Only the current pid is
        // requested, so the loop adds a single entry.
        long memory = 0;
        for (android.os.Debug.MemoryInfo minfo : MI)
            memory += minfo.getTotalPss();
        
		return memory ;
	}
}
