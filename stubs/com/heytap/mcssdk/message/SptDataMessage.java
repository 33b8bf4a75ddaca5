// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.mcssdk): a transparent data message;
// getContent() is its content.
package com.heytap.mcssdk.message;

public class SptDataMessage {
    public String content;

    public String getContent() {
        return content;
    }
}
