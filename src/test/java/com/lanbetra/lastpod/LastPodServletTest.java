/*
 * Deploys the web app from src/main/webapp in an embedded Jetty on a free loopback port. It checks
 * that /lastpod with a feed's rssUrl streams the first item's episode, and that a missing rssUrl
 * gives 404.
 */
package com.lanbetra.lastpod;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

public class LastPodServletTest
	{
	@Test
	public void streamsNewestEpisode() throws Exception
		{
		FeedHost host=new FeedHost();
		Server server=new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(),0));
		try
			{
			host.put("/feed.xml","<rss><channel><item><enclosure url=\""+host.url("/ep2.mp3")+"\"/></item>"
				+"<item><enclosure url=\""+host.url("/ep1.mp3")+"\"/></item></channel></rss>");
			host.put("/ep2.mp3","second episode bytes");
			host.put("/ep1.mp3","first episode");
			server.setHandler(new WebAppContext("src/main/webapp","/"));
			server.start();
			String app="http://127.0.0.1:"+((ServerConnector)server.getConnectors()[0]).getLocalPort()+"/lastpod?rssUrl=";

			// The feed address is URL-encoded because it contains ":" and "/" and travels as a
			// query parameter value.
			HttpURLConnection c=(HttpURLConnection)new URL(app+URLEncoder.encode(host.url("/feed.xml"),"UTF-8")).openConnection();
			assertEquals("second episode bytes",new String(FeedHost.readAll(c.getInputStream())));
			// "second episode bytes" is 20 bytes, so the reply must carry a matching
			// Content-Length.
			assertEquals(20,c.getContentLength());

			assertEquals(404,((HttpURLConnection)new URL(app).openConnection()).getResponseCode());
			}
		finally
			{
			server.stop();
			host.stop();
			}
		}
	}
