// Stand-in for the podcast web servers that LastPod's users point it at, which this machine can't reach.
// Serves the files of stubs/podcast/ by their path: .xml as text/xml, anything else as audio/mpeg, 404 when missing.
// Run from the project's root: java stubs/PodcastHost.java [port]   (default 8000)

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PodcastHost
	{
	public static void main(String[] args) throws IOException
		{
		int port=(args.length>0)? Integer.parseInt(args[0]):8000;
		HttpServer server=HttpServer.create(new InetSocketAddress(port),0);
		server.createContext("/",PodcastHost::serve);
		server.start();
		System.out.println("Podcast host stand-in on port "+port+", serving stubs/podcast/");
		}

	static void serve(HttpExchange x) throws IOException
		{
		String path=x.getRequestURI().getPath();
		File f=new File("stubs/podcast",path);
		if (!f.isFile())
			{
			x.sendResponseHeaders(404,-1);
			x.close();
			return;
			}

		byte[] data=Files.readAllBytes(f.toPath());
		x.getResponseHeaders().set("Content-Type",path.endsWith(".xml")? "text/xml":"audio/mpeg");
		x.sendResponseHeaders(200,data.length);
		OutputStream out=x.getResponseBody();
		out.write(data);
		out.close();
		}
	}
