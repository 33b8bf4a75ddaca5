// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.mcssdk), under the obfuscated names the code uses: a
// transparent data message; ә() is its content.
package com.heytap.mcssdk.u3c8f;

public class u3bd1 {
    public String content;

    public String ә() {
        return content;
    }
}
