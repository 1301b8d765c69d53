/*
 * Runs a bound Android service that keeps one socket connection to the game server on its own
 * thread and sends JSON messages over it. Request methods such as login, joinGame, makePlay and
 * sendChat only build a JSON object and put it on workQueue. run() drains that queue, adds the
 * service name and writes each object as a string, sending a ping when nothing arrives for 29
 * seconds. setup() must come first, since it stores the callback interface run() reports to and
 * starts the network thread. Shutdown is requested by setting done and queueing an empty object.
 */
package com.allatra.android.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.allatra.android.logger.AppLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles establishing a connection to and then exchanging JSON messages with the service
 *
 */
public class RemoteClient extends Service implements Runnable {

    /**
     * Returned from onBind so that components binding in the same process can call this service's
     * methods directly through getService().
     */
    public class RemoteClientBinder extends Binder {
        public RemoteClient getService() {
            return RemoteClient.this;
        }
    }

    /**
     * This is the object that receives interactions from clients.
     */
    private final IBinder mBinder = new RemoteClientBinder();

    public static final String ACTION_FOREGROUND = "com.example.android.apis.FOREGROUND";
    static final String ACTION_BACKGROUND = "com.example.android.apis.BACKGROUND";

    /**
     * Set by the app before the service is created: when intentClass is non-null onCreate posts an
     * ongoing notification that opens that activity, and RemoteClientHandler uses both for its
     * turn notification.
     */
    public static Class intentClass;
    public static int icon;
	
    RemoteClientHandler remoteClientHandler;
    /**
     * Outgoing messages, bounded at 100; put() blocks the calling thread while 100 are pending,
     * until run() takes one.
     */
    BlockingQueue<JSONObject> workQueue = new ArrayBlockingQueue<JSONObject>(100);
    /**
     * Destination remembered from requestGameList or setGame, used by back() when it is called
     * with null.
     */
    String game;
    /**
     * Set by login() and overwritten by RemoteClientHandler whenever an incoming message carries a
     * destination key.
     */
    String clientId;
    String authToken;
    String service;
    /**
     * Checked by run() after every poll; setting it and then queueing any object ends the send
     * loop.
     */
    public boolean done;
    /**
     * Destination used by sendChat().
     */
    public String gameId;
    private RemoteGameInterface mHandler;
    
    /**
     * Looked up by reflection in onCreate; null when the platform lacks the method.
     */
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    private static final Class[] mSetForegroundSignature = new Class[] {boolean.class};
    private static final Class[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class[] mStopForegroundSignature = new Class[] {boolean.class};
    
    private NotificationManager mNM;
    /**
     * Argument arrays reused across reflective calls rather than allocated per call.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];

    /**
     * Non-null while the send loop runs; setup() starts a new thread only when this is null, and
     * run() clears it on both of its exit paths.
     */
    Thread networkThread;

    public RemoteClient() {
    }

    public void back(String message) {
        JSONObject o = new JSONObject();
        try {
            // With a null argument the destination from the last requestGameList or setGame is
            // used; the same value goes out as both destination and data.
            if (message == null) {
                message = game;
            }
            o.put(MessageData.MSG_DST, message);
            o.put(MessageData.MSG_TYPE, MessageData.COMMAND_BACK);
            o.put(MessageData.MSG_CLIENT_ID, clientId);
            o.put(MessageData.MSG_DATA, message);

            workQueue.put(o);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void disconnect() {
        done = true;
        // The empty object only wakes run() from its poll; because done is set first, the loop
        // breaks instead of sending a ping.
        JSONObject o = new JSONObject();
		try {
			workQueue.put(o);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

    public RemoteGameInterface getHandler() {
        return mHandler;
    }

    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, mStartForegroundArgs);
        } catch (InvocationTargetException e) {
            // Should not happen.
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            // Should not happen.
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }

    /**
     * Reads remoteClientHandler, which the RemoteClientHandler constructor sets, so this is valid
     * only after that handler exists; true once any play message has been received.
     */
    boolean isGameInProgess() {
        if (remoteClientHandler.lastPlay != null) {
            return true;
        }
        return false;
    }

    public void joinGame(String message, String lastGameId, String onlineName) {
        JSONObject o = new JSONObject();
        try {
            o.put(MessageData.MSG_DST, message);
            o.put(MessageData.MSG_TYPE, MessageData.COMMAND_JOIN);
            o.put(MessageData.MSG_DATA, lastGameId);
            o.put(MessageData.MSG_CLIENT_ID, clientId);
            o.put("online_name", onlineName);

            workQueue.put(o);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the other requests, this one carries no client id.
     */
    public void leaveGame(String message, String lastGameId) {
        JSONObject o = new JSONObject();
        try {
            o.put(MessageData.MSG_DST, message);
            o.put(MessageData.MSG_TYPE, MessageData.COMMAND_LEAVE);
            o.put(MessageData.MSG_DATA, lastGameId);

            workQueue.put(o);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void login(String message, String service, String onlineName) {
        // Stored before sending so that later requests carry this id until the server names
        // another.
        clientId = message;
        JSONObject o = new JSONObject();
        try {
            o.put(MessageData.MSG_DST, "/login");
            o.put(MessageData.MSG_TYPE, MessageData.COMMAND_LOGIN);
            o.put("auth", authToken);
            o.put(MessageData.MSG_CLIENT_ID, message);
            o.put("online_name", onlineName);
            try {
                // App name and version are added when the package lookup works; if it fails the
                // login is still queued without them.
                final PackageManager packageManager = getPackageManager();
                final PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                

                final String appName = packageInfo.applicationInfo.packageName;
                o.put("app_name", appName);
                o.put("app_version", packageInfo.versionCode);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // run() overwrites this key with the service field from setup() before writing, so the
            // value passed here is replaced.
            o.put("service", service);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            workQueue.put(o);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the routing keys to the caller's own gameState and queues that same object; it is
     * serialized later on the network thread, so changes the caller makes after this call can
     * still be sent.
     */
    public void makePlay(final String message, JSONObject gameState) {
        try {
            gameState.put(MessageData.MSG_DST, message);
            gameState.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
            gameState.put(MessageData.MSG_CLIENT_ID, clientId);
            workQueue.put(gameState);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }
	
    public static boolean mServiceRunning = false;
	
    @Override
    public void onCreate() {
        super.onCreate();
        // Static flag other components can read to see whether the service is alive; cleared in
        // onDestroy and when run() exits.
        mServiceRunning = true;

        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The newer foreground API is looked up by reflection; if it is absent, setForeground is
        // required, and having neither is a fatal error.
        try {
            mStartForeground = getClass().getMethod("startForeground",	mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            mStopForeground = mStartForeground = null;
        }
        try {
            mSetForeground = getClass().getMethod("setForeground",	mSetForegroundSignature);
        } catch (NoSuchMethodException e) {
            if (mStartForeground == null)
                throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
        }
        if (intentClass != null) {
            Notification notification = new Notification(icon, "Spades! game running", System.currentTimeMillis());

            notification.setLatestEventInfo(this, "Spades!", "Playing online game",	PendingIntent.getActivity(this, 0, new Intent(this, intentClass), 0));
            // The same id is passed to stopForegroundCompat in onDestroy so the notification is
            // removed there.
            this.startForegroundCompat(9999, notification);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mServiceRunning = false;
        stopForegroundCompat(9999);
        // Ends the network thread's loop; the socket is closed on that thread, not here.
        disconnect();
    }

    		
    public void requestGameList(String message) {
        JSONObject o = new JSONObject();
        try {
            // Remembered so that back(null) can later return to this destination.
            game = message;
            o.put(MessageData.MSG_DST, message);
            o.put(MessageData.MSG_TYPE, MessageData.COMMAND_LISTGAMES);
            o.put(MessageData.MSG_CLIENT_ID, clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            workQueue.put(o);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
		
	
    @Override
    public void run() {
        AppLog.log("RemoteClient starting");
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

        // Without an active connected network the service reports error code 1, clears its thread
        // and running state so setup() can start again, and stops itself.
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo info = null;
        if (cm != null) {
            info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                isConnected = true;
            }
        }

        if (isConnected == false) {
            // getHandler() is called here without a null check, so setup() must have supplied an
            // interface before the thread starts.
            getHandler().onError(1, "");
            networkThread = null;
            mServiceRunning = false;
            stopSelf();
            return;
        }

        // Netty NIO client with two cached thread pools; releaseExternalResources at the end shuts
        // them down.
        final ClientBootstrap bootstrap = new ClientBootstrap(
                new NioClientSocketChannelFactory(
                        Executors.newCachedThreadPool(),
                        Executors.newCachedThreadPool()));


        bootstrap.setPipelineFactory(new RemoteClientPipelineFactory(this));

        getHandler().status(1, "");
        // Host and port come from the spades.serverHost and spades.serverPort system properties
        // when set, otherwise from the defaults; awaitUninterruptibly blocks this thread until the
        // attempt finishes.
        ChannelFuture f = bootstrap.connect(new InetSocketAddress(System.getProperty("spades.serverHost", "live.cardserver.example"), Integer.getInteger("spades.serverPort", 8080)));

        Channel ch = f.awaitUninterruptibly().getChannel();
        // If the connection failed, the loop is skipped and only the cleanup below runs.
        if (f.isSuccess() == true) {
            while(true) {
                JSONObject o;
				
                try {
                    // Waits up to 29 seconds for a message; done is tested after every wake-up, so
                    // an empty object queued after setting done ends the loop before anything is
                    // written.
                    o = workQueue.poll(29, TimeUnit.SECONDS);
                    if (done) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }

                // Nothing to send within the timeout: keep the connection alive
                if (o == null || o.has(MessageData.MSG_TYPE) == false) {
                    // An object without a type gets the same treatment as a timeout: only the ping
                    // string is written.
                    Log.e("ping", "ping");
                    ch.write("ping");
                    continue;
                }
                try {
                    String type = o.getString(MessageData.MSG_TYPE);
                    // Status codes 2 and 3 are reported as login and game-list requests go out;
                    // other types report no status.
                    if (getHandler() != null) {
                        if (type.equals(MessageData.COMMAND_LOGIN)) {
                            getHandler().status(2, "");
                        } else if (type.equals(MessageData.COMMAND_LISTGAMES)) {
                            getHandler().status(3, "");
                        }
                    }
                    // Every outgoing message gets the service set in setup(), replacing any value
                    // already present.
                    o.put(MessageData.SERVICE, service);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				
                ch.write(o.toString());//we are really writing the string;
				
            }
            // Waits for the close to finish before the thread pools are released below.
            ch.close().awaitUninterruptibly();
        }
        bootstrap.releaseExternalResources();
        // Clearing the thread reference lets a later setup() start a fresh connection.
        networkThread = null;
        mServiceRunning = false;
        stopSelf();
        AppLog.log("RemoteClient ending");
    }

    public void sendChat(String message) {
        JSONObject o = new JSONObject();
        try {
            // Sent to gameId, which the caller must set beforehand.
            o.put(MessageData.MSG_DST, gameId);
            o.put(MessageData.MSG_TYPE, MessageData.COMMAND_CHAT);
            o.put(MessageData.MSG_CLIENT_ID, clientId);
            o.put(MessageData.MSG_DATA, message);
            workQueue.put(o);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setHandler(RemoteGameInterface gameInterface) {
        mHandler = gameInterface;
    }

    /**
     * Handler, token and service are replaced on every call, but a thread is started only when
     * none is running, so a second call while connected just swaps the callbacks and the values
     * later messages use. done is reset here because a finished session leaves it true.
     */
    public void setup(RemoteGameInterface gameInterface, String service, String authToken) {
        setHandler(gameInterface);
        this.authToken = authToken;
        this.service = service;
        if (networkThread == null) {
            done = false;
            getHandler().status(1, "");
            startRunning();
        }
	}

    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            // The shared args array is filled in place before the reflective call.
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // Fall back on the old API.
        setForeground(true);
        // Posts the notification under the same id that stopForegroundCompat later cancels.
        mNM.notify(id, notification);
    }

    public void startRunning() {
        // Starts a thread unconditionally; setup() is the caller that guards against a second one.
        networkThread = new Thread(this);
        networkThread.start();
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            // TRUE asks the platform to remove the foreground notification as well.
            mStopForegroundArgs[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
            } catch (InvocationTargetException e) {
                // Should not happen.
                Log.w("ApiDemos", "Unable to invoke stopForeground", e);
            } catch (IllegalAccessException e) {
                // Should not happen.
                Log.w("ApiDemos", "Unable to invoke stopForeground", e);
            }
            return;
        }

        // Fall back on the old API, cancelling before changing the
        // foreground state.
        mNM.cancel(id);
        setForeground(false);
    }
        
}
