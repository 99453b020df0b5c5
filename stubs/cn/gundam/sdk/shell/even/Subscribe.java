/*
 * STAND-IN for the channel's game SDK, a sign-in and billing service that no registry serves:
 * only the members the plug-in calls, written from its callers (see README, "Stand-ins").
 */
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a receiver's method that takes the SDK's event number {@link #event()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {

    int event();
}
