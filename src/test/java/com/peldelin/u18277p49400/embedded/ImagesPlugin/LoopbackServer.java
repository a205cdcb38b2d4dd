package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Serves the files that a test puts in it on 127.0.0.1, and counts the requests. */
class LoopbackServer {

	final HashMap<String, byte[]> files = new HashMap<String, byte[]>();
	final AtomicInteger requests = new AtomicInteger();
	private final HttpServer server;

	LoopbackServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// ImagesAdapter names a picture by the millisecond it arrives: answer no faster than a real server
			try { Thread.sleep(2); } catch(InterruptedException e) {}
			byte[] body = files.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if(body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	void stop()
	{
		server.stop(0);
	}
}
