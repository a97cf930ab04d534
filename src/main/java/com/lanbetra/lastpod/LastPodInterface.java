/*
 * Keys of the parameter table read by LastPod.service, plus the millisecond timeout that
 * Util.getFeed passes to GetPost.
 */
package com.lanbetra.lastpod;

public interface LastPodInterface
	{
	public static final String CPR="The latest podcast (c) Examplesoft 2008 ";
	public static final String VERSION="1.3";
	public static final String PROXYHOST="proxyHost";
	public static final String PROXYPORT="proxyPort";
	public static final String EXPIRES="expires";
	public static final String RSSURL="rssUrl";
	public static final int DEFAULT_TIMEOUT=20000;
	}
