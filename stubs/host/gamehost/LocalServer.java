// Host helper for scripts and tests: serves a folder over HTTP on 127.0.0.1, and keeps every other
// host off the network (requests for them are sent to this server as a proxy, which refuses them).
package gamehost;

import com.hg.framework.MoreGamesCacheUpdater;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

public class LocalServer
{
	/** Each request as "GET /path 200", in order. */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();

	/** Serves folder at the answered base URL (port 0: any free port). */
	public static String serve(final String folder, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				URI uri = exchange.getRequestURI();
				File file = new File(folder, uri.getPath());
				byte[] body = uri.getHost() == null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
				int status = uri.getHost() != null ? 403 : body == null ? 404 : 200;
				requests.add(exchange.getRequestMethod() + " " + uri + " " + status);
				System.out.println("server " + exchange.getRequestMethod() + " " + uri + " " + status);
				exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
				if (body != null)
				{
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
		ProxySelector.setDefault(new ProxySelector()
		{
			@Override
			public List<Proxy> select(URI uri)
			{
				return Collections.singletonList("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()) ? Proxy.NO_PROXY : proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e)
			{
			}
		});
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Runs the more-games cache update from url into the app's cache folder, as the backend does. */
	public static void updateMoreGamesCache(String url)
	{
		new MoreGamesCacheUpdater("script", true, url, new File(RuntimeEnvironment.getApplication().getCacheDir(), "moregames")).run();
	}
}
