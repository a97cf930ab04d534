/*
 * Copies each request parameter into a table and asks LastPod.service for an episode URL. It
 * answers 404 when none comes back, and otherwise hands the URL to Util.writeFile to stream into
 * the response.
 */
package com.lanbetra.lastpod;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Streams the newest episode of the feed named by the rssUrl parameter, or answers 404.
 */
public class LastPodServlet extends HttpServlet implements LastPodInterface
	{
	private static final Logger logger=Logger.getLogger(LastPodServlet.class.getName());

	public void doGet(HttpServletRequest request,HttpServletResponse response) throws IOException
		{
		// Only the first value of a repeated parameter is kept, since getParameter returns the
		// first one.
		Hashtable<String,String> p=new Hashtable<String,String>();
		String key=null;

		Enumeration<String> e=request.getParameterNames();
		while(e.hasMoreElements())
			{
			key=e.nextElement();
			p.put(key,request.getParameter(key));
			}

		String url=LastPod.service(p,logger);
		if (url==null)
			{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
			}

		Util.writeFile(url,response,response.getOutputStream(),logger);
		}
	}
