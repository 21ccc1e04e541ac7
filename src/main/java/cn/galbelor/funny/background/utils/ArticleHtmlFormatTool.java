package cn.galbelor.funny.background.utils;

import android.text.TextUtils;

import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.article.ArticleDetailImpl;
import cn.galbelor.funny.background.manager.AppAttriManager;
import cn.galbelor.funny.model.beans.Article;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Builds the article page from the template in assets/article.html, which loads the style
 * article.css and the page script article.js from the same folder.
 */
public class ArticleHtmlFormatTool {
    private String _template;

    /**
     * The body with its image markers turned into image places, in the current skin and font size.
     */
    public String getHtmlStringBy(Article article) {
        AppAttriManager attri = AppInstances.getAppAttriManager();
        String body = new ArticleDetailImpl(0).createNewHtml(article.getBody(), article.getImgs());
        return template()
                .replace("{{skin}}", attri.currentSkinIsDayMode() ? "day" : "night")
                .replace("{{font}}", String.valueOf(attri.getCurrentDataFontMode()))
                .replace("{{title}}", TextUtils.htmlEncode(article.getTitle()))
                .replace("{{body}}", body);
    }

    private String template() {
        if (_template == null) {
            try {
                InputStream in = AppController.instance().getAssets().open("article.html");
                _template = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                in.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return _template;
    }
}
