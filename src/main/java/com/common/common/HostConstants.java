package com.common.common;

/**
 * The businesses the SDK's requests belong to, by the name the request intercepter and the
 * network reports know them.
 */
public enum HostConstants {
    REMOTECFG("remotecfg"),
    CDN("cdn");

    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}
