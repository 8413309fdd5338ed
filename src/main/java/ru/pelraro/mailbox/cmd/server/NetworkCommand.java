/*
 * Turns a command's class annotation and params object into an HTTP request and maps the answer to
 * a result, so subclasses supply only onPostExecuteRequest for a 200 answer. onExecute runs on the
 * command group executor and calls send. send builds the URL and the form by reflection, writes
 * any form body, and reads the whole answer into a Response before disconnecting.
 */
package ru.pelraro.mailbox.cmd.server;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A request to the API host of its CommandConfig: the path comes from the class's @UrlPath, the
 * query and form fields from the @Param fields of the params (static ones included). A 200 answer
 * goes to onPostExecuteRequest; any other answer, a failed connection or a rejected answer gives
 * an ERROR status (NOT_MODIFIED for 304).
 */
@LogConfig(logTag = "NetworkCommand", logLevel = Level.D)
public abstract class NetworkCommand<P, R> extends MailCommand<P, R> {
    private static final Log log = Log.getLog(NetworkCommand.class);
    /**
     * Connecting may take up to 15 s and each read up to 30 s; after that an IOException ends the
     * request as ERROR.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final CommandConfig config;

    protected NetworkCommand(P params, CommandConfig config) {
        super(params);
        this.config = config;
    }

    /**
     * Called only for a 200 answer, on the executor thread; what it returns becomes the command's
     * result.
     */
    protected abstract R onPostExecuteRequest(Response response) throws PostExecuteException;

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getCommandGroupExecutor();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected R onExecute(CommandContext context) {
        try {
            Response response = send();
            if (response.getCode() == HttpURLConnection.HTTP_OK) {
                return onPostExecuteRequest(response);
            }
            if (response.getCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // The status is returned as R through an unchecked cast; each subclass here
                // declares R as CommandStatus<?>.
                return (R) new CommandStatus.NOT_MODIFIED<>(response);
            }
            // Any code other than 200 and 304, e.g. 404 or 500, ends here, with the Response and
            // its body as data.
            log.e("Request failed: " + response);
            return (R) new CommandStatus.ERROR<>(response);
        } catch (IOException | PostExecuteException e) {
            log.e("Request failed", e);
            // The thrown exception itself, from the network or from parsing, is the data of the
            // ERROR status.
            return (R) new CommandStatus.ERROR<>(e);
        }
    }

    private Response send() throws IOException {
        // The host goes in as an encoded authority, so a port such as host:8080 is kept as is.
        Uri.Builder url = new Uri.Builder().scheme(config.getScheme()).encodedAuthority(config.getHost());
        for (String segment : getClass().getAnnotation(UrlPath.class).segments()) {
            url.appendPath(segment);
        }
        Uri.Builder form = new Uri.Builder();
        Object params = getParams();
        // Each @Param field of the params class is read, static ones through a null receiver.
        // Fields without the annotation or holding null are skipped, so a primitive long id is
        // always sent.
        if (params != null) {
            for (Field field : params.getClass().getDeclaredFields()) {
                Param param = field.getAnnotation(Param.class);
                Object value = param == null ? null : readField(field, params);
                // A GET field goes into the URL query. A POST field goes into a separate builder
                // used only to encode the form body. Values pass through String.valueOf, so folder
                // id 5 becomes folder=5.
                if (value != null) {
                    (param.method() == HttpMethod.GET ? url : form).appendQueryParameter(param.name(), String.valueOf(value));
                }
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", config.getUserAgent());
            // getEncodedQuery is null when no POST field was added. Only commands with a POST
            // value switch to POST with a form-urlencoded body; the others stay GET.
            String body = form.build().getEncodedQuery();
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // Codes below 400 read the normal stream and the others read the error stream, which
            // may be null and then gives an empty body.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            return new Response(code, in == null ? "" : read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static Object readField(Field field, Object params) {
        try {
            field.setAccessible(true);
            return field.get(Modifier.isStatic(field.getModifiers()) ? null : params);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end, then decodes the whole answer as
            // UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The server's answer: HTTP status code and body text.
     */
    public static class Response {
        private final int code;
        private final String body;

        public Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "Response{" + code + ", " + body + "}";
        }
    }

    /**
     * Thrown by onPostExecuteRequest when the answer cannot be used.
     */
    public static class PostExecuteException extends Exception {
        public PostExecuteException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
