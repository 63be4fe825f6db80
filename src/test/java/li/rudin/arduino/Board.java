package li.rudin.arduino;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays a board on 127.0.0.1 for tests: records every line it is sent and answers a query line
 * "key" with "key=value" for the keys in values.
 */
public class Board implements AutoCloseable
{
	public final Map<String, String> values = new ConcurrentHashMap<String, String>();
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	private final ServerSocket server;
	private volatile Socket client;

	public Board(final int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this::serve);
		thread.setDaemon(true);
		thread.start();
	}

	private void serve()
	{
		try {
			while(true) {
				client = server.accept();
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
					String line;
					while((line = in.readLine()) != null) {
						lines.add(line);
						if(values.containsKey(line)) tell(line + "=" + values.get(line));
					}
				}
				catch(IOException e) { }
			}
		}
		catch(IOException e) { }
	}

	public int port()
	{
		return server.getLocalPort();
	}

	public void tell(final String line) throws IOException
	{
		client.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** The next line the board received, or null when none comes within a second. */
	public String next() throws InterruptedException
	{
		return lines.poll(1, TimeUnit.SECONDS);
	}

	public void dropClient() throws IOException
	{
		client.close();
	}

	@Override
	public void close() throws IOException
	{
		server.close();
	}
}
