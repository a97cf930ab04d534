/*
 * Exercises GetPost.doAction against a FeedHost. GET should return text bodies and "non-text data"
 * for anything else, and an unreachable scheme should give a "Could not connect to" message. A
 * local path makes GET save the download there. POST should send either encoded parameters or a
 * raw body with extra request properties.
 */
package com.lanbetra.lastpod;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetPostTest
	{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();
	FeedHost host;

	@Before
	public void start() throws Exception
		{
		host=new FeedHost();
		host.put("/feed.xml","<rss/>");
		host.put("/ep.mp3","episode bytes");
		}

	@After
	public void stop()
		{
		host.stop();
		}

	@Test
	public void get() throws Exception
		{
		GetPost g=new GetPost(null,null);
		assertEquals("<rss/>",g.doAction("GET",host.url("/feed.xml"),null,null,null,5000));
		// The method name is accepted in lower case; the audio/mpeg reply yields "non-text data"
		// rather than its bytes.
		assertEquals("non-text data",g.doAction("get",host.url("/ep.mp3"),null,null,null,5000));
		assertEquals("Could not connect to file:///etc/hostname",g.doAction("GET","file:///etc/hostname",null,null,null,5000));

		g.setLocalPath(tmp.getRoot().getPath());
		// The saved file is named after the last path segment without the query string, here
		// "ep.mp3".
		assertEquals("non-text data",g.doAction("GET",host.url("/ep.mp3?x=1"),null,null,null,5000));
		assertEquals("episode bytes",new String(Files.readAllBytes(new File(tmp.getRoot(),"ep.mp3").toPath())));
		}

	@Test
	public void post()
		{
		GetPost g=new GetPost(null,null);
		Hashtable<String,String> params=new Hashtable<String,String>();
		params.put("a","1 2");
		params.put("b","x&y");
		String reply=g.doAction("POST",host.url("/echo"),params,null,"unused",5000);
		// Hashtable order is unspecified, so either order of the pairs passes; the space becomes
		// "+" and "&" becomes "%26".
		assertTrue(reply,reply.equals("a=1+2&b=x%26y") || reply.equals("b=x%26y&a=1+2"));

		Hashtable<String,String> props=new Hashtable<String,String>();
		props.put("X-Test","yes");
		assertEquals("<body/>",g.doAction("POST",host.url("/echo"),null,props,"<body/>",5000));
		assertEquals("yes",host.lastHeaders.getFirst("X-Test"));
		assertEquals("text/xml;charset=UTF-8",host.lastHeaders.getFirst("Content-Type"));
		}
	}
