/*
 * STAND-IN for the channel's game SDK, a sign-in and billing service that no registry serves:
 * only the members the plug-in calls, written from its callers (see README, "Stand-ins").
 */
package cn.gundam.sdk.shell.open;

/**
 * An order the SDK created for a pay call.
 */
public class OrderInfo {

    private final String orderId;

    public OrderInfo(String orderId) {
        this.orderId = orderId;
    }
}
