// Stand-in for the camera SDK's DefaultConfigBean: "OPDefaultConfig", a factory reset.
package com.lib.funsdk.support.config;

public class DefaultConfigBean {
    public int AllConfig;

    public void setAllConfig(int allConfig) {
        AllConfig = allConfig;
    }
}
