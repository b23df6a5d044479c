// Stand-in for the camera SDK's HumanDetection: "Detect.HumanDetection", shaped {"Enable":b}.
package com.lib.funsdk.support.config;

public class HumanDetection extends EnableConfig {

    @Override
    public String getConfigName() {
        return "Detect.HumanDetection";
    }
}
