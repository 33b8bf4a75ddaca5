// Stand-in for the com.sdk SDK's debug switches.
package com.sdk.debug;

public class DebugConfig {
    public static boolean debug;
    public static boolean loggingEnabled = true;
}
