/*
 * STAND-IN for the channel's game SDK, a sign-in and billing service that no registry serves:
 * only the members the plug-in calls, written from its callers (see README, "Stand-ins").
 */
package cn.gundam.sdk.shell.even;

/**
 * A receiver of the SDK's events: UCGameSdk calls its methods annotated {@link Subscribe}.
 */
public abstract class SDKEventReceiver {
}
