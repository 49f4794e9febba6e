/*
 * Robolectric tests for notch and device handling on a set-up game activity. Each test starts a
 * phone-model server and stops it afterwards. Asynchronous answers reach the shared queue through
 * the collect callback, and answer() drives the main looper until one arrives. The tests check
 * that notch and device info come from the server first and are then served from stored
 * preferences until they expire. They also check that the window is opened into the cutout and
 * that accelerometer readings pick a landscape side. Finally, the Oppo and Mi interfaces must
 * report a notch only after their own feature or property is set.
 */
package com.ixnevio.gamecenter.utl.notch;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.WindowManager;

import com.ixnevio.gamecenter.GameCenterActivity;
import com.ixnevio.gamecenter.utl.SreenListener.HandlerUtils;
import com.ixnevio.gamecenter.utl.notch.impl.HuaweiNotchScreen;
import com.ixnevio.gamecenter.utl.notch.impl.MiNotchScreen;
import com.ixnevio.gamecenter.utl.notch.impl.OppoNotchScreen;
import com.ixnevio.gamecenter.utl.notch.utils.SharePreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ixnevio.sdk.listener.CallBack;
import ixnevio.stub.PhoneModelServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotchTest {
    private PhoneModelServer server;
    private Activity activity;
    /**
     * Holds at most 4 answers, and add() on a full queue throws rather than blocking, so a test
     * must consume what it triggers.
     */
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);
    private final CallBack collect = answers::add;

    @Before
    public void setUp() throws Exception {
        server = PhoneModelServer.start(0);
        activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits up to 500 rounds of a main-looper idle plus a 10 ms poll, about 5 seconds in all,
     * because callbacks queued on the main looper run only when it is idled. The first answer
     * found is parsed as JSON.
     */
    private JSONObject answer() throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String answer = answers.poll(10, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return new JSONObject(answer);
            }
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void notchScreenComesFromTheServerOnceThenFromItsStoredAnswer() throws Exception {
        ShadowBuild.setModel("MI 8");
        NotchManager notch = NotchManager.getInstance(activity);
        notch.getNotchScreen(server.jx(), collect);
        assertEquals("true", answer().getString("hasNotchScreen"));

        // With the server stopped, this second answer can only come from what the first call
        // stored.
        server.stop();
        notch.yk_getNotchScreen(collect);
        JSONObject stored = answer();
        assertEquals("true", stored.getString("hasNotchScreen"));
        assertTrue(stored.has("notchWight"));
    }

    @Test
    public void deviceInfoIsStoredUntilItExpires() throws Exception {
        ShadowBuild.setModel("SM-G9600");
        NotchManager notch = NotchManager.getInstance(activity);
        notch.getDeviceInfo(server.jx(), collect);
        JSONObject info = answer();
        assertEquals("SM-G9600", info.getString("unit_type"));
        assertEquals(0, info.getInt("f"));
        assertTrue(SharePreferencesUtil.getDeviceInfo(activity).getLong("expirationTime") > System.currentTimeMillis());

        // An unknown model still gets the earlier SM-G9600 answer, which shows the stored entry is
        // used while it is unexpired.
        ShadowBuild.setModel("Unknown 1");
        notch.getDeviceInfo(server.jx(), collect);
        assertEquals("SM-G9600", answer().getString("unit_type"));

        // Rewriting the entry with an expiry 1 ms in the past forces a new lookup, which answers
        // with status -1 and leaves nothing stored.
        SharePreferencesUtil.saveDeviceInfo(activity, info.toString(), System.currentTimeMillis() - 1);
        notch.getDeviceInfo(server.jx(), collect);
        assertEquals(-1, answer().getInt("status"));
        assertNull(SharePreferencesUtil.getDeviceInfo(activity));
    }

    @Test
    public void openNotchScreenLetsTheWindowIntoTheShortEdgeCutout() {
        NotchManager.getInstance(activity).openNotchScreen();
        // The window change takes effect only after queued main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void displayWithoutCutoutHasNoNotchInfo() {
        NotchScreenManager.getInstance().getNotchDetailInfo(activity, (info, width, height, location, detail) -> {
            assertFalse(info.hasNotch);
            answers.add(width + "x" + height + location + detail);
        });
        // The callback must have run before getNotchDetailInfo returned, or poll() would find
        // nothing. "0x0" means width and height are 0 and location and detail add no characters.
        assertEquals("0x0", answers.poll());
    }

    @Test
    public void sensorReadingPicksTheLandscapeSide() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        HandlerUtils.onStartNotchScreen(activity, answers::add);
        // A reading of -9.8 on the x axis is expected to give "right" and reverse landscape; the
        // 9.8 reading below gives "left".
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{-9.8f, 0f, 0f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("right", answers.poll());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        HandlerUtils.onCloseNotchScreen();

        HandlerUtils.onStartNotchScreen(activity, answers::add);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0f, 0f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("left", answers.poll());
        HandlerUtils.onCloseNotchScreen();
        // Closing must leave no accelerometer listener registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void makersInterfacesAnswerOnlyOnTheirOwnDevices() {
        // On the default Robolectric device, none of the three maker checks finds a notch.
        assertFalse(new HuaweiNotchScreen().hasNotch(activity));
        assertFalse(new MiNotchScreen().hasNotch(activity));
        assertFalse(new OppoNotchScreen().hasNotch(activity));

        // Oppo needs both its system feature and its property. The property is expected to yield a
        // rect with left 378, top 0, right 702 and bottom 80.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        assertTrue(new OppoNotchScreen().hasNotch(activity));
        new OppoNotchScreen().getNotchRect(activity, rects -> answers.add(rects.get(0).toShortString()));
        assertEquals(new Rect(378, 0, 702, 80).toShortString(), answers.poll());

        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(new MiNotchScreen().hasNotch(activity));
    }
}
