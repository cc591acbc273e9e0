package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An HTTP connection as MIDP gives it; Connector returns it for http: URLs.
 */
public interface HttpConnection extends Connection {
    String GET = "GET";

    void setRequestMethod(String method) throws IOException;

    /** Sends the request and returns the response body; fails with an IOException when the host cannot be reached. */
    InputStream openInputStream() throws IOException;
}
