/*
 * Static helpers for podcast retrieval. getFeed fetches feed text through GetPost and turns its
 * failure messages into null. getUrls parses that text with SAXParserWrapper and collects
 * enclosure url attributes. saveFile and writeFile first run an enclosure URL through
 * decodeString, then stream it to a file or to a servlet output stream in 2048-byte chunks. The
 * rest are decoding, id, sleep and delete utilities.
 */
package com.lanbetra.lastpod;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class Util implements LastPodInterface
	{
	public static String getFeed(String rssUrl,String proxyHost,String proxyPort)
		{
		GetPost g=null;

		g=new GetPost(proxyHost,proxyPort);
		String data=g.doAction("GET",rssUrl,null,null,null,DEFAULT_TIMEOUT);

		if (data==null) return(null);
		data=data.trim();
		// Every GetPost failure message starts with "Could not", so any feed text that begins with
		// those words is also treated as a failure. "non-text data" passes through as data.
		if (data.length()==0 || data.startsWith("Could not")) return(null);

		return(data);
		}

	/**
	 * Walks the parsed nodes in document order and stops after maxUrls matches. SAXParserWrapper
	 * does not add elements nested inside an image element, so those are never scanned. The method
	 * returns null, never an empty array, when nothing matches.
	 */
	public static Object[] getUrls(String xml,int maxUrls,Logger logger)
		{
		ArrayList<String> a=new ArrayList<String>();
		Collection c=null;

		try
			{
			// parseString catches and prints errors raised while parsing, so this catch mostly
			// sees parser setup failures.
			c=new SAXParserWrapper().parseString(xml);
			}
		catch(Exception e)
			{
			if (logger!=null)
				{
				logger.info("Could not parse with SAXParserWrapper "+e);
				}
			else
				{
				e.printStackTrace(System.out);
				}

			return(null);
			}

		Iterator i=c.iterator();
		nodeData n=null;
		String localName=null;
		int count=0;

		// scan RSS
		while(i.hasNext() && count<maxUrls)
			{
			n=(nodeData)i.next();
			localName=n.getLocalName();
			if (localName==null)
				{
				localName=n.getQualifiedName();
				}
			else
				{
				// Falls back to the qualified name when the parser reports an empty local name.
				if (localName.length()==0) localName=n.getQualifiedName();
				}

			if (logger!=null) logger.info("Got node name "+localName);

			// The match is case-sensitive and ignores namespace, so any element locally named
			// "enclosure" counts, but only if it has a url attribute.
			if(localName.equals("enclosure"))
				{
				if (n.getNamedItem("url")!=null)
					{
					if (logger!=null) logger.info("Got URL:"+n.getNamedItem("url").getValue());
					a.add(n.getNamedItem("url").getValue());
					count++;
					}
				}
			}

		if(a.size()==0)
			{
			return(null);
			}

		return(a.toArray());
		}

	// retrieve a file and save it to a path either absolute or relative
	// return filename of the saved file or null
	public static String saveFile(String uri,String path,long sleepTime,Logger logger)
		{
		uri=decodeString(uri);

		String localFile=path+getId()+".mp3";
		URL hpUrl=null;
		URLConnection hpConn=null;
		BufferedInputStream in=null;
		FileOutputStream out=null;
		byte[] data=new byte[2048];
		int read=0;
		long count=0;

		try
			{
			hpUrl=new URL(uri);
			if (!isHttpUrl(hpUrl))
				{
				if (logger!=null) logger.info("Could not open URL");
				return(null);
				}
			hpConn=hpUrl.openConnection();
			hpConn.setDoInput(true);
			hpConn.setUseCaches(false);
			}
		catch(Exception e)
			{
			if (logger!=null) logger.info("Could not open URL");
			return(null);
			}

		try
			{
			try
				{
				in=new BufferedInputStream(hpConn.getInputStream());

				out=new FileOutputStream(localFile);

				while((read=in.read(data))>=0)
					{
					out.write(data,0,read);
					delay(sleepTime);
					count++;
					// count counts reads, not bytes, so a progress line is logged every 50 reads,
					// which is at most about 100 KB.
					if (count%50==0)
						{
						if (logger!=null) logger.info("read data from host ...");
						}
					}
				}
			catch(Exception e)
				{
				if (logger!=null) logger.info("Could not read data "+e);
				if (out!=null) out.close();
				// A failed download removes the partial file, so callers only ever get back a path
				// to a completed transfer.
				deleteFile(localFile);
				if (in!=null) in.close();
				return(null);
				}

			if (in!=null) in.close();

			if (out!=null)
				{
				out.flush();
				out.close();
				}
			}
		catch(Exception e)
			{
			if (logger!=null) logger.info("Could not get data "+e);
			return(null);
			}

		return(localFile);
		}

	// retrieve a file and write to the servlet output stream
	public static void writeFile(String enclosureUrl,HttpServletResponse response,OutputStream os,Logger logger)
		{
		enclosureUrl=decodeString(enclosureUrl);

		URL hpUrl=null;
		URLConnection hpConn=null;
		BufferedInputStream in=null;
		byte[] data=new byte[2048];
		int read=0;

		try
			{
			hpUrl=new URL(enclosureUrl);
			if (!isHttpUrl(hpUrl))
				{
				if (logger!=null) logger.info("Could not open URL");
				return;
				}
			hpConn=hpUrl.openConnection();
			hpConn.setDoInput(true);
			hpConn.setUseCaches(false);
			}
		catch(Exception e)
			{
			if (logger!=null) logger.info("Could not open URL");
			return;
			}

		try
			{
			int contentLen=hpConn.getContentLength();
			if(contentLen>=0)
				{
				response.setContentLength(contentLen);
				}

			try
				{
				in=new BufferedInputStream(hpConn.getInputStream());

				while((read=in.read(data))>=0)
					{
					os.write(data,0,read);
					}
				}
			catch(Exception e)
				{
				if (logger!=null) logger.info("Could not read data "+e);
				if (in!=null) in.close();
				return;
				}

			if (in!=null) in.close();
			}
		catch(Exception e)
			{
			if (logger!=null) logger.info("Could not get data "+e);
			return;
			}

		return;
		}

	private static boolean isHttpUrl(URL u)
		{
		String p=u.getProtocol();
		return("http".equalsIgnoreCase(p) || "https".equalsIgnoreCase(p));
		}

	/**
	 * True only when the whole string parses as a long greater than zero: "7" is true, while "0",
	 * "-5", " 5", "abc", "" and null are all false.
	 */
	public static boolean positiveValue(String value)
		{
		boolean rtn=false;

		if (value==null) return(rtn);
		if (value.length()==0) return(rtn);

		long l=-1;
		try
			{
			l=Long.parseLong(value);
			}
		catch(Exception e) { l=-1; }

		rtn=(l>0);

		return(rtn);
		}

	/**
	 * Turns "+" into a space and each %XX into one char from the two hex digits that follow, so
	 * "a+b%41" becomes "a bA". No UTF-8 combining takes place, so "%C3%A9" gives two chars. A
	 * non-hex digit ends that escape early, keeping the value built so far.
	 */
	public static String decodeString(String s)
		{
		StringBuffer sb=new StringBuffer("");

		for(int i=0;i<s.length();i++)
			{
			char c=s.charAt(i);
			switch (c)
				{
				case '+':
					sb=sb.append(' ');
					break;
				case '%':
					int ch=0;
					for (int c1=0;c1<2;c1++)
						{
						ch=ch*16;	
						i++;												
						char c2=s.charAt(i);
						if (c2>='0' && c2<='9')
							{
							ch+=c2-'0';
							}
						else
						if (c2>='A' && c2<='F')
							{
							ch+=(10+(c2-'A'));
							}
						else
						if (c2>='a' && c2<='f')
							{
							ch+=(10+(c2-'a'));
							}
						else
							{
							break;
							}
						}
					sb=sb.append((char)ch);
					break;
				default:
					sb=sb.append(c);
					break;
				}
			}

		return(sb.toString());		
		}

	/**
	 * Decodes %XX escapes and "+" like decodeString, then reassembles UTF-8 byte sequences into
	 * chars. For "%C3%A9", C3 is a two-byte lead byte that leaves ucs4=3 and utfcount=1. A9 is a
	 * continuation byte, giving (3<<6)|0x29 = 233, which is appended as 'é'.
	 */
	public static String decodeURIComponent(String sourceStr)
		{
	    StringBuffer sb=new StringBuffer();
		int utfcount=-1,ucs4=-1;

        for (int i=0;i<sourceStr.length();i++)
        	{
            char ch=sourceStr.charAt(i);
			switch(ch)
				{
				case '+':
		        	ch=' ';
		            break;
		        case '%':
		        	int ch1=0;
		        	i++;
		        	ch=sourceStr.charAt(i);
		        	// Masking with 15 keeps each hex digit's value in 0..15, whatever the
		        	// character.
		        	ch1=(Character.isDigit(ch)? ch-'0':10+Character.toLowerCase(ch)-'a')&15;
		        	i++;
		        	ch=sourceStr.charAt(i);
		        	ch1=ch1<<4|(Character.isDigit(ch)? ch-'0':10+Character.toLowerCase(ch)-'a')&15;
		        	ch=(char)ch1;
		        	break;
		        }

            // Every char is tested here, including literal ones that were not %-escaped, so a
            // non-ASCII char in the input is read as a UTF-8 lead or continuation byte.
            if ((ch&0xc0)==0x80)
	        	{
	            ucs4=(ucs4<<6)|(ch&0x3f);
	            if ((--utfcount==0))
	            	{
	            	sb.append((char)ucs4);
	                }
	            }
	        else
	        	{
	            if ((ch&0x80)==0)
	        		{
	                sb.append(ch);
	              	}
	            else
		            {
	                // Lead-byte prefixes 110, 1110, 11110, 111110 and anything above set how many
	                // continuation bytes follow, from 1 up to 5, and keep only the payload bits.
	                if((ch&0xe0)==0xc0)
		                {
	                    ucs4=(ch&0x1f);
	                    utfcount=1;
	                    }
		            else
		                {
		                if((ch&0xf0)==0xe0)
		                	{
		                    ucs4=(ch&15);
		                    utfcount=2;
		                    }
		                else
			                {
			                if((ch&0xf8)==0xf0)
			                	{
			                    ucs4=(ch&7);
			                    utfcount=3;
			                    }
				            else
					            {
					            if((ch&0xfc)==0xf8)
					                {
					                ucs4=(ch&3);
					                utfcount=4;
					                }
					            else
					                {
					                ucs4=(ch&1);
					                utfcount=5;
					                }
		                		}
		            		}
		        		}
		    		}
			}
        	}

	    return sb.toString();
		}

	public static synchronized int getId()
		{
		// A fresh UID's hash is made non-negative so it can be used inside file names; the method
		// is synchronized so concurrent saveFile calls do not interleave here.
		int id=new UID().hashCode();
		if (id<0) id=-id;
		return(id);
		}

	/**
	 * An interrupted sleep is swallowed, so the caller just continues.
	 */
	public static void delay(long millis)
		{
	    try
	    	{ Thread.sleep(millis); } 
	        catch(Exception e)
	        	{}
		}

	/**
	 * Returns true whenever delete() does not throw, because delete's own boolean result is
	 * ignored; a missing file still gives true.
	 */
	public static boolean deleteFile(String file)
		{
		boolean status=false;

		try
			{
			new File(file).delete();
			status=true;
			}
		catch(Exception e)
			{
			status=false;
			}

		return(status);
		}
	}
