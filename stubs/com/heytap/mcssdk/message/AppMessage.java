// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.mcssdk): an app (notification) message;
// getDescription() describes it.
package com.heytap.mcssdk.message;

public class AppMessage {
    public String title;
    public String content;

    public String getDescription() {
        return "title=" + title + ", content=" + content;
    }
}
