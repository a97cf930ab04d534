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

	private void handle(HttpExchange x) throws IOException
		{
		lastHeaders=x.getRequestHeaders();
		byte[] reply=files.get(x.getRequestURI().getPath());
		if ("POST".equals(x.getRequestMethod()))
			{
			ByteArrayOutputStream b=new ByteArrayOutputStream();
			InputStream in=x.getRequestBody();
			int read;
			while((read=in.read())>=0) b.write(read);
			reply=b.toByteArray();
			x.getResponseHeaders().set("Content-Type","text/plain");
			}
		else
			{
			x.getResponseHeaders().set("Content-Type",x.getRequestURI().getPath().endsWith(".xml")? "text/xml":"audio/mpeg");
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
