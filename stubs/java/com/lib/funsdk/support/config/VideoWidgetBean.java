// Stand-in for the camera SDK's VideoWidgetBean: "AVEnc.VideoWidget", the camera's on-screen
// title, shaped {"ChannelTitle":{"Name":s}}.
package com.lib.funsdk.support.config;

import com.alibaba.fastjson.annotation.JSONField;

public class VideoWidgetBean {

    public static class ChannelTitle {
        public String Name;

        public void setName(String name) {
            Name = name;
        }
    }

    public ChannelTitle ChannelTitle = new ChannelTitle();

    @JSONField(serialize = false)
    public ChannelTitle getChannelTitle() {
        return ChannelTitle;
    }
}
