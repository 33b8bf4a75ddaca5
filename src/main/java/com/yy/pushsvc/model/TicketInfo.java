package com.yy.pushsvc.model;

/** The account a push token is bound to: its id, type and the login ticket that proves it. */
public class TicketInfo {
    public final String account;
    public final int type;
    public final String ticket;

    public TicketInfo(String account, int type, String ticket) {
        this.account = account;
        this.type = type;
        this.ticket = ticket;
    }
}
