/*
 * Drives the account screens the way a user would, each test starting from the home screen's
 * avatar and going through the My page. It covers logging in, registering, finding a password,
 * changing phone, password, nickname and avatar, logging out, and renewing the token at startup.
 * Each test checks both what the screens show and what the server's member records, tokens and
 * codes hold afterwards. The inherited helpers open the next screen from the intent the last tap
 * started. The helper closed hands a screen's result back to its opener and resumes it, so screens
 * must be closed innermost first before the screen under them is read.
 */
package cn.galbelor.funny.ui.my.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

import cn.cydevex.util.StringUtil;
import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.UMAnalyticsHelper;
import cn.galbelor.funny.ui.my.ActivityMy;
import cn.galbelor.funny.ui.my.ActivitySetting;
import cn.galbelor.funny.ui.widget.CircleImageView;

/**
 * The account jobs of issue 7, each from the home screen through its avatar to the My page and
 * on, against the stand-in server.
 */
public class AccountJobsTest extends AccountScreens {
    /**
     * A number the server has no member for at the start. It serves both as the number to register
     * and as the number to move member 1001 to.
     */
    private static final String kNewPhone = "13900000009";

    @Test
    public void logInShowsTheMemberOnTheMyPage() {
        ActivityMy my = myPage();
        // Before logging in, the My page's name line shows the guest text, not a nickname.
        assertEquals("登录后可同步您的订阅", text(my, R.id.tvBaseName));
        logIn(my, kPhone, kPassword);
        assertEquals("阿槽", text(my, R.id.tvBaseName));
        assertFalse(AppInstances.getAccount().isGuest());
        // memberOfToken looks up the app's current token in the server's token map; 1001 is the
        // member whose phone is kPhone, so the token now belongs to that member.
        assertEquals(Long.valueOf(1001), memberOfToken());
    }

    @Test
    public void registerLogsTheNewMemberInWithNicknameAndAvatar() throws Exception {
        ActivityMy my = myPage();
        ActivityLogin login = loginScreen(my);
        tap(login, R.id.tvRegister);
        // askCode opens the phone step, types the new number and taps next, which makes the server
        // issue a code for that number.
        ActivityInputPhoneNumber phone = askCode(login, ActivityInputPhoneNumber.class, R.id.etPhoneNumber, kNewPhone);
        ActivityInputVertifyCode verify = open(phone, ActivityInputVertifyCode.class);
        // enterCode reads the last code the server issued for this phone, as if it came by SMS.
        enterCode(verify, kNewPhone);
        ActivityInputPasswordNicknameAvatar last = open(verify, ActivityInputPasswordNicknameAvatar.class);
        tap(last, R.id.ivAvatar);
        // Answers the picker that the avatar tap started with a 64×64 PNG of one colour, so the
        // avatar can later be recognised by its middle pixel.
        pickPicture(last, 0xff3366cc);
        type(last, R.id.titleEditNickname, "新来的");
        type(last, R.id.titleEditPassword, "newpass1");
        tap(last, R.id.bnSubmit);
        // Innermost first: each close hands its result to the screen that opened it and resumes
        // that screen before the next one down is closed.
        closed(last);
        closed(verify);
        closed(phone);
        closed(login);

        JsonObject member = server.members.byPhone(kNewPhone);
        // The server keeps the MD5 hex of the password, so comparing hashes proves the typed
        // password was the one sent.
        assertEquals(StringUtil.toMD5Hex("newpass1"), member.get("pw").getAsString());
        // The app's token now maps to the new member's id, so registering also logged them in.
        assertEquals(Long.valueOf(member.get("mid").getAsLong()), memberOfToken());
        assertEquals("新来的", text(my, R.id.tvBaseName));
        // showsColor polls, because the avatar reaches the My page only after it has been loaded.
        showsColor((ImageView) my.findViewById(R.id.ivAvatar), 0xff3366cc);
    }

    @Test
    public void findPasswordSetsANewPasswordThatLogsIn() {
        // Events already recorded are counted first, so that only this flow's events are checked
        // below.
        int events = MobclickAgent.events.size();
        ActivityMy my = myPage();
        ActivityLogin login = loginScreen(my);
        tap(login, R.id.tvForgetPassword);
        ActivityFindPasswordInputPhoneNumber find = askCode(login, ActivityFindPasswordInputPhoneNumber.class,
                R.id.etPhoneNumber, kPhone);
        ActivityInputVertifyCode verify = open(find, ActivityInputVertifyCode.class);
        enterCode(verify, kPhone);
        ActivitySetPassword set = open(verify, ActivitySetPassword.class);
        // The set-password screen arrives with the account field already filled with the phone
        // from the first step.
        assertEquals(kPhone, text(set, R.id.etSubmitAccount));
        type(set, R.id.etPassWord, "fresh789");
        tap(set, R.id.bnSubmit);
        told("密码设置成功，请用新密码登录");
        closed(set);
        closed(verify);
        closed(find);
        // Its steps are counted apart from registration's.
        for (MobclickAgent.Event e : MobclickAgent.events.subList(events, MobclickAgent.events.size())) {
            assertNotEquals(UMAnalyticsHelper.kEventRegisterFlow, e.id);
        }

        // The login screen stayed open under the find-password screens, so it is reused here: the
        // old password must now be refused and the new one accepted.
        type(login, R.id.textUsername, kPhone);
        type(login, R.id.textPassword, kPassword);
        tap(login, R.id.bnLogin);
        told("密码错误");
        type(login, R.id.textPassword, "fresh789");
        tap(login, R.id.bnLogin);
        // A successful login closes the screen and returns to the My page, which then shows the
        // member's nickname.
        closed(login);
        assertEquals("阿槽", text(my, R.id.tvBaseName));
    }

    @Test
    public void changePhoneNumberWithItsVerifyCode() {
        ActivityMy my = myPage();
        logIn(my, kPhone, kPassword);
        // Settings stays open under the account screen, which is opened from it.
        ActivityMyAccount account = myAccount(settings(my));
        assertEquals(kPhone, text(account, R.id.tvPhoneNumber));
        tap(account, R.id.relaPhoneNumber);
        ActivityModifyPhoneNumber modify = askCode(account, ActivityModifyPhoneNumber.class, R.id.etInput, kNewPhone);
        ActivityInputVertifyCode verify = open(modify, ActivityInputVertifyCode.class);
        enterCode(verify, kNewPhone);
        closed(verify);
        closed(modify);

        // Once the code is accepted, both the account screen and the member's server record carry
        // the new number.
        assertEquals(kNewPhone, text(account, R.id.tvPhoneNumber));
        assertEquals(kNewPhone, server.members.byId.get(1001L).get("phone").getAsString());
    }

    @Test
    public void changePasswordAndLogInWithTheNewOne() {
        ActivityMy my = myPage();
        logIn(my, kPhone, kPassword);
        ActivitySetting setting = settings(my);
        ActivityMyAccount account = myAccount(setting);
        tap(account, R.id.tvModifyPassword);
        ActivityModifyPassword modify = open(account, ActivityModifyPassword.class);
        type(modify, R.id.etInput, "another9");
        tap(modify, R.id.bnNext);
        told("密码修改成功");
        closed(modify);
        // Nothing in the flow closes the account screen, so the test finishes it; closing it
        // resumes settings, where logOut then taps.
        account.finish();
        closed(account);
        logOut(setting);

        // After logOut the My page is a guest's again, so logIn can go through the login screen
        // with the new password.
        logIn(my, kPhone, "another9");
        assertEquals(Long.valueOf(1001), memberOfToken());
    }

    @Test
    public void changeNicknameAndAvatarShowOnMyPageAndHome() throws Exception {
        ActivityMy my = myPage();
        logIn(my, kPhone, kPassword);
        tap(my, R.id.linearAvatarAndNickName);
        ActivityAvatarAndNickName info = open(my, ActivityAvatarAndNickName.class);
        tap(info, R.id.relaNickName);
        ActivityModifyNickName name = open(info, ActivityModifyNickName.class);
        // The nickname field starts out holding the current nickname.
        assertEquals("阿槽", text(name, R.id.etInput));
        type(name, R.id.etInput, "新名字");
        tap(name, R.id.bnNext);
        closed(name);
        assertEquals("新名字", text(info, R.id.tvNickName));
        tap(info, R.id.relaAvatar);
        pickPicture(info, 0xffcc6633);
        showsColor((ImageView) info.findViewById(R.id.ivAvatar), 0xffcc6633);
        // The navbar's left button closes the avatar-and-nickname screen and returns to the My
        // page.
        tap(info, R.id.vgNavbarLeft);
        closed(info);

        assertEquals("新名字", text(my, R.id.tvBaseName));
        showsColor((ImageView) my.findViewById(R.id.ivAvatar), 0xffcc6633);
        assertEquals("新名字", server.members.byId.get(1001L).get("name").getAsString());
        // Backing out of the My page finishes it, which uncovers the home screen whose avatar is
        // checked next.
        my.onBackPressed();
        closed(my);
        CircleImageView homeAvatar = (CircleImageView) home.findViewById(R.id.profile_image);
        // The home avatar's URL must contain the member's avatar entry from the server between
        // "/id/" and "/", so home loads the avatar that was just uploaded.
        assertTrue(homeAvatar.getImageURL().contains("/id/" + server.members.byId.get(1001L).get("avatar") + "/"));
        showsColor(homeAvatar, 0xffcc6633);
    }

    @Test
    public void logOutMakesAGuestAgain() {
        ActivityMy my = myPage();
        logIn(my, kPhone, kPassword);
        logOut(settings(my));
        // Logging out brings back the guest text on the My page, an account marked as guest, and a
        // token the server maps to 0.
        assertEquals("登录后可同步您的订阅", text(my, R.id.tvBaseName));
        assertTrue(AppInstances.getAccount().isGuest());
        assertEquals(Long.valueOf(0), memberOfToken());
        // The member's password is no longer kept on the device.
        assertFalse(AppInstances.getCommonPreference().getString("AccountData", "").contains(StringUtil.toMD5Hex(kPassword)));
    }

    @Test
    public void startupRenewsTheMembersTokenOrLogsOutOnARefusal() {
        // The token from setUp's start is a guest token, which the server maps to 0.
        assertEquals(Long.valueOf(0), memberOfToken());
        logIn(myPage(), kPhone, kPassword);
        // The token from the login is kept so the wait below can tell when startup has replaced
        // it.
        String loginToken = AppInstances.getAccount().getToken();
        startApp();
        // A second start renews the stored member's token: the wait ends once the token changes,
        // and the new token still maps to 1001.
        AppTestSupport.waitFor(() -> !loginToken.equals(AppInstances.getAccount().getToken()));
        assertEquals(Long.valueOf(1001), memberOfToken());

        // The password changed on another device: the stored one no longer authenticates.
        server.members.byId.get(1001L).addProperty("pw", StringUtil.toMD5Hex("elsewhere"));
        // On this start the stored password is refused, so the wait ends when the app holds a
        // guest token instead.
        startApp();
        AppTestSupport.waitFor(() -> Long.valueOf(0).equals(memberOfToken()));
        assertTrue(AppInstances.getAccount().isGuest());
        // A fresh My page opened from the new home screen shows the guest text.
        assertEquals("登录后可同步您的订阅", text(myPage(), R.id.tvBaseName));
    }
}
