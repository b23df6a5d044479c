// Stand-in for the camera SDK's LocalAlarm: "Alarm.LocalAlarm", shaped {"Enable":b}.
package com.lib.funsdk.support.config;

public class LocalAlarm extends EnableConfig {

    @Override
    public String getConfigName() {
        return "Alarm.LocalAlarm";
    }
}
