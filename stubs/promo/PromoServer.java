/*
 * Stand-in for the promo server that MainActivity downloads the promoted app's icon and package
 * name from: a plain HTTP server on this machine, on a free port, that answers GET /<name> with the
 * file of that name in the folder it is given (promo_app_icon.png and promo_app_def.txt, kept
 * beside this file) and 404 for any other path. The game is pointed at it by the system property
 * promo.url, set to url() before MainActivity is loaded.
 */
package promo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class PromoServer {
	private final HttpServer mServer;

	public PromoServer(final File pFolder) throws IOException {
		this.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		this.mServer.createContext("/", pExchange -> {
			final String path = pExchange.getRequestURI().getPath();
			final File file = new File(pFolder, path.substring(1));
			if (path.lastIndexOf('/') == 0 && file.isFile()) {
				final byte[] body = Files.readAllBytes(file.toPath());
				pExchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = pExchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				pExchange.sendResponseHeaders(404, -1);
				pExchange.close();
			}
		});
		this.mServer.start();
	}

	/** The base address of the served files, for promo.url. */
	public String url() {
		return "http://" + this.mServer.getAddress().getHostString() + ":" + this.mServer.getAddress().getPort() + "/";
	}
}
