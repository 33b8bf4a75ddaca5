// Stand-in for the com.sdk SDK's crash settings: the state its crash handler reads.
package com.sdk.crash;

public class CrashConfig {
    public static int state;
}
