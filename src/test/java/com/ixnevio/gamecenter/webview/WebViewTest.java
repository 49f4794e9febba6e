/*
 * Robolectric tests for the web-view dialog shown through the FastWebViewManager singleton. show()
 * stores a config and returns the latest dialog, and web() reaches the shadow of the dialog's
 * WebView. The tests cover the loaded URL and its account query, which buttons and bar are shown,
 * and how the window is sized. They also cover how bar buttons and the JavaScript bridge drive the
 * page, the modal activity variant, file-chooser results routed through the showing activity,
 * sensor-driven page rotation, and the config's JSON round trip.
 */
package com.ixnevio.gamecenter.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnevio.gamecenter.GameCenterActivity;
import com.solsavio.mobile.sdkdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import ixnevio.sdk.Screens;

import static ixnevio.sdk.Screens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private static Activity game() {
        return Robolectric.buildActivity(GameCenterActivity.class).setup().get();
    }

    /**
     * Base config shared by the tests, with uid 7, a page URL and a title; each test adds its own
     * settings before build().
     */
    private static WebViewDialogConfig.Builder page() {
        return new WebViewDialogConfig.Builder().setFastUid("7").setUrl("https://game.example/a.html").setTittle("活动");
    }

    private static Dialog show(Activity activity, WebViewDialogConfig config) {
        FastWebViewManager.INSTANCE.setConfig(config).show(activity);
        return ShadowDialog.getLatestDialog();
    }

    private static ShadowWebView web(Dialog dialog) {
        return shadowOf((WebView) dialog.findViewById(R.id.fast_mixsdk_wv_cus));
    }

    @Test
    public void dialogShowsThePageWithAccountParamsTitleAndChosenButtons() {
        Dialog dialog = show(game(), page().setDisplayBtns("BACK", "CANCEL").build());
        assertTrue(dialog.isShowing());
        // The uid, a fixed channel id and a channel uid of 0 (none was set) are appended to the
        // URL as its query.
        assertEquals("https://game.example/a.html?fast_uid=7&channel_id=ixnevio&channel_uid=0", web(dialog).getLastLoadedUrl());
        assertEquals("活动", ((TextView) dialog.findViewById(R.id.fast_mixsdk_tv_tittle)).getText().toString());
        // Only the buttons named in setDisplayBtns are visible. With the bar shown, the bar's
        // cancel button is used and the main cancel stays hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fast_mixsdk_btn_back).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.fast_mixsdk_btn_forward).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.fast_mixsdk_btn_refresh).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fast_mixsdk_btn_bar_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.fast_mixsdk_btn_main_cancel).getVisibility());

        // Without the bar, the main cancel button takes over closing.
        Dialog barless = show(game(), page().showBar(false).build());
        assertEquals(View.GONE, barless.findViewById(R.id.fast_mixsdk_webview_bar).getVisibility());
        assertEquals(View.VISIBLE, barless.findViewById(R.id.fast_mixsdk_btn_main_cancel).getVisibility());
    }

    @Test
    public void dialogIsSizedByAbsoluteSizeElseScaleElsePreset() {
        Activity game = game();
        DisplaySize screen = new DisplaySize(game);

        // Absolute size wins even when a scale is also set.
        WindowManager.LayoutParams abs = show(game, page().setSize(600.0, 400.0).setScale(0.5, 0.5).build()).getWindow().getAttributes();
        assertEquals(600, abs.width);
        assertEquals(400, abs.height);

        // Scale multiplies the screen size and truncates, so a 0.5 scale on a 1081-pixel width
        // gives 540.
        WindowManager.LayoutParams scale = show(game, page().setScale(0.5, 0.4).build()).getWindow().getAttributes();
        assertEquals((int) (screen.width * 0.5), scale.width);
        assertEquals((int) (screen.height * 0.4), scale.height);

        // Preset SMALL is expected to be 60% of the screen width and 75% of its height.
        WindowManager.LayoutParams preset = show(game, page().setPresetSize("SMALL").build()).getWindow().getAttributes();
        assertEquals((int) (screen.width * 0.6), preset.width);
        assertEquals((int) (screen.height * 0.75), preset.height);
    }

    @Test
    public void barAndPageControlsDriveTheWebViewAndClose() {
        Dialog dialog = show(game(), page().build());
        ShadowWebView web = web(dialog);
        // Marks history as present so the back tap has somewhere to go.
        web.setCanGoBack(true);
        tap(dialog.findViewById(R.id.fast_mixsdk_btn_back));
        tap(dialog.findViewById(R.id.fast_mixsdk_btn_refresh));
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getReloadInvocations());

        // The bridge is registered under the name FastWebView. Its calls are awaited rather than
        // asserted at once because they take effect later, and the expected counts of 2 include
        // the taps above.
        WebView2JSBridge bridge = (WebView2JSBridge) web.getJavascriptInterface("FastWebView");
        bridge.back();
        bridge.refresh();
        Screens.await(() -> web.getGoBackInvocations() == 2 && web.getReloadInvocations() == 2);
        bridge.closeweb();
        Screens.await(() -> !dialog.isShowing());
    }

    @Test
    public void modalPageRunsInItsOwnScreenWhichFinishesWithTheDialog() {
        Activity game = game();
        // A modal config starts ModelWebViewAct, which shows the dialog, so the dialog is fetched
        // only after that screen has started.
        FastWebViewManager.INSTANCE.setConfig(page().isModal(true).build()).show(game);
        ModelWebViewAct modal = Screens.next(game, ModelWebViewAct.class).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(web(dialog).getLastLoadedUrl().startsWith("https://game.example/a.html?"));
        // Cancelling closes the dialog and finishes the hosting screen with it.
        tap(dialog.findViewById(R.id.fast_mixsdk_btn_bar_cancel));
        assertFalse(dialog.isShowing());
        assertTrue(modal.isFinishing());
    }

    @Test
    public void chosenFileComesBackThroughTheActivityThatShowedTheDialog() {
        Activity game = game();
        Dialog dialog = show(game, page().build());
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // Minimal chooser parameters: one image type, single-file open mode and no capture.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }

            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }
        };
        web(dialog).getWebChromeClient().onShowFileChooser(null, callback, params);
        // The chooser is started for a result from the game activity, and the reply is delivered
        // back through that same activity.
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://media/picture/1");
        // A single picked file arrives as the intent's data URI and comes back as a one-element
        // array.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        // A multiple selection comes back as clip data, with no single data URI.
        web(dialog).getWebChromeClient().onShowFileChooser(null, callback, params);
        Uri second = Uri.parse("content://media/picture/2");
        ClipData clip = ClipData.newRawUri("", file);
        clip.addItem(new ClipData.Item(second));
        Intent several = new Intent();
        several.setClipData(clip);
        // The same request intent is reused for every reply, and the clip items come back in their
        // order.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{file, second}, chosen[0]);

        // Once the dialog is closed, its page takes no more results.
        web(dialog).getWebChromeClient().onShowFileChooser(null, callback, params);
        tap(dialog.findViewById(R.id.fast_mixsdk_btn_bar_cancel));
        // Cleared so that any delivery after the dialog closes would show up.
        chosen[0] = null;
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent().setData(file));
        assertNull(chosen[0]);
    }

    @Test
    public void orientationReadingTurnsAPageMadeForTheOtherOrientation() {
        Activity game = game();
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // A page declared landscape starts unrotated before any reading arrives.
        Dialog dialog = show(game, page().setOrientation(WebViewDialogConfig.contentLandscape).build());
        View page = dialog.findViewById(R.id.fast_mixsdk_view_fastwebview);
        assertEquals(0f, page.getRotation(), 0f);

        // A reading of 9.8 on the y axis is expected to turn the landscape page by 90 degrees,
        // after which the listener is released.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 9.8f, 0f}).build());
        Screens.await(() -> page.getRotation() == 90f);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // Asked again before it is released, it still leaves no listener behind.
        OrientationSensorManager manager = new OrientationSensorManager();
        manager.getOrientation(game, orientation -> { });
        manager.getOrientation(game, orientation -> { });
        manager.releaseSensor();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void configSurvivesItsJsonForm() {
        WebViewDialogConfig config = page().setChannelUid("9").setDisplayBtns("BACK", "REFRESH").isModal(true).setPresetSize("LARGE").build();
        assertEquals("7", config.getFast_uid());
        assertEquals("9", config.getChannel_uid());
        WebViewDialogConfig read = FastWebViewManager.INSTANCE.configJson2Bean(FastWebViewManager.INSTANCE.configBean2Json(config));
        // getBtns splits the stored display-button value back into the named buttons, in order.
        assertEquals(Arrays.asList("BACK", "REFRESH"), WebViewDialogConfig.Companion.getBtns(read.getDisplayBtns()));
        assertEquals(config.getUrl(), read.getUrl());
        assertTrue(read.isModal());
        assertEquals("LARGE", read.getPresetSize());
    }

    private static class DisplaySize {
        final int width;
        final int height;

        /**
         * The first two entries of the screen size array are taken as width and height.
         */
        DisplaySize(Activity activity) {
            int[] size = com.ixnevio.gamecenter.utl.ScreenUtil.getScreentSize(activity);
            width = size[0];
            height = size[1];
        }
    }
}
