/*
 * Robolectric tests of the account flow against the account server from WithAccountServer. They
 * cover registration with an SMS code, real-name verification, login, logout, the agreement
 * screens and the field rules. startLogin() launches the game activity and takes the login screen
 * it starts, and register() fills in and submits the registration form. The Screens helpers type,
 * tap, read text and await asynchronous server replies. The tests observe those replies through
 * toasts, finishing screens and BaseActivity's static fields.
 */
package ixnevio.sdk;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnevio.gamecenter.GameCenterActivity;
import com.solsavio.mobile.sdkdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ixnevio.sdk.main.IxnevioSDKUtl;
import ixnevio.sdk.ui.BaseActivity;
import ixnevio.sdk.ui.IxnevioAgreementActivity;
import ixnevio.sdk.ui.IxnevioPhoneLoginActivity;
import ixnevio.sdk.ui.IxnevioPhoneRegistrationActivity;
import ixnevio.sdk.ui.IxnevioVerifiedActivity;
import ixnevio.sdk.utl.IXNEVIO_MD5;
import ixnevio.sdk.utl.IxnevioSDKSharedPreferences;
import ixnevio.sdk.utl.StringUtl;

import static ixnevio.sdk.Screens.await;
import static ixnevio.sdk.Screens.next;
import static ixnevio.sdk.Screens.tap;
import static ixnevio.sdk.Screens.text;
import static ixnevio.sdk.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithAccountServer {
    /**
     * Shared by every test in the class, so each newPhone() call yields a number no earlier test
     * in the run registered, for example 13800000001 then 13800000002.
     */
    private static int phones = 0;

    private static String newPhone() {
        return String.valueOf(13800000000L + ++phones);
    }

    private static IxnevioPhoneLoginActivity start() {
        return startLogin().get();
    }

    private static ActivityController<IxnevioPhoneLoginActivity> startLogin() {
        // Cleared so that next() below picks the login screen started by this game activity, not
        // one left over from an earlier start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // login() drops a call within the double-tap window of the last tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GameCenterActivity game = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        return next(game, IxnevioPhoneLoginActivity.class);
    }

    /**
     * Fills the registration screen and taps register; returns the screen.
     */
    private static IxnevioPhoneRegistrationActivity register(IxnevioPhoneLoginActivity login, String phone, String pwd) {
        tap(login.findViewById(R.id.ixnevio_tv_register));
        IxnevioPhoneRegistrationActivity reg = next(login, IxnevioPhoneRegistrationActivity.class).get();
        type(reg, R.id.ixnevio_et_mobile, phone);
        tap(reg.findViewById(R.id.ixnevio_b_getcode));
        // The server's recorded code and the countdown label together show the code request has
        // completed before the code is typed.
        await(() -> server.sentCode(phone) != null && text(reg, R.id.ixnevio_b_getcode).endsWith("秒"));
        type(reg, R.id.ixnevio_et_code, server.sentCode(phone));
        type(reg, R.id.ixnevio_et_secret, pwd);
        type(reg, R.id.ixnevio_sdk_edit_pw_1, pwd);
        ((CheckBox) reg.findViewById(R.id.ixnevio_checkBox)).setChecked(true);
        tap(reg.findViewById(R.id.ixnevio_b_register));
        return reg;
    }

    @Test
    public void registrationThenVerificationThenLoginReportsTheUserToTheGame() {
        String phone = newPhone();
        ActivityController<IxnevioPhoneLoginActivity> loginScreen = startLogin();
        IxnevioPhoneLoginActivity login = loginScreen.get();
        assertEquals("", text(login, R.id.ixnevio_et_mobile));

        IxnevioPhoneRegistrationActivity reg = register(login, phone, "abc123");
        await(reg::isFinishing);
        // Registration sets the static userId, which is expected to be all digits.
        String userId = BaseActivity.userId;
        assertTrue(userId.matches("\\d+"));

        IxnevioVerifiedActivity verified = next(reg, IxnevioVerifiedActivity.class).get();
        type(verified, R.id.ixnevio_et_name, "张三");
        type(verified, R.id.ixnevio_et_idcard, "11010519491231002X");
        tap(verified.findViewById(R.id.ixnevio_b_submit));
        await(verified::isFinishing);

        // Pausing and resuming the login screen makes it refill the phone and password from the
        // completed registration.
        loginScreen.pause().resume();
        assertEquals(phone, text(login, R.id.ixnevio_et_mobile));
        assertEquals("abc123", text(login, R.id.ixnevio_et_secret));
        tap(login.findViewById(R.id.ixnevio_b_login));
        await(login::isFinishing);
        // The game is expected to toast the logged-in user's id.
        await(() -> userId.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(phone, BaseActivity.phone);
        assertTrue(BaseActivity.mToken.length() > 0);
        // The password goes in the request bodies, not in URLs that the log shows.
        String sent = IXNEVIO_MD5.sign("abc123");
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(sent)));
    }

    @Test
    public void registrationRefusesWhatTheServerOrTheChecksRefuse() {
        String phone = newPhone();
        await(register(start(), phone, "abc123")::isFinishing);

        // Registering the same phone again is refused by the server, and the screen stays open.
        IxnevioPhoneRegistrationActivity again = register(start(), phone, "abc123");
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        type(again, R.id.ixnevio_et_code, "x");
        tap(again.findViewById(R.id.ixnevio_b_register));
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The code is still the wrong "x" here, so the mismatch message shows the passwords are
        // compared before the code is checked.
        type(again, R.id.ixnevio_sdk_edit_pw_1, "abc124");
        tap(again.findViewById(R.id.ixnevio_b_register));
        await(() -> "两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));

        ((CheckBox) again.findViewById(R.id.ixnevio_checkBox)).setChecked(false);
        tap(again.findViewById(R.id.ixnevio_b_register));
        await(() -> "请先阅读并同意用户协议".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginShowsTheRefusalAndChecksItsFields() {
        IxnevioPhoneLoginActivity login = start();
        type(login, R.id.ixnevio_et_mobile, "1380000");
        tap(login.findViewById(R.id.ixnevio_b_login));
        // A short phone number is refused. This message is awaited, while the password-length
        // message below is checked right after the tap.
        await(() -> "请输入11位手机号码".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.ixnevio_et_mobile, newPhone());
        type(login, R.id.ixnevio_et_secret, "abc");
        tap(login.findViewById(R.id.ixnevio_b_login));
        assertEquals("密码长度应为6-16位", ShadowToast.getTextOfLatestToast());

        type(login, R.id.ixnevio_et_secret, "abc123");
        tap(login.findViewById(R.id.ixnevio_b_login));
        // A well-formed but unregistered phone is refused by the server, and the screen stays
        // open.
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void backOnLoginTellsTheGameTheUserLeft() {
        IxnevioPhoneLoginActivity login = start();
        tap(login.findViewById(R.id.ixnevio_iv_back));
        assertTrue(login.isFinishing());
        // Back finishes the screen, and the game is expected to toast the ixnevio_sdk_clickback
        // event.
        await(() -> "ixnevio_sdk_clickback".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void verificationShowsTheReasonItRefuses() {
        IxnevioVerifiedActivity verified = Robolectric.setupActivity(IxnevioVerifiedActivity.class);
        tap(verified.findViewById(R.id.ixnevio_b_submit));
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());

        type(verified, R.id.ixnevio_et_name, "张三");
        // The last character is wrong for this number; the X version below passes the local
        // checks.
        type(verified, R.id.ixnevio_et_idcard, "110105194912310021");
        tap(verified.findViewById(R.id.ixnevio_b_submit));
        assertEquals("身份证号码校验位不正确", ShadowToast.getTextOfLatestToast());

        // A user id the server does not know makes it refuse with 用户不存在, and the screen stays
        // open.
        BaseActivity.userId = "1";
        type(verified, R.id.ixnevio_et_idcard, "11010519491231002X");
        tap(verified.findViewById(R.id.ixnevio_b_submit));
        await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verified.isFinishing());
    }

    @Test
    public void agreementOpensAsDialogAndAsScreenAndCloses() {
        IxnevioPhoneLoginActivity login = start();
        // On the login screen the agreement opens as a dialog; on the registration screen it opens
        // its own activity.
        tap(login.findViewById(R.id.ixnevio_tv_agree));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户协议和隐私政策", ((TextView) dialog.findViewById(R.id.ixnevio_tv_dialog_title)).getText().toString());
        tap(dialog.findViewById(R.id.ixnevio_b_dialog_close));
        assertFalse(dialog.isShowing());

        tap(login.findViewById(R.id.ixnevio_tv_register));
        IxnevioPhoneRegistrationActivity reg = next(login, IxnevioPhoneRegistrationActivity.class).get();
        tap(reg.findViewById(R.id.ixnevio_tv_agree));
        IxnevioAgreementActivity agreement = next(reg, IxnevioAgreementActivity.class).get();
        tap(agreement.findViewById(R.id.ixnevio_iv_back));
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void logoutKeepsThePhoneAndForgetsThePassword() {
        String phone = newPhone();
        IxnevioPhoneLoginActivity login = start();
        await(register(login, phone, "abc123")::isFinishing);

        // Logout clears the saved password but keeps the phone for the next login screen.
        IxnevioSDKUtl.getIntence().loginout(login);
        IxnevioPhoneLoginActivity again = start();
        assertEquals(phone, text(again, R.id.ixnevio_et_mobile));
        assertEquals("", text(again, R.id.ixnevio_et_secret));

        // The preference store accepts a character the password rule would reject and returns it
        // unchanged.
        IxnevioSDKSharedPreferences.saveSharePreferences(again, phone, "ab#123");
        assertEquals("ab#123", IxnevioSDKSharedPreferences.getSharePreferencesPwd(again));
    }

    @Test
    public void passwordAndIdCardRules() {
        assertEquals("success", StringUtl.checkPWDString("abc123"));
        // 17 characters is one over the limit, and a space fails the letters-and-digits rule.
        assertEquals("密码长度应为6-16位", StringUtl.checkPWDString("abcdefghijklmnopq"));
        assertEquals("密码只能包含字母和数字", StringUtl.checkPWDString("abc 123"));

        // A lowercase x is accepted, 16 characters fails the format, February 30 is no real date,
        // and the year 2900 is in the future.
        assertEquals("success", StringUtl.checkIDCardString("11010519491231002x"));
        assertEquals("身份证号码格式不正确", StringUtl.checkIDCardString("1101051949123100"));
        assertEquals("身份证号码出生日期不正确", StringUtl.checkIDCardString("110105194902301234"));
        assertEquals("身份证号码出生日期不正确", StringUtl.checkIDCardString("110105290001011234"));
    }
}
