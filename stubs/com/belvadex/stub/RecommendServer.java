package com.belvadex.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the recommendation server behind Fragment_movie.MGTV_API_RECOMMEND (host
 * recommend.example), which cannot be reached. Answers every GET with one JSON file, on 127.0.0.1.
 * Usage: java stubs/com/belvadex/stub/RecommendServer.java FILE.json PORT, then run the app with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT so its plain-HTTP requests come here.
 */
public class RecommendServer {

	public static void main(String[] args) throws IOException {
		start(args[0], Integer.parseInt(args[1]));
		System.out.println("RecommendServer: " + args[0] + " on 127.0.0.1:" + args[1]);
	}

	/** Serves the file on 127.0.0.1:port until the returned server is stopped. */
	public static HttpServer start(String file, int port) throws IOException {
		byte[] body = Files.readAllBytes(Paths.get(file));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getProtocol());
			if ("GET".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(405, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
