/*
 * Posts a notification that opens the host app's game center activity, and answers two status
 * checks: whether this app's task is in front and whether it may post notifications. On API 26 and
 * up it creates a channel named after the app before building the notification. Older versions use
 * the support-library builder with a fixed vibration pattern. Icon and title are looked up by
 * resource name through ResourceUtils, so the host app's app_icon mipmap and app_name string
 * appear in every notification.
 */
package com.ixnevio.notification;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ixnevio.sdk.utl.ResourceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NotificationUtl {
    /**
     * Joined with the caller's own package name in SendNotification, so the activity is resolved
     * inside the app that posts the notification.
     */
    public static final String PATH_ACTIVITY = "com.ixnevio.gamecenter.GameCenterActivity";

    /**
     * The id goes to notify, so posting again with an id already showing replaces that
     * notification instead of adding a second one.
     */
    public static void SendNotification(Context context, String message, int id) {
        Log.d("JobInfo","NotificationUtl sendNotification........................");
        Intent intent = new Intent();
        String packageName = context.getPackageName();

        ComponentName cn = new ComponentName(packageName, PATH_ACTIVITY);
        intent.setComponent(cn);
        // NEW_TASK lets a non-activity context start the activity, and REORDER_TO_FRONT brings a
        // running instance forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 and the same intent on every call mean all these notifications share one
        // PendingIntent; FLAG_IMMUTABLE keeps its intent from being changed by whoever fires it.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, so every call targets the same channel; creating
            // an existing channel again only updates its name and description.
            String channel_id = context.getPackageName();
            CharSequence channel_name = context.getResources().getString(ResourceUtils.getStringId(context,"app_name"));
            NotificationChannel channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("game notfication");
            // Behavior settings such as DND bypass, vibration and lights apply when the channel is
            // first created; after that the system keeps the channel's existing values.
            channel.setBypassDnd(true);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(context, channel_id)
                    .setSmallIcon(ResourceUtils.getMipmapId(context,"app_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getMipmapId(context,"app_icon")))
                    .setContentTitle(context.getString(ResourceUtils.getStringId(context,"app_name")))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();
            nm.notify(id,notification);
        } else {
            // The vibrate pattern alternates off and on times in milliseconds: wait 100, vibrate
            // 200, wait 300, vibrate 400.
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(ResourceUtils.getMipmapId(context,"app_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getMipmapId(context,"app_icon")))
                    .setContentTitle(context.getString(ResourceUtils.getStringId(context,"app_name")))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{100, 200, 300, 400})
                    .setContentIntent(pi)
                    .build();
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // 推送通知
            manager.notify(id, notification);
        }
        Log.d("JobInfo","NotificationUtl sendNotification ");
    }

    /**
     * 判断进程是否在前端
     * @param context
     * @return
     */
    public static boolean IsTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ApplicationInfo appinfo =  context.getApplicationInfo();
        String mpackage = appinfo.packageName;
        // Asks for at most one task, the one in front; an empty list falls through to false.
        List<ActivityManager.RunningTaskInfo> run = am.getRunningTasks(1);
        if(run.size()>0){
            Log.d("JobInfo","--"+mpackage+"-------------top activity package-----------"+ run.get(0).topActivity.getPackageName());
            // Compares package names only, so any activity of this app in front counts, not only
            // GameCenterActivity.
            return mpackage.equals(run.get(0).topActivity.getPackageName());
        }
        return false;
    }

    /**
     * 判断消息通知权限是否开启
     * @param context
     * @return
     */
    public static boolean AreNotificationsEnabled(Context context) {
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // API 24 and up has a public query for this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mNotificationManager.areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 to 23: AppOpsManager's OP_POST_NOTIFICATION constant and checkOpNoThrow are
            // reached by reflection.
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; every other mode returns false.
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {

            }

        }
        // Versions below API 19 and any reflection failure end here, so the check reports enabled
        // when the state cannot be read.
        return true;
    }
}
