// Stand-in for the game's time server: answers every GET with its own clock's time as
// "<Unix seconds>#<yyyy-MM-dd>#<HH:mm:ss>" (UTC). Its clock may run apart from this machine's by
// the offset it is given.
package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeServer {
	private final long offsetSeconds;
	private HttpServer server;

	public TimeServer(long _offsetSeconds) {
		offsetSeconds = _offsetSeconds;
	}

	/** Starts on a free port; returns the timestamp URL. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			long seconds = System.currentTimeMillis() / 1000 + offsetSeconds;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd#HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String body = seconds + "#" + format.format(new Date(seconds * 1000));
			GraphServer.reply(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/android/timestamp.aspx";
	}

	public void stop() {
		server.stop(0);
	}
}
