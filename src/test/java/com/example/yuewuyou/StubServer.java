package com.example.yuewuyou;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/** Starts the stand-in backend (stubs/server) when port 80 does not answer, and reads the codes it "sends" by SMS. */
public final class StubServer {
	private static Process process;

	private StubServer() {
	}

	public static synchronized void ensureUp() {
		if (answers()) {
			return;
		}
		String out = System.getProperty("stub.server.out");
		try {
			process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
					System.getProperty("stub.server.classes"), "stubserver.Server", System.getProperty("stub.server.dir"), out)
					.redirectErrorStream(true).redirectOutput(new File(out, "stub-server.log")).start();
		} catch (Exception e) {
			throw new AssertionError("cannot start the stand-in server", e);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		long end = System.currentTimeMillis() + 20000;
		while (!answers()) {
			if (!process.isAlive() || System.currentTimeMillis() > end) {
				throw new AssertionError("the stand-in server did not start; see " + out + "/stub-server.log");
			}
			sleep();
		}
	}

	/** The first verify code the server sent to this phone (waits up to 10 s for it). */
	public static String code(String phone) {
		return code(phone, 1);
	}

	/** The nth verify code the server sent to this phone (waits up to 10 s for it). */
	public static String code(String phone, int nth) {
		Path outbox = Paths.get(System.getProperty("stub.server.out"), "sms-outbox.txt");
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				List<String> lines = Files.exists(outbox) ? Files.readAllLines(outbox, StandardCharsets.UTF_8) : List.of();
				int seen = 0;
				for (String line : lines) {
					if (line.startsWith(phone + " ") && ++seen == nth) {
						return line.substring(phone.length() + 1).trim();
					}
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no code sent to " + phone);
			}
			sleep();
		}
	}

	/** The scheme ("http" or "https") of the last call the server logged to this host and path, or "" if none. */
	public static String scheme(String hostPath) {
		List<String> lines = log();
		for (int i = lines.size() - 1; i >= 0; i--) {
			int at = lines.get(i).indexOf("://" + hostPath + " ");
			if (at > 0) {
				return lines.get(i).substring(lines.get(i).lastIndexOf(' ', at) + 1, at);
			}
		}
		return "";
	}

	/** How many calls the server has logged to this scheme, host and path. */
	public static long calls(String url) {
		return log().stream().filter(l -> l.contains(url + " ")).count();
	}

	/** The server's log, a line a call. */
	private static List<String> log() {
		try {
			return Files.readAllLines(Paths.get(System.getProperty("stub.server.out"), "stub-server.log"), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static boolean answers() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 300);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
