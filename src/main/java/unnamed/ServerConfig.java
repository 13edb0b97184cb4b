/*
 * Holds the host and port TcpConnection connects to, with a basic validity check.
 */
package unnamed;

import android.text.TextUtils;

public class ServerConfig {
    private String host;
    private int port;

    public ServerConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Requires a non-empty host and a port of zero or more; no upper bound is checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.host) && this.port >= 0;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    @Override
    public String toString() {
        return "ServerConfig [host=" + this.host + ", port=" + this.port + "]";
    }
}
