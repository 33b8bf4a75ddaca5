// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.mcssdk), under the obfuscated names the code uses: a command
// result message; ә() its content, 㲏() the command, 㔘() the parameters.
package com.heytap.mcssdk.u3c8f;

public class u16d4 {
    public String content;
    public int command;
    public String params;

    public String ә() {
        return content;
    }

    public int 㲏() {
        return command;
    }

    public String 㔘() {
        return params;
    }
}
