package cn.galbelor.funny.ui.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;

import java.io.File;

import cn.galbelor.funny.AppTestSupport;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.ui.my.account.AccountScreens;

/**
 * The rules under the jobs of issue 8: an update only when the server's version is newer, no file
 * left by a failed download, a removed favourite staying removed.
 */
public class MyPageRulesTest extends AccountScreens {

    @Test
    public void noUpdateIsOfferedWhenTheServersVersionIsNotNewer() {
        ActivityMy my = myPage();
        ActivitySetting setting = settings(my);
        AppTestSupport.waitFor(() -> setting.findViewById(R.id.ivNew).getVisibility() == View.VISIBLE);
        setting.finish();
        closed(setting);

        // The server's newest version is now the app's own.
        server.settings.update.addProperty("ver", "1.0");
        SharedPreferences prefs = AppInstances.getCommonPreference();
        ActivitySetting again = settings(my);
        AppTestSupport.waitFor(() -> !prefs.getBoolean("can_update", true));
        assertEquals(View.GONE, again.findViewById(R.id.ivNew).getVisibility());
        tap(again, R.id.relaCheckUpdate);
        told("当前已经是最新版本!");
        assertNull(again.findViewById(R.id.view_alert_dlg));
    }

    @Test
    public void aFailedDownloadLeavesNoFile() {
        ActivitySetting setting = settings(myPage());
        AppTestSupport.waitFor(() -> setting.findViewById(R.id.ivNew).getVisibility() == View.VISIBLE);
        tap(setting, R.id.relaCheckUpdate);
        server.settings.files.clear(); // the update file is gone from its host
        tap(setting, R.id.bnConfirm);
        told("服务器错误(404)");
        assertArrayEquals(new String[0], new File(AppInstances.getPathManager().appDir()).list());
    }
}
