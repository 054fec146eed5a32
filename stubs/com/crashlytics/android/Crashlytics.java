/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android): no crash-report service is called.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
