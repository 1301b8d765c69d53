package standin;

import com.allatra.android.net.MessageData;
import com.allatra.android.net.RemoteClientPipelineFactory;
import com.allatra.common.game.Connection;
import com.allatra.gameengine.ConnectionListener;
import com.allatra.gameengine.LocalGame;
import com.allatra.spades.SpadesGameController;
import com.allatra.spades.SpadesGameModel;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server, on loopback: the framing of RemoteClientPipelineFactory and the
 * keys of MessageData. It lists tables, seats the players who join one, and starts the table when
 * it is full or its first player has waited startDelay ms, bots taking the empty seats. The
 * project's own SpadesGameController runs each game in a LocalGame; a human seat's board states
 * go to that player's connection.
 */
public class GameServer {
	final int minVersion;
	final long startDelay;
	final int gameLength;
	final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	final Map<String, Channel> clients = new HashMap<String, Channel>();
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	final ChannelGroup channels = new DefaultChannelGroup();
	final ServerBootstrap bootstrap;
	final Channel serverChannel;
	int nextTable = 1;

	class Table {
		final String id = Integer.toString(nextTable++);
		final String name = "Table " + id;
		final List<String> players = new ArrayList<String>();
		final List<String> names = new ArrayList<String>();
		ScheduledFuture<?> start;
		SpadesGameController controller;
		LocalGame game;

		boolean running() {
			return game != null && controller.gameModel.state != SpadesGameModel.GAME_OVER;
		}
	}

	/** A human seat: each board state goes to the player's connection, when there is one. */
	class Seat implements ConnectionListener {
		final Table table;
		final String clientId;

		Seat(Table table, String clientId) {
			this.table = table;
			this.clientId = clientId;
		}

		public void onData(JSONObject message) {
			try {
				JSONObject play = new JSONObject(message.toString());
				play.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
				play.put(MessageData.MSG_DST, clientId);
				play.put(MessageData.MSG_SRC, table.id);
				send(clientId, play);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param minVersion the lowest app_version that may play; older apps are told to upgrade
	 * @param startDelay ms a table waits for more players after its first one joined
	 * @param gameLength the game's end: points, or hands below 25
	 */
	public GameServer(int port, int minVersion, long startDelay, int gameLength) {
		this.minVersion = minVersion;
		this.startDelay = startDelay;
		this.gameLength = gameLength;
		openTable();
		bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(() -> {
			ChannelPipeline pipeline = RemoteClientPipelineFactory.framing();
			pipeline.addLast("handler", new Handler());
			return pipeline;
		});
		serverChannel = bootstrap.bind(new InetSocketAddress("127.0.0.1", port));
	}

	public int port() {
		return ((InetSocketAddress) serverChannel.getLocalAddress()).getPort();
	}

	public void stop() {
		timer.shutdownNow();
		synchronized (this) {
			for (Table table : tables.values())
				if (table.game != null)
					table.game.shutdown();
		}
		channels.add(serverChannel);
		channels.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}

	Table openTable() {
		Table table = new Table();
		tables.put(table.id, table);
		return table;
	}

	synchronized void send(String clientId, JSONObject message) {
		Channel channel = clients.get(clientId);
		if (channel != null && channel.isConnected())
			channel.write(message.toString());
	}

	static JSONObject message(String type) throws JSONException {
		return new JSONObject().put(MessageData.MSG_TYPE, type);
	}

	class Handler extends SimpleChannelUpstreamHandler {
		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
			JSONObject msg;
			try {
				msg = new JSONObject((String) e.getMessage());
			} catch (JSONException notJson) {
				return; // "ping"
			}
			try {
				receive(e.getChannel(), msg);
			} catch (JSONException bad) {
				bad.printStackTrace();
			}
		}

		@Override
		public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
			channels.add(e.getChannel());
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
			synchronized (GameServer.this) {
				clients.values().remove(e.getChannel());
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			e.getChannel().close();
		}
	}

	synchronized void receive(Channel channel, JSONObject msg) throws JSONException {
		String type = msg.getString(MessageData.MSG_TYPE);
		// Some messages (leave) carry no client id: the connection's login tells whose they are.
		String clientId = msg.has(MessageData.MSG_CLIENT_ID) ? msg.getString(MessageData.MSG_CLIENT_ID) : (String) channel.getAttachment();
		if (type.equals(MessageData.COMMAND_LOGIN)) {
			if (msg.optInt("app_version") < minVersion) {
				channel.write(message(MessageData.COMMAND_UPGRADE).toString());
				return;
			}
			clients.put(clientId, channel);
			channel.setAttachment(clientId);
			JSONObject reply = message(MessageData.COMMAND_LOGIN).put(MessageData.MSG_DST, clientId);
			for (Table table : tables.values())
				if (table.running() && table.players.contains(clientId))
					reply.put("game_id", table.id);
			send(clientId, reply);
		} else if (type.equals(MessageData.COMMAND_LISTGAMES)) {
			JSONArray list = new JSONArray();
			for (Table table : tables.values()) {
				if (table.game == null)
					list.put(new JSONObject().put("name", table.name).put("gameId", table.id)
							.put("summary", table.players.size() + " of 4 waiting"));
			}
			send(clientId, message(MessageData.COMMAND_LISTGAMES).put("gameList", list));
		} else if (type.equals(MessageData.COMMAND_JOIN)) {
			Table table = tables.get(msg.getString(MessageData.MSG_DATA));
			if (table == null || table.game != null || table.players.contains(clientId))
				return;
			table.players.add(clientId);
			table.names.add(msg.optString("online_name", "Anon"));
			tellWaiting(table);
			if (table.players.size() == 4) {
				startTable(table);
			} else if (table.players.size() == 1) {
				table.start = timer.schedule(() -> {
					synchronized (GameServer.this) {
						if (table.game == null && !table.players.isEmpty())
							startTable(table);
					}
				}, startDelay, TimeUnit.MILLISECONDS);
			}
		} else if (type.equals(MessageData.COMMAND_LEAVE)) {
			Table table = tables.get(msg.optString(MessageData.MSG_DATA));
			if (table != null && table.game == null) {
				int seat = table.players.indexOf(clientId);
				if (seat >= 0) {
					table.players.remove(seat);
					table.names.remove(seat);
				}
				if (table.players.isEmpty() && table.start != null)
					table.start.cancel(false);
				tellWaiting(table);
			}
			send(clientId, message(MessageData.COMMAND_LEAVE));
		} else if (type.equals(MessageData.COMMAND_PLAY) || type.equals(MessageData.COMMAND_BACK)) {
			Table table = tables.get(msg.optString(MessageData.MSG_DST));
			if (table != null && table.game != null && table.players.contains(clientId)) {
				msg.put("id", clientId);
				table.game.receiveMessage(null, msg);
			}
		} else if (type.equals(MessageData.COMMAND_CHAT)) {
			Table table = tables.get(msg.optString(MessageData.MSG_DST));
			if (table != null) {
				for (String other : table.players)
					if (!other.equals(clientId))
						send(other, message(MessageData.COMMAND_CHAT).put(MessageData.MSG_SRC, clientId)
								.put(MessageData.MSG_DATA, msg.getString(MessageData.MSG_DATA)));
			}
		}
	}

	void tellWaiting(Table table) throws JSONException {
		JSONObject info = new JSONObject().put("gameName", table.name).put("numPlayers", 4)
				.put("players", new JSONArray(table.names));
		for (String player : table.players)
			send(player, message(MessageData.COMMAND_JOIN).put("GameInfo", info));
	}

	/** Seats the players, bots in the empty seats, and deals. */
	void startTable(Table table) {
		if (table.start != null)
			table.start.cancel(false);
		table.controller = new SpadesGameController();
		table.controller.gameModel = table.controller.createModel();
		table.controller.gameModel.gameOverScore = gameLength;
		table.game = new LocalGame(4, table.controller, null);
		// A server's game has turn timeouts: a player who lets one pass is marked away.
		table.controller.timeoutDuration = 30;
		for (int i = 0; i < table.players.size(); i++) {
			Connection seat = table.game.localConnections.get(i);
			seat.mId = table.players.get(i);
			seat.mStrategy.mId = seat.mId;
			seat.autoPlay = false;
			seat.mListener = new Seat(table, seat.mId);
		}
		table.game.start();
		openTable();
	}
}
