/*
 * Checks that the format rules on phone numbers, passwords and nicknames stop a request before it
 * is sent: each break is shown as a toast, and the server's codes, members and stored passwords
 * stay unchanged. A login the server refuses and a wrong verify code are checked as well. Where a
 * test asserts that something did not happen, settle waits first, so that any request that had
 * been sent would have had time to come back. The screens are driven with the helpers inherited
 * from AccountScreens.
 */
package cn.galbelor.funny.ui.my.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import cn.cydevex.util.StringUtil;
import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.ui.my.ActivityMy;

/**
 * The rules under the account jobs: the format checks of phone, password and nickname (told on screen,
 * nothing sent), a refused login and a wrong verify code.
 */
public class AccountRulesTest extends AccountScreens {
    /**
     * A number with no member on the server, so registering it reaches the password, nickname and
     * avatar step.
     */
    private static final String kNewPhone = "13900000009";

    /** Lets the app's requests, had any been sent, come back. */
    private static void settle() {
        // The deadline is 500 ms from now; waitFor polls until it has passed, so the app's work
        // that was queued in that time runs.
        long end = System.currentTimeMillis() + 500;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The login screen's register link, the new phone typed: the verify code screen for it. */
    private ActivityInputVertifyCode registerCodeScreen() {
        ActivityLogin login = loginScreen(myPage());
        tap(login, R.id.tvRegister);
        ActivityInputPhoneNumber phone = askCode(login, ActivityInputPhoneNumber.class, R.id.etPhoneNumber, kNewPhone);
        return open(phone, ActivityInputVertifyCode.class);
    }

    @Test
    public void loginFormatsAreToldAndNothingIsSent() {
        ActivityLogin login = loginScreen(myPage());
        // Seven digits are too short for a phone number, so the phone check fails before the
        // password is looked at.
        type(login, R.id.textUsername, "1380000");
        type(login, R.id.textPassword, kPassword);
        tap(login, R.id.bnLogin);
        assertEquals("手机号码格式错误", toast());
        type(login, R.id.textUsername, kPhone);
        // A password with a space in it breaks the password format.
        type(login, R.id.textPassword, "12 34");
        tap(login, R.id.bnLogin);
        assertEquals("密码格式错误", toast());
        settle();
        // After settling, the format toast is still the latest one, so no server answer replaced
        // it; the screen stays open and the account stays a guest.
        assertEquals("密码格式错误", toast());
        assertFalse(login.isFinishing());
        assertTrue(AppInstances.getAccount().isGuest());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTold() {
        ActivityLogin login = loginScreen(myPage());
        type(login, R.id.textUsername, kPhone);
        type(login, R.id.textPassword, "654321");
        tap(login, R.id.bnLogin);
        // This refusal comes from the server, so told waits for its toast rather than reading it
        // at once.
        told("密码错误");
        assertFalse(login.isFinishing());
        assertTrue(AppInstances.getAccount().isGuest());
    }

    @Test
    public void phoneFormatsAreToldBeforeAnyCodeIsAsked() {
        ActivityMy my = myPage();
        ActivityLogin login = loginScreen(my);
        tap(login, R.id.tvRegister);
        // A number starting with 2 fails the phone format on the register step.
        ActivityInputPhoneNumber register = askCode(login, ActivityInputPhoneNumber.class, R.id.etPhoneNumber,
                "23900000009");
        assertEquals("手机格式错误", toast());
        // Backing out of the register step returns to the login screen so the test can log in and
        // reach the account screen.
        tap(register, R.id.vgNavbarLeft);
        closed(register);
        type(login, R.id.textUsername, kPhone);
        type(login, R.id.textPassword, kPassword);
        tap(login, R.id.bnLogin);
        closed(login);

        // The number that would pass as a password is no phone number either.
        ActivityMyAccount account = myAccount(settings(my));
        tap(account, R.id.relaPhoneNumber);
        // Eight digits: "12345678" passes as a password but not as a phone number, so the
        // change-phone step must refuse it too.
        askCode(account, ActivityModifyPhoneNumber.class, R.id.etInput, "12345678");
        assertEquals("手机格式错误", toast());
        settle();
        // The server's code map is empty, so neither bad number, on register or on change-phone,
        // ever caused a code to be issued.
        assertTrue(server.members.codes.isEmpty());
    }

    @Test
    public void registerPasswordAndNicknameAreCheckedBeforeSending() {
        ActivityInputVertifyCode verify = registerCodeScreen();
        enterCode(verify, kNewPhone);
        ActivityInputPasswordNicknameAvatar last = open(verify, ActivityInputPasswordNicknameAvatar.class);
        type(last, R.id.titleEditNickname, "新来的");
        // Five characters is too short for a password; the nickname is valid, so only the password
        // toast shows.
        type(last, R.id.titleEditPassword, "short");
        tap(last, R.id.bnSubmit);
        assertEquals("密码格式错误", toast());
        // A nickname of one space counts as empty.
        type(last, R.id.titleEditNickname, " ");
        type(last, R.id.titleEditPassword, "newpass1");
        tap(last, R.id.bnSubmit);
        assertEquals("昵称不能为空", toast());
        settle();
        // No member was created for the number, although its code was issued earlier in the flow.
        assertNull(server.members.byPhone(kNewPhone));
        assertTrue(server.members.codes.containsKey(kNewPhone));
    }

    @Test
    public void aNewPasswordOfABadFormatIsToldAndNothingChanges() {
        ActivityMy my = myPage();
        logIn(my, kPhone, kPassword);
        ActivityMyAccount account = myAccount(settings(my));
        tap(account, R.id.tvModifyPassword);
        ActivityModifyPassword modify = open(account, ActivityModifyPassword.class);
        // Five digits fail the password format, so the stored hash must still be the old
        // password's.
        type(modify, R.id.etInput, "12345");
        tap(modify, R.id.bnNext);
        assertEquals("密码格式错误", toast());
        settle();
        assertEquals(StringUtil.toMD5Hex(kPassword), server.members.byId.get(1001L).get("pw").getAsString());
    }

    @Test
    public void aWrongVerifyCodeIsTold() {
        ActivityInputVertifyCode verify = registerCodeScreen();
        String code = server.members.lastCode(kNewPhone);
        // Types a six-digit code that differs from the issued one: 000001 if the issued code is
        // 000000, otherwise 000000.
        type(verify, R.id.etVerificationCode, code.equals("000000") ? "000001" : "000000");
        tap(verify, R.id.bnNext);
        assertEquals("验证码错误", toast());
        // After the refusal the verify screen started no next screen.
        assertNull(shadowOf(verify).peekNextStartedActivityForResult());
    }
}
