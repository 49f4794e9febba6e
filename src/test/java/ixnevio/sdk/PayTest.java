/*
 * Drives the purchase flow under Robolectric: each test brings up GameCenterActivity, calls the
 * SDK's buy, takes the IxnevioPayActivity it started and reads its labels. The pay buttons send
 * requests to the local account server that WithAccountServer starts before the class. That
 * server's pay answer comes back as a toast naming the order and the pay type.
 */
package ixnevio.sdk;

import android.os.Looper;

import com.ixnevio.gamecenter.GameCenterActivity;
import com.solsavio.mobile.sdkdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ixnevio.sdk.main.IxnevioSDKUtl;
import ixnevio.sdk.modle.Product;
import ixnevio.sdk.ui.BaseActivity;
import ixnevio.sdk.ui.IxnevioPayActivity;

import static ixnevio.sdk.Screens.await;
import static ixnevio.sdk.Screens.next;
import static ixnevio.sdk.Screens.tap;
import static ixnevio.sdk.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends WithAccountServer {

    private static GameCenterActivity game() {
        GameCenterActivity game = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // Takes the screen that launching started off the queue, so that next() below finds the
        // one that buy starts.
        shadowOf(game).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return game;
    }

    @Test
    public void buyShowsTheProductAndEachPayTypeGetsTheUnpaidAnswer() {
        GameCenterActivity game = game();
        IxnevioSDKUtl.getIntence().buy(new Product("P-60", "60钻石", "6"));
        IxnevioPayActivity pay = next(game, IxnevioPayActivity.class).get();
        assertEquals("60钻石", text(pay, R.id.ixnevio_tv_pay_desc));
        assertEquals("价格：6元", text(pay, R.id.ixnevio_tv_pay_price));

        tap(pay.findViewById(R.id.ixnevio_b_alipay));
        // The server turns pay type t=1 into 支付宝 and t=2 into 微信支付. await polls because the answer
        // comes back on an SDK request thread before the toast is shown.
        await(() -> "订单P-60未支付（支付宝）：此环境没有支付服务".equals(ShadowToast.getTextOfLatestToast()));
        tap(pay.findViewById(R.id.ixnevio_b_wxpay));
        await(() -> "订单P-60未支付（微信支付）：此环境没有支付服务".equals(ShadowToast.getTextOfLatestToast()));

        tap(pay.findViewById(R.id.ixnevio_iv_back));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void buyWithItsFieldsHandsTheProductOnToo() {
        GameCenterActivity game = game();
        // The six trailing empty strings fill the remaining fields; only the order id, name and
        // price are checked here.
        IxnevioSDKUtl.getIntence().buy(game, "P-30", "30钻石", "3", "", "", "", "", "", "");
        IxnevioPayActivity pay = next(game, IxnevioPayActivity.class).get();
        assertEquals("30钻石", text(pay, R.id.ixnevio_tv_pay_desc));
        assertEquals("价格：3元", text(pay, R.id.ixnevio_tv_pay_price));
        // The order id is also kept in BaseActivity's static mGameOrder.
        assertEquals("P-30", BaseActivity.mGameOrder);
    }
}
