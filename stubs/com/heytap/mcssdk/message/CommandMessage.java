// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.mcssdk): a command result message;
// getContent() its content, getCommand() the command, getParams() the parameters.
package com.heytap.mcssdk.message;

public class CommandMessage {
    public String content;
    public int command;
    public String params;

    public String getContent() {
        return content;
    }

    public int getCommand() {
        return command;
    }

    public String getParams() {
        return params;
    }
}
