/*
 * Holds a public account's id, avatar id, subscriber count, name and brief. It reads them from
 * JSON, writes them back under the same keys, and looks up the avatar picture by its id.
 */
package cn.galbelor.funny.background.data;

import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.picture.Picture;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialAccountBaseInfo {
    public long _id;
    public long _avatarId;
    public long _subsCount;
    public String _name;
    public String _brief;

    public void parseJSONObject(JSONObject jsonObject) {
        // Each field is overwritten. A missing key gives 0 or an empty string, and a null object
        // is not accepted.
        _id=jsonObject.optLong("id");
        _avatarId=jsonObject.optLong("avatar");
        _subsCount=jsonObject.optLong("subs");
        _name=jsonObject.optString("name");
        _brief=jsonObject.optString("brief");

    }

    public JSONObject serializeTo() throws JSONException {
        JSONObject jsonObject=new JSONObject();
        // The keys match parseJSONObject, so parsing this output restores all five fields.
        jsonObject.put("id", _id);
        jsonObject.put("name", _name);
        jsonObject.put("avatar", _avatarId);
        jsonObject.put("subs", _subsCount);
        jsonObject.put("brief",_brief);

        return jsonObject;
    }
    public Picture getCover() {
        return AppInstances.getPictureManager().getPicture(Picture.Type.kPubAvatar, _avatarId);
    }
}
