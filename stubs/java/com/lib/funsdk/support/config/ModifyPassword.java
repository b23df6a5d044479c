// Stand-in for the camera SDK's ModifyPassword: changes the camera's login password, sent as
// {"PassWord":old, "NewPassWord":new}.
package com.lib.funsdk.support.config;

import org.json.JSONException;

public class ModifyPassword extends BaseConfig {

    public String PassWord;
    public String NewPassWord;

    @Override
    public String getConfigName() {
        return "ModifyPassword";
    }

    @Override
    public String getSendMsg() {
        try {
            configObj().put("PassWord", PassWord == null ? "" : PassWord);
            configObj().put("NewPassWord", NewPassWord == null ? "" : NewPassWord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getSendMsg();
    }
}
