/*
 * Keeps the current user's account in memory and mirrors it to a single JSON string in the app's
 * common SharedPreferences. The string is loaded in the constructor and written by
 * saveToPreference(). Setters and parseMemberInfo() only change memory, so callers such as the
 * modify tasks call saveToPreference() afterwards. setGuestFlag() is where the login listener is
 * notified. logout() and updateAccountData() hand the network work to the shared AccountTask.
 */
package cn.galbelor.funny.background.account;

import android.content.SharedPreferences;

import cn.cydevex.util.StringUtil;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.picture.Picture;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountImpl implements Account
{
    private static final String kKeyUserID = "uid";
    private static final String kKeyNonce = "nonce";
    private static final String kKeyUserName = "un";
    private static final String kKeyToken = "tk";
    private static final String kKeyPassword = "pw";
    private static final String kKeyPhoneNum = "ph";
    private static final String kKeyAvatarID = "aid";
    private static final String kKeySignText= "sign";
    private static final String kKeyGender = "gender";
    private static final String kKeyIsGuest = "guest";
    private static final String kKeyAlbumCount = "albumCount";
    private static final String kKeyFansdCount = "fansCount";
    private static final String kKeyFoucesCount = "foucesCount";

    private static final String kSaveKey = "AccountData";

    private long _userID;
    private String _token;
    private String _password;
    private String _nickName;
    private String _phone;
    private long _avatarId;
    private String _signText;
    private int _gender;
    /**
     * Starts as true so that, with nothing saved or unparsable saved data, the user is treated as
     * a guest.
     */
    private boolean _isguester = true;
    private int _albumCount;
    private int _fansCount;
    private int _foucesCount;

    private OnLoginedStateChangedListener listener;

    public AccountImpl()
    {
        loadFromPreference();
    }

    private void loadFromPreference()
    {
        // A null result means nothing has been saved yet, so every field keeps its default: user
        // id 0 and guest true.
        String data = AppInstances.getCommonPreference().getString(kSaveKey, null);
        if (data != null) {
            // Only the parse can throw, and it does so before any field is assigned, so bad data
            // leaves all defaults in place.
            try {
                JSONObject json = new JSONObject(data);
                _userID = json.optLong(kKeyUserID);
                // optString without a fallback yields an empty string for a missing key. Token,
                // phone and sign text use a null fallback and stay null. Gender and counts default
                // to 0.
                _password = json.optString(kKeyPassword);
                _nickName = json.optString(kKeyUserName);
                _token = json.optString(kKeyToken, null);
                _phone = json.optString(kKeyPhoneNum, null);
                _avatarId = json.optLong(kKeyAvatarID);
                _signText = json.optString(kKeySignText, null);
                _gender = json.optInt(kKeyGender, 0);
                _isguester = json.optBoolean(kKeyIsGuest, true);
                _albumCount = json.optInt(kKeyAlbumCount, 0);
                _fansCount = json.optInt(kKeyFansdCount, 0);
                _foucesCount = json.optInt(kKeyFoucesCount, 0);
            } catch (JSONException e) {
            }
        }
    }

    public void saveToPreference()
    {
        JSONObject object = new JSONObject();
        try {
            // org.json removes a key that is put with a null value, so a null token or sign text
            // reloads as null, while a null password or nickname reloads as an empty string.
            object.put(kKeyUserID, _userID);
            object.put(kKeyPassword, _password);
            object.put(kKeyUserName,_nickName);
            object.put(kKeyToken, _token);
            if (_phone != null) {
                object.put(kKeyPhoneNum, _phone);
            }
            object.put(kKeyAvatarID, _avatarId);
            object.put(kKeySignText, _signText);
            object.put(kKeyGender, _gender);
            object.put(kKeyIsGuest, _isguester);
            object.put(kKeyAlbumCount, _albumCount);
            object.put(kKeyFansdCount, _fansCount);
            object.put(kKeyFoucesCount, _foucesCount);
        } catch (JSONException e) {}

        SharedPreferences preferences = AppInstances.getCommonPreference();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(kSaveKey, object.toString());
        editor.commit();
    }

    public void setUserId(long id)
    {
        _userID = id;
    }

    public void setPassword(String password) { _password = password; }
    public void setToken(String token)
    {
        _token = token;
    }
    public void setPhoneNumber(String phone) {_phone = phone;}
    public void setNickName(String nickName) {_nickName = nickName;}
    public void setGender(int gender) {_gender = gender;}
    public void setAvatarId(long id) { _avatarId = id; }
    public void setSignText(String signText) { _signText = signText; }

    public void setOnLoginedStateChangedListener(OnLoginedStateChangedListener l)
    {
        listener = l;
    }

    public Picture getAvatar()
    {
        return AppInstances.getPictureManager().getPicture(Picture.Type.kAvatar, _avatarId);
    }

    public String getAvatarUrl()
    {
        return "http://file1.pictures.example/account/avatar/id/" + _avatarId + "/sz/120";//预设大小
    }

    public String getToken() { return _token; }

    public String getNickName() { return _nickName; }

    public String getPassword() { return _password; }

    public String getPhoneNumber() { return _phone; }

    public int getAlbumCount() { return _albumCount; }

    public int getFansCount() { return _fansCount; }

    public long getUserId()
    {
        return _userID;
    }

    public boolean verificationCodeCompare(String verificationCodeHash, String phone, String userInput) {
        // The user input comes before the phone: input "1234" and phone "555" hash the string
        // "1234555". The hex result must equal verificationCodeHash exactly, because compareTo is
        // case-sensitive.
        String md5 = StringUtil.toMD5Hex( userInput + phone);
        if (verificationCodeHash.compareTo(md5) == 0) return true;
        else return false;
    }

    public void parseMemberInfo(JSONObject data) {
        // Expects the response to hold a member_info object. User id, token, password and the
        // guest flag are not touched here, and missing keys overwrite fields with an empty string
        // or 0.
        JSONObject memberObject  = data.optJSONObject("member_info");
        _phone = memberObject.optString("phone");
        _nickName = memberObject.optString("name");
        _gender = memberObject.optInt("gender");
        _avatarId = memberObject.optLong("avatar");
        _signText = memberObject.optString("sign");
        _albumCount = memberObject.optInt("albums");
        _fansCount = memberObject.optInt("fans");
        _foucesCount = memberObject.optInt("atts");

    }

    public boolean isGuest() {return _isguester;}

    public void setGuestFlag(boolean isGuest) {

        // The listener is told on every call, even when the flag is unchanged, and gets the
        // inverse: logined is true when isGuest is false.
        _isguester = isGuest;
        if (listener != null) {
            // Notify.
            listener.onLoginedStateChanged(!isGuest);
        }
    }

    public void logout() {
        // Only the identity fields are reset; nickname, phone, sign text and counts stay in memory
        // and are saved along with the guest state.
        _userID = 0;
        _avatarId = 0;
        _password = null;
        _token = null;

        // The flag is set before saving so that the persisted state is a guest, and listeners hear
        // of it before the follow and favourite lists are cleared.
        setGuestFlag(true);
        saveToPreference();
        clearUserData();

        // The new guest registration starts right away with a null listener, so its outcome is not
        // reported back here.
        AppInstances.getAccountTask().guestRegister(null);
    }

    private void clearUserData() {
        AppInstances.getFollowListManager().clear();
        AppInstances.getFavouriteListManager().clear();
    }

    public void updateAccountData() {

        AccountTask accountTask = AppInstances.getAccountTask();
        // A user id of 0, which is both the default and the value after logout, means there is no
        // account to refresh.
        if (_userID == 0) {
            // guest register
            accountTask.guestRegister(null);
        }
        else {
            // refreshToken
            accountTask.refreshToken(_userID, _password, null);
        }
    }

}
