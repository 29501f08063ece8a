package id.sch.mulia.kymmobile;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request body to the server and returns the response body as text.
 */
public class HttpClient {
    /**
     * One client shared by every HttpClient, so creating one per request still reuses OkHttp's
     * connections.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public String doPostBody(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        // Closing the response frees its connection, so the body is read in full first.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
