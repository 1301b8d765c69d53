/*
 * Key names and type values for the JSON messages exchanged with the server; RemoteClient writes
 * outgoing objects with them and RemoteClientHandler dispatches incoming ones by comparing
 * MSG_TYPE against the COMMAND_ values.
 */
package com.allatra.android.net;

public class MessageData {
    public static final String AUTH_TOKEN = "auth";
    public static String COMMAND_BACK = "back";
	public static final String COMMAND_AWAY = "away";

    public static String COMMAND_DISCONNECT = "bye";
    public static final String COMMAND_CHAT = "chat";
    public static String COMMAND_JOIN = "join";
    public static final String COMMAND_UPGRADE = "upgrade";
    public static String COMMAND_LEAVE = "leave";
    public static String COMMAND_LISTGAMES = "list";
    public static String COMMAND_LOGIN = "login";
    public static String COMMAND_PLAY = "play";
    public static String MSG_CLIENT_ID = "r_cid";
    public static String MSG_DATA = "r_data";
    public static String MSG_DST = "r_d";
    public static String MSG_SRC = "id";
    public static String MSG_STATUS = "r_st";
    public static String MSG_TYPE = "r_t";
    /**
     * Stamped by RemoteClientHandler onto each received play message, holding the local arrival
     * time in milliseconds.
     */
    public static final String RECEIVED_TIME = "recevied_time";
    public static final String SERVICE = "service";
}
