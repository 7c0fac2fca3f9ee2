/*
 * Starts and stops tun2socks; starting may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface Tun2SocksControl {
    void startTun2Socks() throws IOException;
    void stopTun2Socks();
}
