/*
 * Opens the URL with java.net and wraps the resulting HttpURLConnection in an anonymous
 * HttpConnection whose methods forward to it. Callers see only the MIDP interface.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens connections by URL. Only http: (and https:) URLs are supported, over java.net.HttpURLConnection.
 */
public class Connector {
    public static Connection open(String name) throws IOException {
        // The cast holds for http: and https: URLs, whose java.net handlers return
        // HttpURLConnection objects.
        final HttpURLConnection connection = (HttpURLConnection) new URL(name).openConnection();
        return new HttpConnection() {
            @Override
            public void setRequestMethod(String method) throws IOException {
                connection.setRequestMethod(method);
            }

            @Override
            public InputStream openInputStream() throws IOException {
                return connection.getInputStream();
            }

            @Override
            public void close() {
                connection.disconnect();
            }
        };
    }
}
