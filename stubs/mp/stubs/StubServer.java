// Stand-in for the maker's web server (WAS: <app>.json and <app>.txt in the was.dir folder) and
// Naver's speech API (espeak-ng's speech as MP3 by lame), one server on loopback.
package mp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;

import mp.util.IConstants;

public class StubServer implements HttpHandler
{
	public static void start() throws IOException
	{
		try
		{
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(IConstants.WAS_URL).getPort()), 0);
			server.createContext("/", new StubServer());
			server.start();
		}
		catch (BindException e)
		{
			// already served by a server that an earlier class loader started
		}
	}
	
	
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		int code = 404;
		byte[] body = new byte[0];
		if (path.equals("/voice/v1/tts"))
		{
			String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			String speaker = param(form, "speaker");
			String text = param(form, "text");
			// Ignores the X-NCP key headers and knows only the speakers clara and matt; Naver's
			// gateway rejects requests without valid keys and offers more speakers.
			String voice = "clara".equals(speaker) ? "en-us+f3" : "matt".equals(speaker) ? "en-us+m3" : null;
			code = 400;
			body = "{\"error\":\"empty text or unknown speaker\"}".getBytes();
			if (voice != null && text != null && !text.isEmpty())
			{
				Process espeak = new ProcessBuilder("sh", "-c", "espeak-ng --stdin --stdout -v " + voice + " | lame --quiet - -").start();
				OutputStream in = espeak.getOutputStream();
				in.write(text.getBytes("UTF-8"));
				in.close();
				body = espeak.getInputStream().readAllBytes();
				code = 200;
			}
		}
		else if (path.equals("/ad") || path.equals("/intro"))
		{
			File file = new File(System.getProperty("was.dir", "stubs/was"), param(exchange.getRequestURI().getQuery(), "app") + (path.equals("/ad") ? ".json" : ".txt"));
			if (file.exists())
			{
				code = 200;
				body = Files.readAllBytes(file.toPath());
			}
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
	
	
	private static String param(String query, String name) throws IOException
	{
		for (String pair : String.valueOf(query).split("&"))
		{
			if (pair.startsWith(name + "="))
			{
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}
}
