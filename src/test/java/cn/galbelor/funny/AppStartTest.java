package cn.galbelor.funny;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import cn.galbelor.funny.ui.homepage.ArticleListActivity;

/**
 * The app's start: the splash hands over to the home screen, whose first page shows the first
 * article that the stand-in server returned. Also the README's start command: it saves a
 * screenshot of the home screen to target/start.png and prints the article's title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Rule
    public final AppTestSupport.StandIn standIn = new AppTestSupport.StandIn();

    @Test
    public void splashHandsOverToHomeShowingTheFirstArticle() throws Exception {
        ArticleListActivity home = AppTestSupport.startApp();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        AppTestSupport.waitFor(() -> {
            WebView page = (WebView) pager.findViewById(R.id.webview);
            return page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null;
        });

        String title = standIn.server.articles.byId.values().iterator().next().get("title").getAsString();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) pager.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains(title));

        View screen = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen shows the first article: " + title);
    }
}
