/*
 * STAND-IN for the channel's game SDK, a sign-in and billing service that no registry serves:
 * only the members the plug-in calls, written from its callers (see README, "Stand-ins").
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
