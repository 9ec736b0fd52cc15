/*
 * STAND-IN for a plate-reading machine (a device that can't be had here). It is not the machine's
 * software: it answers the two calls the server makes to a machine, on 127.0.0.1 only.
 *   GET /ztl-service/describe.srv?user=U&pwd=P  ->  <ztl-service><machine serial=".." plateslic=".."/></ztl-service>
 *                                                   (403 for a wrong user or password)
 *   GET /plates/<path>                          ->  the file <photo folder>/<path>, 404 if missing
 * Start (JDK 11 or newer):
 *   java stubs/machine/ZtlMachineStub.java PORT SERIAL CAMERAS USER PASSWORD PHOTO_FOLDER
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ZtlMachineStub {

	public static void main(String[] args) throws IOException {
		if (args.length != 6) {
			System.err.println("uso: ZtlMachineStub PORT SERIAL CAMERAS USER PASSWORD PHOTO_FOLDER");
			System.exit(2);
		}
		final int port = Integer.parseInt(args[0]);
		final long serial = Long.parseLong(args[1]);
		final int cameras = Integer.parseInt(args[2]);
		final String user = args[3];
		final String password = args[4];
		final Path photos = Paths.get(args[5]).toAbsolutePath().normalize();

		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ztl-service/describe.srv", ex -> {
			final Map<String, String> q = query(ex);
			if (user.equals(q.get("user")) && password.equals(q.get("pwd"))) {
				send(ex, 200, "text/xml", ("<?xml version=\"1.0\"?><ztl-service><machine serial=\"" + serial
						+ "\" plateslic=\"" + cameras + "\"/></ztl-service>").getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 403, "text/plain", "utente o password errati".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/plates/", ex -> {
			final Path file = photos.resolve(ex.getRequestURI().getPath().substring("/plates/".length())).normalize();
			if (file.startsWith(photos) && Files.isRegularFile(file)) {
				send(ex, 200, "image/jpeg", Files.readAllBytes(file));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		});
		server.start();
		System.out.println("Macchina " + serial + " (" + cameras + " telecamere) su http://127.0.0.1:" + port + "/");
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		final Map<String, String> ret = new HashMap<>();
		final String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				final int i = pair.indexOf('=');
				if (i > 0) {
					ret.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return ret;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
