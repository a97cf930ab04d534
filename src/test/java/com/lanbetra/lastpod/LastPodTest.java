/*
 * Checks LastPod.service on parameter tables built by rss. It should return the first item's
 * enclosure URL, and null for a feed without enclosures or for an empty address. Given a proxy
 * host and port, it should fetch through them.
 */
package com.lanbetra.lastpod;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LastPodTest
	{
	/**
	 * Three items in document order; E2 comes first, and its enclosure is the one expected back,
	 * here and in UtilTest.
	 */
	static final String FEED="<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Cast</title>"
		+"<item><title>E2</title><enclosure url=\"http://a/2.mp3\" type=\"audio/mpeg\"/></item>"
		+"<item><title>E1</title><enclosure url=\"http://a/1.mp3\" type=\"audio/mpeg\"/></item>"
		+"<item><title>E0</title><enclosure url=\"http://a/0.mp3\" type=\"audio/mpeg\"/></item></channel></rss>";
	FeedHost host;

	@Before
	public void start() throws Exception
		{
		host=new FeedHost();
		host.put("/feed.xml",FEED);
		host.put("/plain.xml","<rss><channel><item><title>E</title></item></channel></rss>");
		}

	@After
	public void stop()
		{
		host.stop();
		}

	static Hashtable<String,String> rss(String url)
		{
		Hashtable<String,String> p=new Hashtable<String,String>();
		p.put(LastPodInterface.RSSURL,url);
		return(p);
		}

	@Test
	public void serviceGivesFirstEnclosure()
		{
		assertEquals("http://a/2.mp3",LastPod.service(rss(host.url("/feed.xml")),null));
		assertNull(LastPod.service(rss(host.url("/plain.xml")),null));
		assertNull(LastPod.service(rss(""),null));
		}

	@Test
	public void serviceThroughProxy()
		{
		Hashtable<String,String> p=rss("http://podcast.invalid/feed.xml");
		p.put(LastPodInterface.PROXYHOST,"127.0.0.1");
		p.put(LastPodInterface.PROXYPORT,""+host.server.getAddress().getPort());
		try
			{
			assertEquals("http://a/2.mp3",LastPod.service(p,null));
			// The FeedHost plays the proxy, so the request reaches it carrying the Host header of
			// the unreachable feed address.
			assertEquals("podcast.invalid",host.lastHeaders.getFirst("Host"));
			}
		finally
			{
			// Clears the proxy system properties so they don't carry over into other tests in the
			// same JVM.
			System.clearProperty("proxyHost");
			System.clearProperty("proxyPort");
			}
		}
	}
