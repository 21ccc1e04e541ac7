/*
 * Holds a member's profile, read from JSON when the object is built. The avatar id is looked up as
 * a picture in the shared picture manager.
 */
package cn.galbelor.funny.background.data;

import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.picture.Picture;

import org.json.JSONObject;

public class MemberBaseInfo {
    public long _id;
    public long _avatar;
    public String _phone;
    public String _name;
    public int _gender;
    public int _subs;
    public int _favors;
    public MemberBaseInfo(JSONObject dataObject){
        parseBaseInfo(dataObject);

    }
    protected void parseBaseInfo(JSONObject dataObject){
        // The object is read without a null check, so it must not be null. Missing keys become 0
        // or an empty string, not the old value.
        _id=dataObject.optLong("id");
        _phone=dataObject.optString("phone");
        _name=dataObject.optString("name");
        _gender=dataObject.optInt("gender");
        _avatar=dataObject.optLong("avatar");
        _subs=dataObject.optInt("subs");
        _favors=dataObject.optInt("favors");
    }
    public Picture getCover() {
        return AppInstances.getPictureManager().getPicture(Picture.Type.kAvatar, _avatar);
    }
}
