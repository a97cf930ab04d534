package com.lanbetra.lastpod;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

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
