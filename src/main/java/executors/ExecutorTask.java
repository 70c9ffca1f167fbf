/*
 * Builds the lookup URL from the bridge config plus the request's parameters as a query string. It
 * GETs that URL with timeouts and reads the "url" string from a JSON reply. Any exception leaves
 * address null. The callback is then called once with the result. run does not read kind.
 */
package executors;

import com.getcapacitor.BridgeActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

import requests.RequestBuilder;
import requests.RequestCallback;

import urls.UrlUtils;

/**
 * Sends a request off the UI thread. kind 4 is the address lookup: a GET of lookup.url of
 * capacitor.config.json with the request's parameters; the answer's url, or null on any
 * failure, goes to the callback.
 */
public final class ExecutorTask implements Runnable {
    public final int kind;
    public final Object target;
    public final RequestBuilder request;
    public final RequestCallback callback;

    public ExecutorTask(Object target, RequestBuilder request, RequestCallback callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        String address = null;
        try {
            // target must be a BridgeActivity. A config without a "lookup" object or its "url"
            // string throws JSONException, caught below.
            StringBuilder url = new StringBuilder(((BridgeActivity) target).getBridge().getConfig().json.getJSONObject("lookup").getString("url"));
            // The first parameter gets '?' and later ones '&'. For example, {a=1, b=x y} gives
            // base?a=1&b=x+y, because URLEncoder turns spaces into '+'. HashMap gives the
            // parameters in no set order.
            char separator = '?';
            for (Object entry : request.params.values.entrySet()) {
                Map.Entry param = (Map.Entry) entry;
                url.append(separator).append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                separator = '&';
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(UrlUtils.TIMEOUT_MS);
            connection.setReadTimeout(UrlUtils.TIMEOUT_MS);
            // getInputStream throws on an HTTP error status, and the reply must be a JSON object
            // with a string "url"; either failure ends in null.
            try (InputStream in = connection.getInputStream()) {
                address = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("url");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // A failed lookup hands on null.
        }
        // This call sits outside the try, so the callback hears back on success and failure alike.
        callback.onResult(address);
    }
}
