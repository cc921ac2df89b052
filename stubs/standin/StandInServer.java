/*
 * Stand-in for the servers Navier HUD talks to and that can't be reached here: the sync server
 * (sync-server.example, sync-service.example, layoutsync.example) and Google's web services.
 * One small HTTP server on 127.0.0.1; the app reaches it through the setting
 * idv.xunqun.navier.http.ServerSetting ("navier.server"). Each service is a handler of its own.
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	private final HttpServer _server;

	private StandInServer(int port) throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// sync server
		_server.createContext("/syncplace", new SyncServer("myplaces"));
		_server.createContext("/synclayout", new SyncServer("mylayouts"));
		// Google's web services
		_server.createContext("/maps/api/geocode/json", new GeocodingHandler());
		_server.createContext("/maps/api/directions/json", new DirectionsHandler());
		_server.createContext("/ajax/services/search/local", new LocalSearchHandler());
		_server.start();
	}

	/** Starts the stand-ins on 127.0.0.1 (port 0: any free port). */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	/** Starts the stand-ins on a free port and points the app's server setting at them. */
	public static StandInServer startForApp() throws IOException {
		StandInServer s = start(0);
		System.setProperty(idv.xunqun.navier.http.ServerSetting.PROPERTY, s.url());
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in servers at " + s.url());
	}
}
