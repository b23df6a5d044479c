// Stand-in for the camera SDK's CameraParam: "Camera.Param", shaped
// {"PictureFlip":b, "PictureMirror":b}.
package com.lib.funsdk.support.config;

import org.json.JSONException;

public class CameraParam extends BaseConfig {

    @Override
    public String getConfigName() {
        return "Camera.Param";
    }

    public boolean getPictureFlip() {
        return configObj().optBoolean("PictureFlip");
    }

    public void setPictureFlip(boolean flip) {
        put("PictureFlip", flip);
    }

    public boolean getPictureMirror() {
        return configObj().optBoolean("PictureMirror");
    }

    public void setPictureMirror(boolean mirror) {
        put("PictureMirror", mirror);
    }

    private void put(String key, boolean value) {
        try {
            configObj().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
