package com.belvadex.stub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the TV box, a device this project can't have. It answers the app's discovery
 * query with its name and TCP port, from a loopback address of its own (127.x.y.z, picked from
 * its name and port, so several boxes on one machine are told apart), accepts the app's
 * connections and prints every command line it receives.
 *
 * Run: java stubs/com/belvadex/stub/TvBox.java NAME PORT
 */
public final class TvBox implements Closeable {

	private static final int DISCOVERY_PORT = 9550;
	private static final String QUERY = "FUNCONTROL DISCOVER";

	private final String name;
	private final InetAddress address;
	private final ServerSocket server;
	private final DatagramSocket discovery;
	private final Consumer<String> out;
	private final List<Socket> connections = new CopyOnWriteArrayList<>();

	public TvBox(String name, int port, Consumer<String> out) throws IOException {
		this.name = name;
		this.out = out;
		int h = (name + ":" + port).hashCode();
		address = InetAddress.getByAddress(new byte[] {127, (byte) (1 + ((h >>> 16) & 0x7f)),
				(byte) (h >>> 8), (byte) (1 + (h & 0x7f))});
		server = new ServerSocket();
		server.bind(new InetSocketAddress(address, port));
		discovery = new DatagramSocket(null);
		discovery.setReuseAddress(true);
		discovery.bind(new InetSocketAddress(DISCOVERY_PORT));
		start(this::answer);
		start(this::accept);
	}

	private static void start(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	public InetAddress getAddress() {
		return address;
	}

	private void answer() {
		byte[] buffer = new byte[512];
		byte[] reply = ("FUNCONTROL BOX " + server.getLocalPort() + " " + name).getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket from = new DatagramSocket(new InetSocketAddress(address, 0))) {
			while (true) {
				DatagramPacket query = new DatagramPacket(buffer, buffer.length);
				discovery.receive(query);
				if (QUERY.equals(new String(buffer, 0, query.getLength(), StandardCharsets.UTF_8))) {
					from.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket app = server.accept();
				connections.add(app);
				start(() -> print(app));
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void print(Socket app) {
		try (Socket s = app; BufferedReader in = new BufferedReader(
				new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				out.accept(line);
			}
		} catch (IOException e) {
			// the app or close() ended the connection
		}
	}

	/** Stops answering and closes every connection, as a box that is switched off. */
	@Override
	public void close() throws IOException {
		discovery.close();
		server.close();
		for (Socket app : connections) {
			app.close();
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		TvBox box = new TvBox(args[0], Integer.parseInt(args[1]), System.out::println);
		System.out.println("box " + args[0] + " at " + box.getAddress().getHostAddress() + ":" + args[1]
				+ ", discovery on UDP " + DISCOVERY_PORT);
		Thread.currentThread().join();
	}
}
