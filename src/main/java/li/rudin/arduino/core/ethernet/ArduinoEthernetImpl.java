/*
 * Keeps one TCP socket to host:port that callers share with a single daemon reader thread, and the
 * object's monitor guards targetState, socket, out and reader. setTargetState(CONNECTED) connects
 * at once and starts the reader, which passes each line to received. received fills the optional
 * cache, completes a waiting query and notifies listeners. When the socket ends, close reports
 * DISCONNECTED and the reader reconnects every RETRY_MILLIS until the target becomes DISCONNECTED.
 * get tries the cache first, then writes the key and waits up to QUERY_TIMEOUT_MILLIS for the
 * matching reply.
 */
package li.rudin.arduino.core.ethernet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import li.rudin.arduino.api.ArduinoEthernet;
import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.core.cache.TimedKeyValueCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCP client of a board that speaks text lines: "key=value" is a message either way, and a line
 * with the key alone is a query the board answers with "key=value". A reader thread keeps the
 * connection up while the target state is CONNECTED, trying again every second.
 */
public class ArduinoEthernetImpl implements ArduinoEthernet
{
	private static final Logger logger = LoggerFactory.getLogger(ArduinoEthernetImpl.class);

	private static final long RETRY_MILLIS = 1000;
	private static final long QUERY_TIMEOUT_MILLIS = 1000;

	private final String host;
	private final int port;
	private final List<ArduinoListener> listeners = new CopyOnWriteArrayList<ArduinoListener>();
	/**
	 * One pending reply per key; callers querying the same key at once share its future and get
	 * the same answer.
	 */
	private final Map<String, CompletableFuture<String>> queries = new ConcurrentHashMap<String, CompletableFuture<String>>();

	/**
	 * Optional; when null, every get goes to the board and received stores nothing.
	 */
	private TimedKeyValueCache cache;
	private ConnectionState targetState = ConnectionState.DISCONNECTED;
	private Socket socket;
	private OutputStream out;
	private Thread reader;

	public ArduinoEthernetImpl(final String host, final int port) {
		this.host = host;
		this.port = port;
	}

	public void setCache(final TimedKeyValueCache cache)
	{
		this.cache = cache;
	}

	@Override
	public String get(final String key)
	{
		String value = cache == null ? null : cache.get(key);
		if(value != null) return value;

		// Registered before the query is written, so a reply that arrives quickly still finds its
		// future.
		CompletableFuture<String> reply = queries.computeIfAbsent(key, k -> new CompletableFuture<String>());
		try {
			if(!write(key)) return null;
			// Null comes back on timeout, interruption or a dropped write; an unknown key makes
			// the caller wait the full second.
			return reply.get(QUERY_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		}
		catch(Exception e) {
			return null;
		}
		finally {
			// The two-argument remove drops only this call's own future, never one a newer call
			// put there.
			queries.remove(key, reply);
		}
	}

	@Override
	public void send(final String key, final String value)
	{
		if(!write(key + "=" + value)) return;
		for(ArduinoListener listener : listeners)
			listener.onMessageTransmitted(key, value);
	}

	@Override
	public void addListener(final ArduinoListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeListener(final ArduinoListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public synchronized void setTargetState(final ConnectionState state)
	{
		targetState = state;
		if(state == ConnectionState.CONNECTED) {
			connect();
			// A reader still looping from an earlier CONNECTED is reused, so only one reader runs.
			if(reader == null) {
				reader = new Thread(this::run, "arduino-" + host + ":" + port);
				reader.setDaemon(true);
				reader.start();
			}
		}
		else close(socket);
	}

	private synchronized boolean write(final String line)
	{
		if(socket == null) {
			logger.warn("Not connected to {}:{}, dropping '{}'", host, port, line);
			return false;
		}
		try {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		}
		catch(IOException e) {
			logger.warn("Writing '{}' to {}:{} failed: {}", line, host, port, e.getMessage());
			return false;
		}
	}

	private void run()
	{
		while(true) {
			Socket current;
			synchronized(this) {
				// The target is read and reader cleared under the same lock setTargetState holds,
				// so either the reader sees the new target or setTargetState sees the reader gone.
				if(targetState != ConnectionState.CONNECTED) {
					reader = null;
					return;
				}
				current = socket;
			}

			if(current == null) {
				try {
					Thread.sleep(RETRY_MILLIS);
				}
				catch(InterruptedException e) {
					return;
				}
				connect();
			}
			else {
				read(current);
				// Runs after read ends by EOF or error; if setTargetState already cleared the
				// socket, close ignores this stale one.
				close(current);
			}
		}
	}

	private void read(final Socket current)
	{
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(current.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while((line = in.readLine()) != null)
				received(line);
		}
		catch(IOException e) {
			logger.debug("Connection to {}:{} lost: {}", host, port, e.getMessage());
		}
	}

	private void received(final String line)
	{
		int separator = line.indexOf('=');
		// Lines without '=' are ignored; "a=b=c" gives key "a" and value "b=c", since only the
		// first '=' splits.
		if(separator < 0) return;

		String key = line.substring(0, separator);
		String value = line.substring(separator + 1);
		if(cache != null) cache.put(key, value);

		// Removing the future here means a later line for the same key only reaches the cache and
		// listeners.
		CompletableFuture<String> reply = queries.remove(key);
		if(reply != null) reply.complete(value);

		for(ArduinoListener listener : listeners)
			listener.onMessageReceived(key, value);
	}

	private synchronized void connect()
	{
		if(socket != null || targetState != ConnectionState.CONNECTED) return;
		try {
			Socket connected = new Socket();
			connected.connect(new InetSocketAddress(host, port), (int) RETRY_MILLIS);
			out = connected.getOutputStream();
			socket = connected;
			logger.info("Connected to {}:{}", host, port);
			stateChanged(ConnectionState.CONNECTED);
		}
		catch(IOException e) {
			logger.debug("Connecting to {}:{} failed: {}", host, port, e.getMessage());
		}
	}

	private synchronized void close(final Socket current)
	{
		// The identity check means a second close of the same socket does nothing and fires no
		// event.
		if(current == null || current != socket) return;
		socket = null;
		try {
			current.close();
		}
		catch(IOException e) { }
		logger.info("Disconnected from {}:{}", host, port);
		stateChanged(ConnectionState.DISCONNECTED);
	}

	/**
	 * The new state is paired with the current target, e.g. a link lost while still wanted gives
	 * (DISCONNECTED, CONNECTED).
	 */
	private void stateChanged(final ConnectionState currentState)
	{
		for(ArduinoListener listener : listeners)
			listener.onStateChange(currentState, targetState);
	}
}
