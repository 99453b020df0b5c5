/*
 * Wraps one JSON order string unchanged; the game builds it and the plugin reads it back through
 * getServerPayData.
 */
package com.zenvoza.usdk.api;

/**
 * 支付参数：服务端下发的支付数据 (JSON)
 */
public class PayParams {

    private final String serverPayData;

    public PayParams(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getServerPayData() {
        return serverPayData;
    }
}
