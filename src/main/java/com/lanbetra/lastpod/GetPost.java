/*
 * Sends an HTTP GET or POST through URLConnection and returns the response body as a String, or a
 * fixed message starting "Could not" or "non-text data" on failure or non-text content. doAction
 * is the entry point. It writes timeout and proxy settings into JVM-wide system properties, then
 * calls doGet or doPost. Both of those read the localPath field, and when it is set they also copy
 * the raw response bytes to a file named by getFile. Callers such as Util.getFeed tell failure
 * apart from content only by these message strings.
 */
package com.lanbetra.lastpod;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class GetPost
	{
	private String NEWLINE=System.getProperty("line.separator");
	/**
	 * Null means the response is only returned as text; otherwise it names a directory or a file,
	 * resolved by getFile, that receives the response bytes.
	 */
	private String localPath=null;
	/**
	 * Both must be non-null for doAction to turn the proxy on; they are fixed at construction.
	 */
	private String proxyHost,proxyPort;

	public GetPost(String proxyHost,String proxyPort)
		{
		this.proxyHost=proxyHost;
		this.proxyPort=proxyPort;
		}

	public void setLocalPath(String localPath)
		{
		this.localPath=localPath;
		} 

	public String getLocalPath()
		{
		return(localPath);
		}

	/**
	 * Any actionType other than "GET" (case-insensitive) is sent as a POST, and params and body
	 * are ignored for GET. The timeout is in milliseconds, and a value of 0 or less leaves any
	 * earlier timeout properties in place.
	 */
	public String doAction(String actionType,String urlToCall,Hashtable<String,String> params,Hashtable<String,String> requestProperties,String body,int timeout)
		{
		Properties sysProps=null;

		if (timeout>0)
			{
			// set timeout for connecting and reading
			sysProps=System.getProperties();
			// System properties are process-wide, so these values stay set after the call and also
			// apply to other connections in the JVM.
			sysProps.put("sun.net.client.defaultConnectTimeout",""+timeout);
			sysProps.put("sun.net.client.defaultReadTimeout",""+timeout);
			System.setProperties(sysProps);
			}

		// deal with proxyHost
		sysProps=System.getProperties();
		if (proxyHost!=null && proxyPort!=null)
			{
			sysProps.put("proxySet","true");
			sysProps.put("proxyHost",proxyHost);
			sysProps.put("proxyPort",proxyPort);
			}
		else
			{
			// Only proxySet is changed here, so proxyHost and proxyPort values left by an earlier
			// call stay in the properties.
			sysProps.put("proxySet","false");
			}
		System.setProperties(sysProps);

		if (("GET".equals(actionType.toUpperCase())))
			{
			return(doGet(urlToCall,requestProperties));
			}
		else
			{
			return(doPost(urlToCall,params,requestProperties,body));
			}
		}

	/**
	 * Builds the request body from params as key=value pairs joined by "&", in Hashtable
	 * enumeration order, with each value URL-encoded, so {a:"x y"} becomes "a=x+y". When params is
	 * null or empty the raw body is sent instead. If body is also null, getBytes throws and the
	 * "Could not post" message is returned.
	 */
	private String doPost(String urlToCall,Hashtable<String,String>params,Hashtable<String,String>requestProperties,String body)
		{
		URL hpUrl=null;
		URLConnection hpConn=null;
		OutputStream out=null;
		BufferedInputStream in=null;

		int read=0;
		File file=null;
		String key=null;
		BufferedOutputStream fileOut=null;

		// must encode each parameter - create a query string
		StringBuffer sb=new StringBuffer("");
		String data="";
		if (params!=null)
			{
			Enumeration<String> e=params.keys();
			while(e.hasMoreElements())
				{
				if (data.length()>0) data+="&";
				key=e.nextElement();
				data+=key+"=";
				data+=URLEncoder.encode(params.get(key));
				}
			}

		// if we don't have a param string we will used the supplied body
		if (data.length()==0) data=body;

		try
			{
			hpUrl=new URL(urlToCall);
			// Schemes other than http and https are refused before any connection is opened, with
			// the same message as a failed post.
			if (!isHttpUrl(hpUrl)) return("Could not post data to "+urlToCall);
			hpConn=hpUrl.openConnection();
			hpConn.setDoOutput(true);
			hpConn.setDoInput(true);
			hpConn.setUseCaches(false);
			// The default content type is set before the caller's properties, so a supplied
			// "content-type" key replaces it.
			hpConn.setRequestProperty("content-type", "text/xml;charset=UTF-8");
			// add any extra properties that have been supplied
			if (requestProperties!=null)
				{
				Enumeration<String> e=requestProperties.keys();
				while(e.hasMoreElements())
					{
					key=e.nextElement();
					hpConn.setRequestProperty(key,requestProperties.get(key));
					}
				}
			out=hpConn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			}
		catch(Exception e)
			{
			return("Could not post data to "+urlToCall);
			}

		try
			{
			String contentType=null;
			boolean isText=false;

			// A missing content type counts as text; "text/html" is text, while "audio/mpeg" is
			// not.
			contentType=hpConn.getContentType();
			if (contentType==null)
				{
				isText=true;
				}
			else
				{
				isText=contentType.startsWith("text");
				}

			// Non-text content with no localPath returns at once without reading the body. With a
			// localPath, the bytes go to the file and only the marker is returned.
			if (!isText && localPath==null) return("non-text data");
			if (!isText)
				{
				sb.append("non-text data");
				}

			try
				{
				in=new BufferedInputStream(hpConn.getInputStream());

				if (localPath!=null)
					{
					file=getFile(urlToCall,contentType,localPath);
					fileOut=new BufferedOutputStream(new FileOutputStream(file));
					}

				// Reads one byte at a time. Each byte becomes one char, so multi-byte UTF-8
				// characters are not combined.
				while((read=in.read())>=0)
					{
					if (isText) sb.append((char)read);
					if (localPath!=null) fileOut.write(read);
					}
				}
			catch(Exception e)
				{
				// On a read or write failure the streams are closed but any partly written file is
				// left on disk.
				if (in!=null) in.close();
				if (fileOut!=null) fileOut.close();
				return("Could not read/save response from "+urlToCall);
				}

			if (in!=null) in.close();

			if (fileOut!=null)
				{
				fileOut.flush();
				fileOut.close();
				}
			}
		catch(Exception e)
			{
			return("Could not read response from "+urlToCall);
			}


		return(sb.toString());
		}

	/**
	 * Handles the response the same way as doPost, but sends no body, so only the URL and the
	 * extra request properties shape the request.
	 */
	private String doGet(String urlToCall,Hashtable<String,String> requestProperties)
		{
		URL hpUrl=null;
		URLConnection hpConn=null;
		BufferedInputStream in=null;

		File file=null;
		String key=null;
		int read=0;
		BufferedOutputStream fileOut=null;

		StringBuffer sb=new StringBuffer("");

		try
			{
			hpUrl=new URL(urlToCall);
			if (!isHttpUrl(hpUrl)) return("Could not connect to "+urlToCall);
			hpConn=hpUrl.openConnection();
			hpConn.setDoInput(true);
			hpConn.setUseCaches(false);

			if (requestProperties!=null)
				{
				Enumeration<String> e=requestProperties.keys();
				while(e.hasMoreElements())
					{
					key=e.nextElement();
					hpConn.setRequestProperty(key,requestProperties.get(key));
					}
				}
			}
		catch(Exception e)
			{
			return("Could not connect to "+urlToCall);
			}

		try
			{
			String contentType=null;
			boolean isText=false;

			contentType=hpConn.getContentType();
			if (contentType==null)
				{
				isText=true;
				}
			else
				{
				isText=contentType.startsWith("text");
				}

			if (!isText && localPath==null) return("non-text data");
			if (!isText)
				{
				sb.append("non-text data");
				}

			try
				{
				in=new BufferedInputStream(hpConn.getInputStream());

				if (localPath!=null)
					{
					file=getFile(urlToCall,contentType,localPath);
					fileOut=new BufferedOutputStream(new FileOutputStream(file));
					}

				while((read=in.read())>=0)
					{
					if (isText) sb.append((char)read);
					if (localPath!=null) fileOut.write(read);
					}
				}
			catch(Exception e)
				{
				if (in!=null) in.close();
				if (fileOut!=null) fileOut.close();
				return("Could not read/save response from "+urlToCall);
				}

			if (in!=null) in.close();

			if (fileOut!=null)
				{
				fileOut.flush();
				fileOut.close();
				}
			}
		catch(Exception e)
			{
			return("Could not read response from "+urlToCall);
			}


		return(sb.toString());
		}

	private static boolean isHttpUrl(URL u)
		{
		String p=u.getProtocol();
		return("http".equalsIgnoreCase(p) || "https".equalsIgnoreCase(p));
		}

	private File getFile(String url,String mimeType,String userPath)
		{
		File localFile=null;
		File f=new File(userPath);

		if (f.isDirectory()==true)
			{
			// use URL to derive file name
			String fileName=url;
			int last=fileName.lastIndexOf("/");
			// The name is cut only when the slash is not the last character, so a URL ending in
			// "/" keeps its whole text as the file name.
			if (last>0 && last!=fileName.length()-1)
				{
				fileName=fileName.substring(last+1);
				}

			// must not pick up URL parameters
			int q=fileName.indexOf("?");
			if (q>0) fileName=fileName.substring(0,q);
			
			// if the fileName does not have an extension we will use the mimeType
			int e=fileName.indexOf(".");
			if (e<0 && mimeType!=null)
				{
				e=mimeType.indexOf("/");
				if (e>0 && e!=mimeType.length()-1)
					{
					fileName+="."+mimeType.substring(e+1);
					}
				}

			// add the filename to the userSuppliedPath and return
			String filePath=userPath;
			String sep=System.getProperty("file.separator");
			// A separator is added only when the path ends with neither the platform separator nor
			// "/", which avoids doubled separators.
			if (filePath.endsWith(sep)!=true && filePath.endsWith("/")!=true) filePath+=sep;

			localFile=new File(filePath+fileName);
			}
		else
			{
			// not a directory - use the supplied path as the file
			localFile=f;
			}

		return(localFile);
		}
	}
