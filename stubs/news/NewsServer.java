/*
 * Stand-in for the game's news server, a game server that is not rebuilt. It serves one news file
 * over HTTP on this machine, at the host, port and path of the URL it is given (the game's
 * news_url). The file holds a version number on its first line and one line of news after it; it is
 * read at every request, so it can be changed while the server runs.
 *
 * Run it with: java -cp target/classes news.NewsServer http://localhost:8642/news.txt stubs/news/news.txt
 */
package news;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

public class NewsServer
{
	private final HttpServer server;
	public volatile int RequestsServed = 0;
	
	public NewsServer(URL url, File newsFile) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(url.getHost()), url.getPort()), 0);
		server.createContext(url.getPath(), exchange ->
		{
			byte[] body = Files.readAllBytes(newsFile.toPath());
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
			RequestsServed++;
		});
		server.start();
	}
	
	public void Stop()
	{
		server.stop(0);
	}
	
	public static void main(String[] args) throws IOException
	{
		new NewsServer(new URL(args[0]), new File(args[1]));
		System.out.println("Serving " + args[1] + " at " + args[0]);
	}
}
