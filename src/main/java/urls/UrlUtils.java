package urls;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Server address helpers.
 */
public final class UrlUtils {
    public static final int TIMEOUT_MS = 3000;

    /** The address trimmed, with http:// when it names no scheme. */
    public static String normalize(String url) {
        String trimmed = url.trim();
        return trimmed.contains("://") ? trimmed : "http://" + trimmed;
    }

    /** True when an HTTP GET of the address answers below 400; any failure is false. */
    public static boolean isAvailable(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                return connection.getResponseCode() < 400;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
