package app.net;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.EventListener;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

import app.ftp.FtpClient;
import app.ftp.ProtocolSession;
import app.io.LineReader;

public abstract class SocketClient {

	public static final SocketFactory defaultSocketFactory;
	public static final ServerSocketFactory defaultServerSocketFactory;

	public int defaultTimeout = 0; // Verbindungs-Timeout, standardmaessig 0 (ohne Begrenzung)
	
	static {
		defaultSocketFactory = SocketFactory.getDefault();
		defaultServerSocketFactory = ServerSocketFactory.getDefault();
	}
	
	// Socket, Input- und Outputstream

	public Socket socket = null;
	public InputStream input = null;
	public OutputStream output = null;

	public int port = 0;

	public SocketClient() {
		Charset.defaultCharset();
		// Every client starts with the JVM default factories held in the static fields.
		socketFactory = defaultSocketFactory;
		serverSocketFactory = defaultServerSocketFactory;
	}

	
	// Connects to the specified host on the configured port, opens the 
	// control streams and reads the greeting of the server. 
	// A default timeout above 0 also applies while waiting for the greeting. 
	 // Parameters: 
	 // hostname - The hostname of the server to connect to. 
	 // Throws: 
	 // java.io.IOException - If there is a problem creating or connecting to
	 //	 the socket or in creating reader or writer streams to it. 
	public final void connect2(String hostname) throws IOException {
		InetAddress hostaddr = null;
		
		// Name resolution happens before any socket exists, so an unknown host fails without
		// opening one.
		hostaddr = InetAddress.getByName(hostname);

		// The same timeout bounds the connect; 0 waits without limit.
		int connectTimeout = defaultTimeout;

		int port = this.port ;
		InetAddress host = hostaddr ;

		this.socket = socketFactory.createSocket();

		this.socket.connect(new InetSocketAddress(host, port), connectTimeout);

		// connect2 works only on FtpClient instances; the cast fails on any other subclass.
		FtpClient client = (FtpClient) this;
		// Reads block without limit until the greeting phase sets its own timeout.
		this.socket.setSoTimeout(0);
		this.input = this.socket.getInputStream();
		this.output = this.socket.getOutputStream();
		// Both control streams use the client's control encoding.
		client.controlInput = new LineReader(new InputStreamReader(this.input, client.controlEncoding));
		client.controlOutput = new BufferedWriter(new OutputStreamWriter(this.output, client.controlEncoding));
		
		 // Receive greeting from server 
		 if (defaultTimeout > 0) {
			int oldTimeout = this.socket.getSoTimeout();
			this.socket.setSoTimeout(defaultTimeout);
			
			try {
				// After a 1xx reply the server still has to send the real greeting, so it is read
				// too.
				client.readReply(true);
				// a preliminary reply (1xx) is followed by the actual greeting
				if (client.replyCode >= 100 && client.replyCode < 200) {
				    client.readReply(true);
				}
			}

			catch (SocketTimeoutException e) {
				// The timeout becomes a plain IOException with the original kept as cause.
				IOException ioe = new IOException("Timed out waiting for initial connect reply");
				ioe.initCause(e);
				throw ioe;}
			
			finally {this.socket.setSoTimeout(oldTimeout);}
			
		} else {
		    // Without a timeout the greeting read may block indefinitely.
		    client.readReply(true);
		    if (client.replyCode >= 100 && client.replyCode < 200) {
			client.readReply(true);
		    }
		}

		 // Let the subclass set up any state that depends on the initial 
		 // reply from the server. 
		 client.onConnected();
		
	}	

    // Benachrichtigt alle registrierten Listener
    public final void notifyListeners(int type) {
        // Only ProtocolSession instances can notify; the holder supplies the source and the
        // listeners.
        ListenerHolder listenerHolder = ((ProtocolSession) this).listenerHolder;

        // No event is created when no listener is registered.
        if (listenerHolder.listeners.list.size() > 0) {
            StateEvent e = new StateEvent(listenerHolder.source, 0);

            // Each listener must be a ChangeListener, or the cast fails.
            for (EventListener l : (Iterable<EventListener>) listenerHolder.listeners) {
                ((ChangeListener) l).onClosed();
            }
        }
    }


    // Socketverbindung erzeugen
    public final SocketFactory socketFactory;
    public final ServerSocketFactory serverSocketFactory;

}
