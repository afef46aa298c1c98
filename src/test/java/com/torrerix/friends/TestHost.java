package com.torrerix.friends;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The tests' host: starts the stand-in game server (stubs/server.js) and points the game.server
 * setting at it, reads what the game stand-in printed, and waits for what comes from
 * other threads.
 */
final class TestHost {
	private static Process server;
	private static int port;

	private TestHost() {
	}

	static synchronized void startServer() throws Exception {
		if (server != null && server.isAlive()) {
			return;
		}
		if (port == 0) {
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
			System.setProperty("game.server", "http://127.0.0.1:" + port);
			Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		}
		server = new ProcessBuilder("node", "stubs/server.js", String.valueOf(port)).inheritIO().start();
		for (int tries = 0; ; tries++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				if (tries == 200) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	static synchronized void stopServer() throws InterruptedException {
		server.destroy();
		server.waitFor();
	}

	/** The lines the game stand-in has printed so far. */
	static List<String> gameLog() {
		Path log = Paths.get(System.getenv("GAME_STUB_LOG"));
		try {
			return Files.exists(log) ? Files.readAllLines(log) : List.of();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Polls the condition until it holds; fails after ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}
}
