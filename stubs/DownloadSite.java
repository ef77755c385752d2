// Part of the stand-in for the app's server (not the real one): the download site of the app's new
// version, http://downloads.example/app/reader.apk. The tests' hosts file (src/test/resources/hosts)
// maps that name to 127.0.0.1, so the site listens there on port 80. The package is reader.apk, built
// by aapt from stubs/reader/AndroidManifest.xml at build time and found next to this class.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class DownloadSite
{
	static final String PATH = "/app/reader.apk";

	/** Listens on 127.0.0.1:80 for as long as the JVM runs; when the port is taken (an earlier stand-in in this JVM has it) there is no second site. */
	static void install(StandInServer server)
	{
		ServerSocket site;
		try
		{
			site = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		}
		catch (IOException e)
		{
			return;
		}
		Thread t = new Thread(() -> {
			while (true)
			{
				try (Socket s = site.accept())
				{
					serve(s);
				}
				catch (IOException e)
				{
					// client gone: next one
				}
			}
		}, "stand-in-download");
		t.setDaemon(true);
		t.start();
	}

	/** GET of PATH: the package, else 404; one request per connection. */
	private static void serve(Socket s) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
		String[] request = String.valueOf(in.readLine()).split(" ");
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
		{
			// headers: not used
		}
		byte[] body = null;
		if (request.length > 1 && request[0].equals("GET") && request[1].equals(PATH))
			try (InputStream apk = DownloadSite.class.getResourceAsStream("reader.apk"))
			{
				body = apk == null ? null : apk.readAllBytes();
			}
		String head = body == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
			: "HTTP/1.1 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\nContent-Length: " + body.length + "\r\n";
		OutputStream out = s.getOutputStream();
		out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		if (body != null)
			out.write(body);
		out.flush();
	}
}
