/*
 * Checks that SAXParserWrapper returns a flat Vector of nodeData in document order, from a file or
 * a string, with attributes reachable by getNamedItem. Children of an image element stay out of
 * the list and are nested under the image node, reached by getNamedNode. A malformed document
 * still yields the nodes read before the error.
 */
package com.lanbetra.lastpod;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SAXParserWrapperTest
	{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	static String names(Vector v)
		{
		String s="";
		// As the expected strings show, elements holding other elements print a null value, while
		// the empty enclosure element prints an empty one.
		for(int i=0;i<v.size();i++) s+=((nodeData)v.elementAt(i)).getQualifiedName()+"="+((nodeData)v.elementAt(i)).getValue()+" ";
		return(s.trim());
		}

	@Test
	public void parseFileInDocumentOrder() throws Exception
		{
		File f=tmp.newFile("feed.xml");
		Files.write(f.toPath(),"<rss><channel><title>Cast</title><item><enclosure url=\"http://a/2.mp3\"/></item></channel></rss>".getBytes());
		Vector v=new SAXParserWrapper().parseFile(f.getPath());
		assertEquals("rss=null channel=null title=Cast item=null enclosure=",names(v));
		// Index 4 is the enclosure, because rss, channel, title and item come before it.
		assertEquals("http://a/2.mp3",((nodeData)v.elementAt(4)).getNamedItem("url").getValue());
		}

	@Test
	public void imageChildrenNestInImageNode() throws Exception
		{
		Vector v=new SAXParserWrapper().parseString("<rss><channel><title>Cast</title><image><title>Logo</title><url>u</url></image>"
			+"<item><title>E2</title><enclosure url=\"http://a/2.mp3\"/></item></channel></rss>");
		assertEquals("rss=null channel=null title=Cast image=null item=null title=E2 enclosure=",names(v));
		assertEquals("Logo",((nodeData)v.elementAt(3)).getNamedNode("title").getValue());
		assertEquals("u",((nodeData)v.elementAt(3)).getNamedNode("url").getValue());
		}

	@Test
	public void malformedKeepsNodesBeforeError() throws Exception
		{
		assertEquals("rss=null channel=null title=Cast item=null",names(new SAXParserWrapper().parseString("<rss><channel><title>Cast</title><item></channel></rss>")));
		}
	}
