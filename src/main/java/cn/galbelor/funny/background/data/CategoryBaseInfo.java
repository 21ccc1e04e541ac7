/*
 * Holds a category's id and name read from server JSON, and looks up the category's cover picture
 * in the shared picture manager by that id.
 */
package cn.galbelor.funny.background.data;

import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.picture.Picture;

import org.json.JSONObject;

public class CategoryBaseInfo {

    public int categoryID;
    public String categoryName;

    public CategoryBaseInfo parseServerInfo(JSONObject jsonObject) {

        if (null != jsonObject) {

            // A missing key keeps the current value, so a partial object only updates the fields
            // it carries.
            categoryID      = jsonObject.optInt("id", categoryID);
            categoryName    = jsonObject.optString("cate", categoryName);
        }

        return this;

    }
    public Picture getCover() {
        return AppInstances.getPictureManager().getPicture(Picture.Type.kCategoryCover, categoryID);
    }

}
