package cn.galbelor.funny.ui.my.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.ui.homepage.ArticleListActivity;
import cn.galbelor.funny.ui.my.ActivityMy;
import cn.galbelor.funny.ui.my.ActivitySetting;
import standin.StandInServer;

/**
 * What the account tests share: the app started on the stand-in server, and a user's hands on
 * its screens (tap, type, follow the screen a tap opens, come back with its result).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AccountScreens {
    static final String kPhone = "13800000001";
    static final String kPassword = "123456";

    protected StandInServer server;
    protected ArticleListActivity home;
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final Map<Activity, ShadowActivity.IntentForResult> starts = new HashMap<>();
    private final Map<Activity, Activity> openers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer(AppTestSupport.kDataFile);
        startApp();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Starts the app from its launcher and waits for the token of its start. */
    protected void startApp() {
        ActivityController<ArticleListActivity> c = AppTestSupport.startAppController();
        home = c.get();
        controllers.put(home, c);
        shadowOf(home).getNextStartedActivityForResult(); // the splash's start of home, followed
        AppTestSupport.waitFor(() -> server.members.tokens.containsKey(AppInstances.getAccount().getToken()));
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    static void told(String text) {
        AppTestSupport.waitFor(() -> text.equals(toast()));
    }

    /** The screen that the last tap on this one opened, built as Android would build it. */
    protected <T extends Activity> T open(Activity from, Class<T> screen) {
        AppTestSupport.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
            return next != null && next.intent.getComponent() != null
                    && screen.getName().equals(next.intent.getComponent().getClassName());
        });
        ShadowActivity.IntentForResult start = shadowOf(from).getNextStartedActivityForResult();
        controllers.get(from).pause();
        ActivityController<T> c = Robolectric.buildActivity(screen, start.intent).setup();
        controllers.put(c.get(), c);
        starts.put(c.get(), start);
        openers.put(c.get(), from);
        return c.get();
    }

    /** Waits for the screen to close and hands its result to the screen under it, which resumes. */
    protected void closed(Activity screen) {
        AppTestSupport.waitFor(screen::isFinishing);
        Activity from = openers.get(screen);
        shadowOf(from).receiveResult(starts.get(screen).intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        controllers.get(from).resume();
    }

    /** The home screen's avatar opens the My page. */
    protected ActivityMy myPage() {
        tap(home, R.id.profile_image);
        return open(home, ActivityMy.class);
    }

    /** A guest's avatar on the My page opens the login screen. */
    protected ActivityLogin loginScreen(ActivityMy my) {
        tap(my, R.id.linearAvatarAndNickName);
        return open(my, ActivityLogin.class);
    }

    /** My page → avatar (a guest's) → ActivityLogin, typing phone and password, back on the My page. */
    protected void logIn(ActivityMy my, String phone, String password) {
        ActivityLogin login = loginScreen(my);
        type(login, R.id.textUsername, phone);
        type(login, R.id.textPassword, password);
        tap(login, R.id.bnLogin);
        closed(login);
    }

    /** The My page's settings icon opens the settings. */
    protected ActivitySetting settings(ActivityMy my) {
        tap(my, R.id.vgNavbarRight);
        return open(my, ActivitySetting.class);
    }

    /** The member id that the server gives the app's token: 0 for a guest, null for no known token. */
    protected Long memberOfToken() {
        return server.members.tokens.get(AppInstances.getAccount().getToken());
    }

    /** Settings' log out, confirmed: back on the My page as a guest with a guest token. */
    protected void logOut(ActivitySetting setting) {
        tap(setting, R.id.bnLogout);
        tap(setting, R.id.bnConfirm);
        closed(setting);
        AppTestSupport.waitFor(() -> Long.valueOf(0).equals(memberOfToken()));
    }

    /** Settings' "my account" row, for a member. */
    protected ActivityMyAccount myAccount(ActivitySetting setting) {
        tap(setting, R.id.relaMyAccount);
        return open(setting, ActivityMyAccount.class);
    }

    /** Opens the phone number screen that the last tap led to, types the phone and asks for a code. */
    protected <T extends Activity> T askCode(Activity from, Class<T> screen, int field, String phone) {
        T step = open(from, screen);
        type(step, field, phone);
        tap(step, R.id.bnNext);
        return step;
    }

    /** Types into the verify code screen the code that the SMS to the phone holds, and goes on. */
    protected void enterCode(ActivityInputVertifyCode verify, String phone) {
        type(verify, R.id.etVerificationCode, server.members.lastCode(phone));
        tap(verify, R.id.bnNext);
    }

    /** Chooses a picture file of one colour in the picker that the tap opened. */
    protected void pickPicture(Activity screen, int color) throws IOException {
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File file = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Waits for the image view to show a picture of this colour (its middle, as avatars are round). */
    static void showsColor(ImageView view, int color) {
        AppTestSupport.waitFor(() -> {
            if (!(view.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == color;
        });
    }
}
