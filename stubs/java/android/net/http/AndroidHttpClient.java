// Stand-in for android.net.http.AndroidHttpClient (gone from SDK 35): hands on to Apache httpclient.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public final class AndroidHttpClient {
    private final CloseableHttpClient client;

    /**
     * Only the http scheme is registered, so an https request fails in this stub, unlike Android's
     * AndroidHttpClient, which also registers an https socket factory.
     */
    private AndroidHttpClient(String userAgent) {
        // plain http only: httpclient's SSL factory clashes with the older org.apache.http classes in android-all
        client = HttpClients.custom().setUserAgent(userAgent).setConnectionManager(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
        }
    }
}
