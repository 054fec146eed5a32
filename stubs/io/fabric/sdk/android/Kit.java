/*
 * Stand-in for a Fabric kit (io.fabric.sdk.android): no crash-report service is called.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
