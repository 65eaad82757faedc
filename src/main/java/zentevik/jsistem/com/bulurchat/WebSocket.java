/*
 * Each instance creates its own Socket.IO client for SUNUCU in an instance initializer, without
 * connecting it; a malformed address becomes a RuntimeException when the instance is built.
 */
package zentevik.jsistem.com.bulurchat;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

public class WebSocket {

    public static final String SUNUCU = "http://friendmatch.example:3000";

    private Socket mSocket;
    {
        try {
            mSocket = IO.socket(SUNUCU);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public Socket getSocket() {
        return mSocket;
    }
}
