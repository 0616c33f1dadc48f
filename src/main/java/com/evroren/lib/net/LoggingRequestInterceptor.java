/*
 * Spring RestTemplate interceptor that lets each exchange run, then writes the request method, URI
 * and body, the raw status code, and the response body to the debug log through the app's Log
 * helper. It holds no state of its own, so one instance can sit in the interceptor list of any
 * template.
 */
package com.evroren.lib.net;

import com.evroren.lib.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.CharBuffer;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class LoggingRequestInterceptor implements ClientHttpRequestInterceptor {

    /**
     * Capacity, in characters, of the buffer used to read the response body.
     */
    private static final int LOG_LIMIT = 3800;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // The request is executed before anything is logged, so the status code and body are
        // available; if execute throws, the exception propagates and nothing is logged.
        ClientHttpResponse response = execution.execute(request, body);
        log(request, body, response);
        return response;
    }

    private void log(HttpRequest request, byte[] body, ClientHttpResponse response) throws IOException {
        // Request bytes are decoded as UTF-8; an empty body leaves a blank line after the method
        // and URI.
        String requestBody = new String(body, "UTF-8");
        Log.d("Request " + request.getMethod() + " " + request.getURI() + "\n" + requestBody + "\n");

        Log.d("Response: " + response.getRawStatusCode() + "\n");

        // This reader uses the platform default charset, whereas the request body above is decoded
        // as UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody()));
        CharBuffer buffer = CharBuffer.allocate(LOG_LIMIT);

        // the body is logged in chunks of at most LOG_LIMIT characters
        while (reader.read(buffer) > 0) {
            buffer.flip();
            Log.d(buffer.toString());
        }
    }

}
