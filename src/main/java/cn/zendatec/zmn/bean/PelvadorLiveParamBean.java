/*
 * Collects the user credentials, authentication type, room ID and account used to open a live or
 * replay session. Each is a plain String set through its own setter. The class has no getters and
 * does no checking, so every field stays null until it is set.
 */
package cn.zendatec.zmn.bean;

/**
 * 视频直播/回放参数
 */
public class PelvadorLiveParamBean {
    private String proa_user_id;
    private String proa_user_password;
    private String auth_type;
    private String room_id;
    private String pelvador_account;
    private String pelvador_password;

    public void setProa_user_id(String proa_user_id) {
        this.proa_user_id = proa_user_id;
    }

    public void setProa_user_password(String proa_user_password) {
        this.proa_user_password = proa_user_password;
    }

    public void setAuth_type(String auth_type) {
        this.auth_type = auth_type;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setPelvador_account(String pelvador_account) {
        this.pelvador_account = pelvador_account;
    }

    public void setPelvador_password(String pelvador_password) {
        this.pelvador_password = pelvador_password;
    }
}
