// Stand-in for the camera SDK's NetWorkRTSP: "NetWork.RTSP", shaped {"Server":{"Enable":b}}.
package com.lib.funsdk.support.config;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkRTSP extends BaseConfig {

    @Override
    public String getConfigName() {
        return "NetWork.RTSP";
    }

    public boolean isServer() {
        JSONObject server = configObj().optJSONObject("Server");
        return server != null && server.optBoolean("Enable");
    }

    public void setServer(boolean enable) {
        try {
            JSONObject server = configObj().optJSONObject("Server");
            if (server == null) {
                server = new JSONObject();
                configObj().put("Server", server);
            }
            server.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
