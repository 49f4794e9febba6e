// Stand-in (stubs/): the device that hosts the game, played by Robolectric.
package ixnevio.stub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevio.gamecenter.GameCenterActivity;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixnevio.sdk.utl.HttpUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device that runs the game: starts the account stand-in, points the SDK at it,
 * launches GameCenterActivity under Robolectric and prints each screen that it opens, with the
 * text that the screen shows.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=ixnevio.stub.Host -Dexec.classpathScope=test
 * -Drobolectric.usePreinstrumentedJars=false
 */
public class Host {

    public static void main(String[] args) throws Exception {
        AccountServer account = AccountServer.start(0);
        System.setProperty(HttpUtil.BASEURL_PROPERTY, account.baseUrl());
        System.out.println("account stand-in at " + account.baseUrl());
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        core.run(Request.runner(new RobolectricTestRunner(Launch.class)));
        account.stop();
        // Robolectric's looper thread would keep the JVM alive.
        System.exit(0);
    }

    public static class Launch {
        @Test
        public void launch() {
            Activity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
            print(activity);
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                activity = Robolectric.buildActivity(asActivity(next), next).setup().get();
                print(activity);
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> asActivity(Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void print(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                System.out.println("  " + text.getClass().getSimpleName() + ": "
                        + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
