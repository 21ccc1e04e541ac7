/*
 * Holds the values entered for registration. Phone, verification code, nickname and password are
 * fixed at construction and read through getters, while gender is a public field that callers can
 * change.
 */
package cn.galbelor.funny.background.account;

public class UserRegisterFields {
    /**
     * Gender stays at -1 until a caller sets it.
     */
    public int gender = -1;

    private String phone;
    private String password;
    private String verifycationCode;
    private String nickname;

    public UserRegisterFields(String phone, String verifycationCode, String nickname, String password){
        this.phone = phone;
        this.password = password;
        this.verifycationCode = verifycationCode;
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getVerifycationCode() {
        return verifycationCode;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }
}
