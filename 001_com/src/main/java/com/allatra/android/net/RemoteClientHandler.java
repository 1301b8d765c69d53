/*
 * Receives the server's messages from the Netty pipeline and routes them to the RemoteClient
 * service and its registered callback interface. messageReceived parses each incoming string as
 * JSON, records its destination as the client id, and dispatches on the type value to one method
 * per message kind; unknown types are ignored. Disconnects and exceptions set the service's done
 * flag and queue an empty object so its send loop ends, then report an error code. When no
 * callback interface is attached, play messages raise or cancel a status-bar notification telling
 * the user it is their turn.
 */
package com.allatra.android.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteClientHandler extends SimpleChannelUpstreamHandler {

    private static final Logger logger = Logger.getLogger(RemoteClientHandler.class.getName());
    private RemoteClient mHandler;
    /**
     * Raw text of the most recent play message; RemoteClient.isGameInProgess treats any non-null
     * value as a game in progress.
     */
    public String lastPlay;

    public RemoteClientHandler(RemoteClient remoteClientHandler) {
        mHandler = remoteClientHandler;
        // Registers itself on the service, which reads this back through remoteClientHandler.
        mHandler.remoteClientHandler = this;
    }

    private void handleChat(JSONObject o) throws JSONException {
        if (mHandler != null && mHandler.getHandler() != null) {
            mHandler.getHandler().receivedChat(o.getString(MessageData.MSG_SRC),
                    o.getString(MessageData.MSG_DATA));
        }
    }

    private void handleJoin(JSONObject o) throws JSONException {
        // GameInfo is read before the callback check, so a join message without it throws even
        // when no callback is attached.
        JSONObject gameInfo = o.getJSONObject("GameInfo");
        if (mHandler != null && mHandler.getHandler() != null) {
            mHandler.getHandler().pendingGameUpdate(gameInfo);
        }
    }

    private void handleLeave(JSONObject o) throws JSONException {
        if (mHandler != null && mHandler.getHandler() != null) {
            mHandler.getHandler().pendingGameLeave();
        }
    }

    private void handleListGames(JSONObject o) throws JSONException {
        List<GameInfo> gameList = new ArrayList<GameInfo>();
        // Each entry needs name, summary and gameId; a missing key throws, and the whole list is
        // dropped by the catch in messageReceived. An empty array delivers an empty list.
        JSONArray jsonArray = o.getJSONArray("gameList");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject curObject = jsonArray.getJSONObject(i);
            GameInfo gameInfo = new GameInfo(curObject.getString("name"),
                    curObject.getString("summary"),
                    curObject.getString("gameId"));
            gameList.add(gameInfo);
        }
        if (mHandler != null && mHandler.getHandler() != null) {
            mHandler.getHandler().gameList(gameList);
        }

    }

    private void handleLogin(JSONObject o) {
        // optString returns an empty string when game_id is absent, so joining is true only for a
        // non-empty id.
        String gameId = o.optString("game_id");
        boolean joining = false;
        if (gameId != null && gameId.length() > 0) {
            joining = true;
        }

        if (mHandler != null && mHandler.getHandler() != null) {
            mHandler.getHandler().connected(joining);
        }

        // Rejoining is done by queueing a back message addressed to that game id.
        if (joining) {
            mHandler.back(gameId);
        }
    }

    private void handlePlay(JSONObject o) {
        try {
            // Local arrival time is stamped before the play is passed on.
            o.put(MessageData.RECEIVED_TIME, System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mHandler != null && mHandler.getHandler() != null) {
            // With a callback attached, the play goes to it and any pending turn notification is
            // cancelled.
            mHandler.getHandler().gamePlay(o);
            ((NotificationManager)mHandler.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(5500);
        } else {
            // With no callback, the message decides the turn notification: currentPlayer indexes
            // mIds, and a negative index leaves the notification as it is. For example,
            // currentPlayer 2 with mIds [a, b, c, d] compares c with the client id.
            if (o.has("currentPlayer")) {
                try {
                    int currentPlayer = o.getInt("currentPlayer");
                    if (currentPlayer < 0) {
                        return;
                    }
                    JSONArray mIds = o.getJSONArray("mIds");

                    String myId = mIds.getString(currentPlayer);
                    if (myId.equals(mHandler.clientId)) {
                        // Sound and vibration are on unless the user turned them off in the
                        // default preferences.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mHandler);
                        boolean soundWhenPlayed = preferences.getBoolean("soundWhenTurn", true);
                        boolean vibrate = preferences.getBoolean("vibrateWhenTurn", true);
                        NotificationManager mNM = (NotificationManager)mHandler.getSystemService(Context.NOTIFICATION_SERVICE);

                        Notification notification = new Notification(RemoteClient.icon, "Spades. Your turn", System.currentTimeMillis());
                        notification.setLatestEventInfo(mHandler.getApplicationContext(),
                                "Spades",
                                "It is your turn to play.",
                                PendingIntent.getActivity(mHandler,
                                        0,
                                        new Intent(mHandler, RemoteClient.intentClass),
                                        0));

                        if (soundWhenPlayed) {
                            notification.defaults |= Notification.DEFAULT_SOUND;
                        }

                        if (vibrate) {
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                        }

                        // Auto-cancel removes the notification when the user taps it.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        // The fixed id lets later play messages replace or cancel this same
                        // notification.
                        mNM.notify(5500, notification);
                    } else {

                        // Someone else's turn: clear any earlier turn notification.
                        NotificationManager mNM = (NotificationManager)mHandler.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNM.cancel(5500);
                    }
                } catch (JSONException e) {
                    // A missing mIds or an out-of-range index lands here and only prints the
                    // trace.
                    e.printStackTrace();
                }

            }
        }
    }

    private void handleUpgrade(JSONObject o) {
        if (mHandler != null && mHandler.getHandler() != null) {
            mHandler.getHandler().mustUpgrade();
        }
    }

    @Override
    public void channelConnected(final ChannelHandlerContext ctx,
                                 final ChannelStateEvent e) throws Exception {
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e)
            throws Exception {
        // Setting done and queueing an empty object wakes the send loop so it closes the channel
        // and stops the service.
        mHandler.done = true;
        // add() does not block; it throws IllegalStateException if the queue is full.
        mHandler.workQueue.add(new JSONObject());
        if (mHandler != null && mHandler.getHandler() != null) {
            mHandler.getHandler().onError(3, "");
        }
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent e) {
        logger.log(
                Level.WARNING,
                "Unexpected exception from downstream.",
                e.getCause());
        mHandler.done = true;
        mHandler.workQueue.add(new JSONObject());
        // Only connection failures report error 2; other exceptions still end the session but
        // report nothing.
        if (e.getCause() instanceof ConnectException) {
            if (mHandler != null && mHandler.getHandler() != null) {
                mHandler.getHandler().onError(2, "");
            }
        }
        e.getChannel().close();
    }

    @Override
    public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent e) throws Exception {
        // State events are logged, then super dispatches each event to channelConnected,
        // messageReceived and the other specific methods; dropping that call would stop all of
        // them.
        if (e instanceof ChannelStateEvent) {
            logger.info(e.toString());
        }
        super.handleUpstream(ctx, e);
    }

    @Override
    public void messageReceived(
            ChannelHandlerContext ctx, MessageEvent e) {
        // Cast to a String first.
        String request = (String) e.getMessage();
        JSONObject o;
        try {
            // Text that is not valid JSON, or that has no type key, is logged and dropped by the
            // catch below.
            o = new JSONObject(request);
            //we received a message for the intended recipient id
            if (o.has(MessageData.MSG_DST)) {
                // The server's destination field names this client, so it replaces the stored
                // client id used by later outgoing messages.
                mHandler.clientId = o.getString(MessageData.MSG_DST);
            }
            String valueString = o.getString(MessageData.MSG_TYPE);
            if (valueString.equals(MessageData.COMMAND_LISTGAMES)) {
                handleListGames(o);
                return;
            }
            if (valueString.equals(MessageData.COMMAND_LOGIN)) {
                handleLogin(o);
                return;
            }

            if (valueString.equals(MessageData.COMMAND_JOIN)) {
                handleJoin(o);
                return;
            }

            if (valueString.equals(MessageData.COMMAND_LEAVE)) {
                handleLeave(o);
                return;
            }

            if (valueString.equals(MessageData.COMMAND_PLAY)) {
                // Raw text is saved before handling so isGameInProgess sees the play.
                lastPlay = request;
                handlePlay(o);
                return;
            }
            if (valueString.equals(MessageData.COMMAND_UPGRADE)) {
                handleUpgrade(o);
                return;
            }

            // Types not matched above fall through and are ignored.
            if (valueString.equals(MessageData.COMMAND_CHAT)) {
                handleChat(o);
                return;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            Log.e("invalid Mesage", request);
            return;
        }

    }
}
