// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.mcssdk), under the obfuscated names the code uses: an app
// (notification) message; 㲏() describes it.
package com.heytap.mcssdk.u3c8f;

public class u3c8f {
    public String title;
    public String content;

    public String 㲏() {
        return "title=" + title + ", content=" + content;
    }
}
