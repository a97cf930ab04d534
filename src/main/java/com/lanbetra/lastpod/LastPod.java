/*
 * Fetches the RSS feed named by the rssUrl entry of p, through the proxy entries if present, and
 * re-decodes its text. It then returns the first enclosure URL that Util.getUrls finds, or null
 * when the fetch, the parse or the search gives nothing.
 */
package com.lanbetra.lastpod;

import java.util.Hashtable;
import java.util.logging.Logger;

public class LastPod implements LastPodInterface
	{
	public static String service(Hashtable<String,String> p,Logger logger)
		{
		String rssFeed=null;
		String feedUrl=p.get(RSSURL);

		rssFeed=Util.getFeed(feedUrl,p.get(PROXYHOST),p.get(PROXYPORT));
		if (logger!=null) logger.info("Get RSS feed for "+feedUrl+" as "+rssFeed);
		if(rssFeed==null)
			{
			return(null);
			}

		// fix encoding
		if (logger!=null) logger.info("Parsing RSS feed");
		rssFeed=rssFeed.replaceAll("windows-1251","utf-8");
		try
			{
			// getBytes() encodes with the platform default charset and the result is decoded as
			// UTF-8; a failure is ignored and keeps the earlier text.
			rssFeed=new String(rssFeed.getBytes(),"UTF-8");
			}
		catch(Exception e){}

		Object u[]=Util.getUrls(rssFeed,1,logger);

		if (u==null)
			{
			return(null);
			}

		if (logger!=null) logger.info("Got "+u.length+" URL's");

		// if no urls were found null will be returned
		if (u.length==0)
			{
			return(null);
			}

		return((String)u[0]);
		}
	}
