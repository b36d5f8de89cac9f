// Stand-in for io.fabric.sdk.android.Kit (Fabric crash-reporting SDK, not served here).
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
