/*
 * Checks Util's helpers. getUrls lists enclosure URLs in feed order up to a limit, and saveFile
 * downloads into a folder, leaving nothing behind when the body breaks off. deleteFile removes a
 * saved file, and writeFile closes the episode connection when the client's stream fails. The test
 * also covers how the two decoders treat bytes and which strings positiveValue accepts.
 */
package com.lanbetra.lastpod;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest
	{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@Test
	public void getUrlsInOrderUpToMax()
		{
		// With a limit of 2, the third enclosure, 0.mp3, is left out.
		assertArrayEquals(new Object[]{"http://a/2.mp3","http://a/1.mp3"},Util.getUrls(LastPodTest.FEED,2,null));
		}

	@Test
	public void saveThenDeleteFile() throws Exception
		{
		FeedHost host=new FeedHost();
		try
			{
			host.put("/ep.mp3","episode bytes");
			String path=tmp.getRoot().getPath()+File.separator;
			String saved=Util.saveFile(host.url("/ep.mp3"),path,0,null);
			assertEquals("episode bytes",new String(Files.readAllBytes(new File(saved).toPath())));
			assertTrue(Util.deleteFile(saved));
			assertFalse(new File(saved).exists());
			assertNull(Util.saveFile("file:///etc/hostname",path,0,null));

			// the host breaks off mid-body: no partial file stays behind
			host.server.createContext("/cut.mp3",x->
				{
				x.sendResponseHeaders(200,0);
				x.getResponseBody().write("part".getBytes());
				x.getResponseBody().flush();
				throw new IOException("cut");
				});
			assertNull(Util.saveFile(host.url("/cut.mp3"),path,0,null));
			assertEquals(0,tmp.getRoot().list().length);
			}
		finally
			{
			host.stop();
			}
		}

	@Test
	public void writeFileLetsGoOfTheEpisodeWhenTheClientGoesAway() throws Exception
		{
		FeedHost host=new FeedHost();
		try
			{
			CountDownLatch ended=new CountDownLatch(1);
			host.server.createContext("/big.mp3",x->
				{
				try
					{
					// 32 MiB (1<<25 bytes) is too much for the socket buffers, so the write blocks
					// until the reader drains the data or closes the connection.
					x.sendResponseHeaders(200,1<<25);
					x.getResponseBody().write(new byte[1<<25]);
					}
				finally
					{
					ended.countDown();
					}
				});
			// A response object whose methods all return null; the test only watches the output
			// stream.
			HttpServletResponse response=(HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{HttpServletResponse.class},(p,m,a)->null);
			OutputStream gone=new OutputStream()
				{
				public void write(int b) throws IOException
					{
					throw new IOException("client went away");
					}
				};
			Util.writeFile(host.url("/big.mp3"),response,gone,null);
			// the host's send ends only once LastPod closes its connection
			assertTrue(ended.await(10,TimeUnit.SECONDS));
			}
		finally
			{
			host.stop();
			}
		}

	@Test
	public void decodes()
		{
		assertEquals("a bA",Util.decodeString("a+b%41"));
		// decodeString turns each %XX byte into its own character, so the two UTF-8 bytes of é
		// become Ã and ©; decodeURIComponent reads them as UTF-8 and gives é.
		assertEquals("caf\u00c3\u00a9",Util.decodeString("caf%C3%A9"));
		assertEquals("a bA",Util.decodeURIComponent("a+b%41"));
		assertEquals("caf\u00e9",Util.decodeURIComponent("caf%C3%A9"));
		}

	@Test
	public void positiveValue()
		{
		assertTrue(Util.positiveValue("10"));
		assertFalse(Util.positiveValue("0"));
		assertFalse(Util.positiveValue(""));
		assertFalse(Util.positiveValue(null));
		assertFalse(Util.positiveValue("x"));
		}
	}
