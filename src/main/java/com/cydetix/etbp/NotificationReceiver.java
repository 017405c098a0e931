/*
 * Builds and posts a status-bar notification when an alarm broadcast arrives. It reads the title,
 * text and an integer id from the intent extras that localNotification.sendNotification attaches.
 * Tapping the notification starts the named launcher activity through a PendingIntent, and the
 * app's own icon is used as both the small and the large icon.
 */
package com.cydetix.etbp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver {
	// ローカルプッシュ表示時のイベント
	@Override
	public void onReceive(Context context, Intent intent) {
        // メッセージ取得
        String title = intent.getStringExtra("TITLEMSG");
        String message = intent.getStringExtra("MESSAGE");
        // A missing PRIMARY_KEY extra yields 0. This value becomes the notification id in
        // manager.notify, so a second broadcast with the same key replaces the earlier
        // notification instead of adding another.
        int primary_key = intent.getIntExtra("PRIMARY_KEY", 0);

        // 通知からアプリを起動するための処理
        Intent ni = new Intent(Intent.ACTION_MAIN);
        ni.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launch target is named explicitly in package "com.cydetix.etb", not this
        // receiver's package, so it must match the installed activity.
        ni.setClassName("com.cydetix.etb", "net.gree.unitywebview.CUnityPlayerActivity");
        ni.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 他アプリ起動するIntentを設定
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ni, PendingIntent.FLAG_CANCEL_CURRENT);


        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        // If the package lookup fails, the method returns before anything is built, so no
        // notification appears for that broadcast.
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // アプリのアイコンを取得
        int iconResourceId = applicationInfo.icon;
        // The launcher icon resource id is reused for the small icon below, and decodeResource
        // turns the same resource into the Bitmap used as the large icon.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), iconResourceId);


        // 通知表示
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setTicker("プラトレからお知らせ"); // 通知バーに流れるテロップテキスト
        builder.setSmallIcon(iconResourceId); // スモールアイコン
        builder.setContentTitle(title); // タイトル
        builder.setContentText(message); // メインテキスト
        builder.setLargeIcon(largeIcon); // ラージアイコン
        builder.setWhen(System.currentTimeMillis()); // 時刻表示
        builder.setDefaults(Notification.DEFAULT_ALL); // デフォルトの音・バイブレーション・LED
        builder.setAutoCancel(true); // cancelメソッドを呼ばなくてもタップすれば消える

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(primary_key, builder.build());
	}
}
