/*
 * STAND-IN for the channel's game SDK, a sign-in and billing service that no registry serves:
 * only the members the plug-in calls, written from its callers (see README, "Stand-ins").
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

/**
 * The named parameters of an SDK call.
 */
public class SDKParams extends HashMap<String, Object> {
}
