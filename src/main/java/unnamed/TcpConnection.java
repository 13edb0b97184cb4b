/*
 * Owns one Netty client connection to the server in a ServerConfig: connect blocks until the
 * attempt ends, send writes strings through the TcpPipelineFactory pipeline, and close2 closes the
 * channel and frees the thread pools. close2 drops the bootstrap, so an instance serves one
 * connection and a new one needs a new TcpConnection.
 */
package unnamed;

import android.content.Context;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class TcpConnection {

    private static final String TAG = "aig";
    private ServerConfig serverConfig;
    private ClientBootstrap bootstrap;
    private ChannelFuture connectFuture;
    private NioClientSocketChannelFactory channelFactory;
    private boolean closed;

    static {
        // Set when the class loads, before any of its sockets open, so address lookups prefer
        // IPv4.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    public TcpConnection(Context context, ServerConfig serverConfig) {
        Logger.d(TAG, "TcpConnection");
        this.serverConfig = serverConfig;
        channelFactory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
        bootstrap = new ClientBootstrap(channelFactory);
    }

    public void connect() throws ConnectException {
        bootstrap.setPipelineFactory(new TcpPipelineFactory());
        connectFuture = bootstrap.connect(new InetSocketAddress(serverConfig.getHost(), serverConfig.getPort()));
        // Blocks the calling thread until the attempt succeeds or fails.
        connectFuture.awaitUninterruptibly();
        if (connectFuture == null || !connectFuture.isSuccess()) {
            Logger.d(TAG, "connect error");
            close2();
            throw new ConnectException("socket connection error.");
        }else{
            Logger.d(TAG, "connect success");
        }
    }

    public boolean isConnected2() {
        return connectFuture != null && connectFuture.isSuccess() && !closed;
    }

    public void close2() {
        Logger.d(TAG, "close");
        // Set first so isConnected2 is false even if a step below throws; finally drops the
        // references either way, so a second call only prints the resulting exception.
        closed = true;
        try {
            connectFuture.getChannel().close();
            channelFactory.releaseExternalResources();
            bootstrap.releaseExternalResources();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connectFuture = null;
            channelFactory = null;
            bootstrap = null;
        }
    }

    public void send(String data) {
        if (connectFuture == null || data == null) return;
        // MessageEncoder turns the string into zero-terminated bytes; an unwritable channel drops
        // the message after logging.
        if (connectFuture.getChannel().isWritable()) {
            Logger.d(TAG, "sendMsg:" + data);
            connectFuture.getChannel().write(data);
        } else {
            Logger.d(TAG, "sendMsg false: channel closed " + connectFuture.getChannel().isConnected());
        }
    }
}
