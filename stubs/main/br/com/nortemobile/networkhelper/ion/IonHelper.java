// Stand-in for the networkhelper library's Ion wrapper (no registry serves it): one real HTTP
// request with HttpURLConnection off the main thread, its JSON reply handed to the listener on the
// main thread.
package br.com.nortemobile.networkhelper.ion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.nortemobile.networkhelper.error.NetworkException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class IonHelper {

    public interface IonHelperListener<T> {
        void onResult(T result);

        void onError(Exception e);
    }

    public static class Builder<T> {
        private String method = "GET";
        private String url;
        private Map<String, String> body;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private int timeOut = 30000;

        public Builder(Context context) {
        }

        public Builder<T> load(String method, String url) {
            this.method = method;
            this.url = url;
            return this;
        }

        public Builder<T> setBodyParameter(Map<String, String> parameters) {
            this.body = parameters;
            return this;
        }

        public Builder<T> header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder<T> setTimeOut(int milliseconds) {
            this.timeOut = milliseconds;
            return this;
        }

        public void asJsonObject(final IonHelperListener<JsonObject> listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            Thread thread = new Thread(() -> {
                try {
                    JsonObject result = JsonParser.parseString(executar()).getAsJsonObject();
                    main.post(() -> listener.onResult(result));
                } catch (Exception e) {
                    Exception erro = e instanceof SocketTimeoutException ? new TimeoutException(e.getMessage()) : e;
                    main.post(() -> listener.onError(erro));
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        private String executar() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod(method);
                connection.setConnectTimeout(timeOut);
                connection.setReadTimeout(timeOut);
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    connection.setRequestProperty(h.getKey(), h.getValue());
                }
                if (body != null) {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> p : body.entrySet()) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                    }
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                if (status >= 400) {
                    throw new NetworkException(status);
                }
                try (InputStream in = connection.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
