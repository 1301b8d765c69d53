package standin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the game server stand-in until it is stopped. The game classes log through android.util,
 * so the server runs under Robolectric, as the app does.
 * Arguments: [port [minVersion [startDelayMs [gameLength]]]], by default 8080 0 10000 500.
 */
public class RunGameServer {
	public static void main(String[] args) {
		System.setProperty("gameserver.args", String.join(" ", args));
		JUnitCore.runClasses(Host.class);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void serve() throws InterruptedException {
			String[] given = System.getProperty("gameserver.args").trim().split(" +");
			String[] a = {"8080", "0", "10000", "500"};
			for (int i = 0; i < a.length && i < given.length; i++)
				if (!given[i].isEmpty())
					a[i] = given[i];
			GameServer server = new GameServer(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Long.parseLong(a[2]), Integer.parseInt(a[3]));
			System.out.println("game server stand-in on 127.0.0.1:" + server.port());
			Thread.currentThread().join();
		}
	}
}
