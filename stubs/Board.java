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
 * Stand-in for an Arduino board, which is a device and not rebuilt here: it listens on 127.0.0.1,
 * prints and records every line it is sent, remembers the value of each "key=value" line and
 * answers a query line "key" with "key=value" when it knows the key. Run it as
 * {@code java stubs/Board.java PORT [key=value ...]}; the tests use it too.
 */
public class Board implements AutoCloseable
{
	public final Map<String, String> values = new ConcurrentHashMap<String, String>();
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	private final ServerSocket server;
	private volatile Socket client;

	public static void main(final String[] args) throws Exception
	{
		try(Board board = new Board(Integer.parseInt(args[0]))) {
			for(int i = 1; i < args.length; i++)
				board.remember(args[i]);
			System.out.println("Board listening on 127.0.0.1:" + board.port());
			Thread.currentThread().join();
		}
	}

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
						System.out.println("Board received: " + line);
						lines.add(line);
						if(!remember(line) && values.containsKey(line)) tell(line + "=" + values.get(line));
					}
				}
				catch(IOException e) { }
			}
		}
		catch(IOException e) { }
	}

	private boolean remember(final String line)
	{
		int separator = line.indexOf('=');
		if(separator >= 0) values.put(line.substring(0, separator), line.substring(separator + 1));
		return separator >= 0;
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
