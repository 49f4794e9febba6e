/*
 * Robolectric tests for runtime permission checks and notifications. PermissionUtl is driven
 * through checkPermission, onRequestPermissionsResult and onActivityResult with one callback. That
 * callback records each accept or reject as text, so the order and codes of outcomes can be
 * compared. Shadows grant permissions and set whether a rationale may be shown. The notification
 * tests read what NotificationUtl posted, opened and reported.
 */
package com.ixnevio.notification;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixnevio.gamecenter.GameCenterActivity;
import com.ixnevio.gamecenter.utl.PermissionUtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionNotificationTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Records outcomes as "accept <request code>" or "reject <step> <request code>".
     */
    private final PermissionUtl.PermissionCallBack back = new PermissionUtl.PermissionCallBack() {
        @Override
        public void accept(int requestCode) {
            outcomes.add("accept " + requestCode);
        }

        @Override
        public void reject(int code, int requestCode) {
            outcomes.add("reject " + code + " " + requestCode);
        }
    };

    private static Activity activity() {
        return Robolectric.buildActivity(GameCenterActivity.class).setup().get();
    }

    /**
     * Sets what the system answers when asked whether to explain the camera permission, which
     * chooses between the explanation dialog and an immediate reject.
     */
    private static void rationale(Activity activity, boolean show) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, show);
    }

    @Test
    public void grantedPermissionIsAcceptedAndAFirstOneIsRequested() {
        Activity activity = activity();
        PermissionUtl.checkPermission(activity, CAMERA, 7, "需要相机", back);
        // Without a grant, a check only requests the permission under the caller's request code
        // and reports nothing yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        assertEquals(7, request.requestCode);
        assertTrue(outcomes.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        PermissionUtl.onRequestPermissionsResult(activity, 7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED}, back);
        // Once granted, a check accepts at once without a new request, so the outcomes hold 7 and
        // then 8.
        PermissionUtl.checkPermission(activity, CAMERA, 8, "需要相机", back);
        assertEquals(List.of("accept 7", "accept 8"), outcomes);
    }

    @Test
    public void denialThatMayBeExplainedAsksAgainThroughTheDialog() {
        Activity activity = activity();
        rationale(activity, true);
        PermissionUtl.onRequestPermissionsResult(activity, 7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED}, back);
        // A denial with rationale allowed shows an explanation dialog, and its positive button
        // asks again with the same request code 7.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("需要相机", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        PermissionUtl.checkPermission(activity, CAMERA, 9, "需要相机", back);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("reject " + PermissionUtl.FIRST_STEP + " 9"), outcomes);
    }

    @Test
    public void denialThatMayNotBeExplainedSendsToSettingsAndIsAskedAgainAfter() {
        Activity activity = activity();
        rationale(activity, false);
        // Without rationale, the denial is rejected at once with SECOND_STEP.
        PermissionUtl.onRequestPermissionsResult(activity, 7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED}, back);
        assertEquals(List.of("reject " + PermissionUtl.SECOND_STEP + " 7"), outcomes);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // Returning to the activity with the permission now granted accepts under the same request
        // code.
        PermissionUtl.onActivityResult(activity, 7, Activity.RESULT_OK, null, back);
        assertEquals("accept 7", outcomes.get(1));
    }

    @Test
    public void notificationOpensTheGameAndASecondWithTheSameIdReplacesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both calls use id 3, so the second replaces the first and only its text remains.
        NotificationUtl.SendNotification(context, "体力已回满", 3);
        NotificationUtl.SendNotification(context, "活动开始了", 3);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // The channel id is expected to equal the package name, and the title stays fixed whatever
        // the text.
        assertEquals(context.getPackageName(), notification.getChannelId());
        assertEquals("Ixnevio游戏中心", shadowOf(notification).getContentTitle().toString());
        assertEquals("活动开始了", shadowOf(notification).getContentText().toString());

        // Firing the pending intent simulates a tap on the notification.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(NotificationUtl.AreNotificationsEnabled(context));
        // AreNotificationsEnabled follows the manager's setting.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(NotificationUtl.AreNotificationsEnabled(context));
    }

    @Test
    public void topActivityIsTheRunningAppsOwn() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no running tasks set, the app is not on top; a task whose top activity is
        // GameCenterActivity makes it so.
        assertFalse(NotificationUtl.IsTopActivity(context));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, GameCenterActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        assertTrue(NotificationUtl.IsTopActivity(context));
    }
}
