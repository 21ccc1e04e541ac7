/*
 * Holds an article image's id and pixel size, and derives the display sizes used in the article
 * HTML. It gives a small thumbnail size and a big size that fits the screen, both keeping the
 * aspect ratio. It is built from a JSON object or by Gson, and serializeTo writes back the same
 * three keys that parsing reads.
 */
package cn.galbelor.funny.background.data.article;

import cn.cydevex.util.AndroidPlatformUtil;
import cn.galbelor.funny.background.AppController;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleImage implements Serializable {
    public static final int kDefaultSmallWidth = 108;

    @SerializedName("id")
    public long _id;

    @SerializedName("w")
    private int _width;

    @SerializedName("h")
    private int _height;

    public int _index;

    private int _screenWidth;
    private float _screenDensity;

    /**
     * Screen metrics are read once here; later changes to them are not picked up. Gson builds an
     * ArticleImage through this constructor too, then fills id, w and h.
     */
    private ArticleImage() {
        _screenWidth = AndroidPlatformUtil.getDeviceScreenWidth(AppController.instance());
        _screenDensity = AndroidPlatformUtil.getDeviceDensity(AppController.instance());
    }

    public ArticleImage(JSONObject jsonObject) {
        this();
        parseJSONObject(jsonObject);
    }

    private void parseJSONObject(JSONObject jsonObject) {
        _id = jsonObject.optLong("id");
        _width = jsonObject.optInt("w");
        _height = jsonObject.optInt("h");
    }

    public JSONObject serializeTo() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", _id);
        jsonObject.put("w", _width);
        jsonObject.put("h", _height);
        return jsonObject;
    }

    /**
     * Images under 108 px wide are never scaled: their small width and big width both equal the
     * stored width.
     */
    public boolean isTiny() {
        return _width < kDefaultSmallWidth;
    }

    public float getSmallWidth() {
        return isTiny() ? _width : kDefaultSmallWidth;
    }

    public float getSmallHeight() {
        // Keeps the aspect ratio: 540x360 gives 108 * 360 / 540 = 72. A stored width of 0 gives
        // NaN, because the math is done in float.
        return getSmallWidth() * _height / _width;
    }

    public float getBigWidth() {
        // Screen width in pixels divided by density, less 30. A 1080 px screen at density 3.0
        // gives 360 - 30 = 330, and a 540x360 image then gets height 220.
        return isTiny() ? _width : _screenWidth / _screenDensity - 30;
    }

    public float getBigHeight() {
        return getBigWidth() * _height / _width;
    }

    public String getImgUrl() {
        return "http://file1.example/img/article/id/" + _id;
    }
}
