// Stand-in for the update server the app downloads its data updates from. JDK only. It listens on
// a loopback port and answers every request with the bytes of the update database file it was
// given, with their length, from the offset a "Range: bytes=N-" header asks for. The app's update
// URL names a host; the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=PORT send that
// host's requests here.
//
//     java stubs/updateserver/UpdateServer.java PORT UPDATE_DATABASE_FILE
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private final HttpServer mServer;
	private final Path mUpdateDatabase;
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

	public UpdateServer(int port, Path updateDatabase) throws IOException {
		mUpdateDatabase = updateDatabase;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::answer);
		mServer.start();
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/**
	 * The URLs asked for so far, in order.
	 */
	public List<String> requests() {
		return new ArrayList<String>(mRequests);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		mRequests.add(exchange.getRequestURI().toString());
		byte[] data = Files.readAllBytes(mUpdateDatabase);
		int from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher matcher = range == null ? null : RANGE.matcher(range);
		if (matcher != null && matcher.matches()) {
			from = Math.min(Integer.parseInt(matcher.group(1)), data.length);
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		int length = data.length - from;
		exchange.sendResponseHeaders(range == null ? 200 : 206, length == 0 ? -1 : length);
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(data, from, length);
		}
	}

	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Serving " + args[1] + " on 127.0.0.1:" + server.port());
	}
}
