/*
 * Runs an in-process HTTP server on the loopback address, on a port the system chooses, for the
 * tests to fetch feeds and episodes from and to post to. Tests fill the files table with put
 * before making requests, build addresses with url, and call stop when done. handle records each
 * request's headers in lastHeaders so a test can check what was sent.
 */
package com.lanbetra.lastpod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.Headers;

/**
 * The tests' feed and episode host on a free loopback port: GET serves the files put in it
 * (.xml as text/xml, others as audio/mpeg), POST answers with the body it received.
 */
class FeedHost
	{
	Hashtable<String,byte[]> files=new Hashtable<String,byte[]>();
	Headers lastHeaders;
	HttpServer server;

	FeedHost() throws IOException
		{
		// Port 0 lets the system pick a free port; url reads the real one back from the bound
		// address.
		server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),0),0);
		server.createContext("/",this::handle);
		server.start();
		}

	String url(String path)
		{
		return("http://127.0.0.1:"+server.getAddress().getPort()+path);
		}

	void put(String path,String content)
		{
		files.put(path,content.getBytes());
		}

	void stop()
		{
		server.stop(0);
		}

	static byte[] readAll(InputStream in) throws IOException
		{
		ByteArrayOutputStream b=new ByteArrayOutputStream();
		int read;
		while((read=in.read())>=0) b.write(read);
		return(b.toByteArray());
		}

	private void handle(HttpExchange x) throws IOException
		{
		String path=x.getRequestURI().getPath();
		byte[] reply=null;
		lastHeaders=x.getRequestHeaders();
		if ("POST".equals(x.getRequestMethod()))
			{
			reply=readAll(x.getRequestBody());
			x.getResponseHeaders().set("Content-Type","text/plain");
			}
		else
			{
			// The lookup uses the path without its query, so "/ep.mp3?x=1" still finds the file
			// put as "/ep.mp3".
			reply=files.get(path);
			x.getResponseHeaders().set("Content-Type",path.endsWith(".xml")? "text/xml":"audio/mpeg");
			}
		if (reply==null)
			{
			x.sendResponseHeaders(404,-1);
			}
		else
			{
			x.sendResponseHeaders(200,reply.length);
			OutputStream out=x.getResponseBody();
			out.write(reply);
			out.close();
			}
		x.close();
		}
	}
