/*
 * Stand-in for the app's backend server, for the start and the tests: not the real backend.
 *
 * A loopback HTTP/1.1 server speaking the protocol that the app's own writer and reader implement.
 * A POST carries a chunked body with one JSON command collection per chunk
 * ({"vars", "ver", "cmds":[{"c","p"}], "serial"}; a chunk whose data starts with the gzip magic is
 * gunzipped). Each command the app sends is answered with the commands that the reply file lists
 * under its name, as one {"ver","serial","cmds"} message per chunk, after a status line with its
 * reason phrase and the x-telbero-api-cserial acknowledgement header. The body ends with a zero
 * chunk and the connection closes. A GET serves the files beside the reply file.
 *
 * Reply file: a JSON object mapping a command name to the list of commands to answer it with. In
 * their string values ${base} is this server's URL (ending in "/"), ${p.KEY} the parameter KEY of
 * the command answered, and ${file:NAME} the text of the file NAME beside the reply file.
 *
 * Protocol switches, off unless the reply file sets them in its "_session" object or a test calls
 * set(name, value) (a test's value wins):
 * "stream": true  the reply carries x-telbero-api: brofist; its head goes out with the first
 *                 message, each message is answered at once, and the connection stays open until
 *                 the app ends its body;
 * "gzip": true    reply chunks are gzipped, with Content-Encoding: gzip;
 * "msgpack": true replies are MessagePack maps, with Content-Type: application/msgpack;
 * "setCookie": S  each reply carries the header Set-Cookie: S (a list: one such header per value);
 * "redirect": U   a request to any other path than U's is answered 302 with Location: U (${base}
 *                 is replaced); a list of them is a chain: a request to one of them goes on to the
 *                 next, and only the last one answers;
 * "ackOnResend": true  a serial is acknowledged only when it arrives the second time.
 * Each message and keep-alive that arrives is kept as an Arrival: its connection (numbered from 1),
 * path, request headers and time.
 */
package com.telbero.backend.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.msgpack.MessagePack;
import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;

public class BackendStandIn {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(base|p\\.[A-Za-z0-9_]+)\\}");
    private static final Pattern FILE_PLACEHOLDER = Pattern.compile("\\$\\{file:([^}]+)\\}");

    private final Gson gson = new Gson();
    private final File replyFile;
    private final ServerSocket serverSocket;
    private final List<Map<String, Object>> receivedMessages = new ArrayList<>();
    private final List<Arrival> arrivals = new ArrayList<>();
    private final Map<String, Object> switches = new ConcurrentHashMap<>();
    private final Set<Object> seenSerials = new HashSet<>();
    private int serverSerial = 0;
    private int connections = 0;

    /** A message or keep-alive as it arrived. */
    public static final class Arrival {
        public final int connection;
        public final String path;
        public final Map<String, String> headers;
        public final boolean gzipped;
        public final long time = System.currentTimeMillis();
        public final Map<String, Object> message;

        Arrival(int connection, String path, Map<String, String> headers, boolean gzipped, Map<String, Object> message) {
            this.connection = connection;
            this.path = path;
            this.headers = headers;
            this.gzipped = gzipped;
            this.message = message;
        }

        public boolean isKeepAlive() {
            return !message.containsKey("cmds");
        }
    }

    public BackendStandIn(int port, File replyFile) throws IOException {
        this.replyFile = replyFile.getAbsoluteFile();
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "backend-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getBaseUrl() {
        return "http://localhost:" + serverSocket.getLocalPort() + "/";
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** Sets a protocol switch (see the top comment); null clears it. */
    public void set(String name, Object value) {
        if (value == null) {
            switches.remove(name);
        } else {
            switches.put(name, value);
        }
    }

    /** Every message and keep-alive received so far, in arrival order. */
    public synchronized List<Arrival> getArrivals() {
        return new ArrayList<>(arrivals);
    }

    /** Every command collection received so far, in arrival order. */
    public synchronized List<Map<String, Object>> getReceivedMessages() {
        return new ArrayList<>(receivedMessages);
    }

    /** Waits for the first received command of that name and returns its parameters, or null. */
    public synchronized Map<String, Object> awaitCommand(String name, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Map<String, Object> message : receivedMessages) {
                for (Map<String, Object> cmd : commandsOf(message)) {
                    if (name.equals(cmd.get("c"))) {
                        Object params = cmd.get("p");
                        return params instanceof Map ? (Map<String, Object>) params : new LinkedHashMap<>();
                    }
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    private static List<Map<String, Object>> commandsOf(Map<String, Object> message) {
        Object cmds = message.get("cmds");
        return cmds instanceof List ? (List<Map<String, Object>>) cmds : new ArrayList<>();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread handler = new Thread(() -> handle(socket), "backend-stand-in-connection");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        int connection;
        synchronized (this) {
            connection = ++connections;
        }
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            String header;
            while ((header = readLine(in)) != null && !header.isEmpty()) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            if ("GET".equals(parts[0])) {
                serveFile(parts[1], out);
            } else {
                answerCommands(new Exchange(connection, parts[1], headers, out), in);
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    /** One POST: its request, the switches read when it began, and what has been answered. */
    private final class Exchange {
        final int connection;
        final String path;
        final Map<String, String> headers;
        final OutputStream out;
        final Map<String, Object> table;
        boolean headSent;
        int lastSerial;

        Exchange(int connection, String path, Map<String, String> headers, OutputStream out) throws IOException {
            this.connection = connection;
            this.path = path;
            this.headers = headers;
            this.out = out;
            this.table = gson.fromJson(Files.readString(replyFile.toPath()), new TypeToken<Map<String, Object>>() { }.getType());
        }

        Object option(String name) {
            Object value = switches.get(name);
            Object session = table.get("_session");
            return value != null || !(session instanceof Map) ? value : ((Map<?, ?>) session).get(name);
        }

        boolean on(String name) {
            return Boolean.TRUE.equals(option(name));
        }

        /** The redirect target when this request has to go there, else null. */
        String redirect() throws IOException {
            Object target = option("redirect");
            if (target == null) {
                return null;
            }
            List<?> chain = target instanceof List ? (List<?>) target : List.of(target);
            for (int i = chain.size() - 1; i >= 0; i--) {
                String location = String.valueOf(substitute(chain.get(i), new LinkedHashMap<>()));
                if (new URL(location).getPath().equals(path)) {
                    return i + 1 < chain.size() ? String.valueOf(substitute(chain.get(i + 1), new LinkedHashMap<>())) : null;
                }
            }
            return String.valueOf(substitute(chain.get(0), new LinkedHashMap<>()));
        }

        void sendHead(int ack) throws IOException {
            headSent = true;
            String location = redirect();
            StringBuilder head = new StringBuilder(location != null ? "HTTP/1.1 302 Found\r\nLocation: " + location + "\r\n" : "HTTP/1.1 200 OK\r\n")
                    .append("Content-Type: ").append(on("msgpack") ? "application/msgpack" : "application/json").append("\r\n")
                    .append("Transfer-Encoding: chunked\r\n")
                    .append("x-telbero-api-cserial: ").append(ack).append("\r\n");
            if (on("stream")) {
                head.append("x-telbero-api: brofist\r\n");
            }
            if (on("gzip")) {
                head.append("Content-Encoding: gzip\r\n");
            }
            Object cookies = option("setCookie");
            for (Object cookie : cookies instanceof List ? (List<?>) cookies : cookies == null ? List.of() : List.of(cookies)) {
                head.append("Set-Cookie: ").append(cookie).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** Answers with one message holding these commands, unless there are none or the request is redirected. */
        void reply(List<Map<String, Object>> replies) throws IOException {
            if (replies.isEmpty() || redirect() != null) {
                return;
            }
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("ver", "1.2");
            message.put("serial", nextServerSerial());
            message.put("cmds", replies);
            writeChunk(out, encode(message, on("msgpack"), on("gzip")));
            out.flush();
        }
    }

    private void answerCommands(Exchange exchange, InputStream in) throws IOException {
        List<Map<String, Object>> replies = new ArrayList<>();
        byte[] chunk;
        while ((chunk = readChunk(in)) != null) {
            boolean gzipped = chunk.length > 2 && (chunk[0] & 0xff) == 0x1f && (chunk[1] & 0xff) == 0x8b;
            if (gzipped) {
                chunk = new GZIPInputStream(new ByteArrayInputStream(chunk)).readAllBytes();
            }
            Map<String, Object> message = gson.fromJson(new String(chunk, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
            if (message == null) {
                continue;
            }
            boolean resent;
            synchronized (this) {
                arrivals.add(new Arrival(exchange.connection, exchange.path, exchange.headers, gzipped, message));
                if (!message.containsKey("cmds")) {
                    notifyAll();
                    continue; // a keep-alive
                }
                receivedMessages.add(message);
                resent = !seenSerials.add(message.get("serial"));
                notifyAll();
            }
            if (message.get("serial") instanceof Number) {
                int serial = ((Number) message.get("serial")).intValue();
                exchange.lastSerial = Math.max(exchange.lastSerial, exchange.on("ackOnResend") && !resent ? serial - 1 : serial);
            }
            for (Map<String, Object> cmd : commandsOf(message)) {
                replies.addAll(repliesFor(exchange.table, cmd));
            }
            if (exchange.on("stream") || exchange.redirect() != null) {
                if (!exchange.headSent) {
                    exchange.sendHead(exchange.lastSerial);
                }
                exchange.reply(replies);
                replies.clear();
                if (exchange.redirect() != null) {
                    return;
                }
            }
        }
        if (!exchange.headSent) {
            exchange.sendHead(exchange.lastSerial);
        }
        exchange.reply(replies);
        exchange.out.write("0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        exchange.out.flush();
    }

    private synchronized int nextServerSerial() {
        return ++serverSerial;
    }

    /**
     * A message as JSON or MessagePack, gzipped or not. The reader skips chunks of 2 and 22 bytes as
     * keep-alives, so JSON of that size gets a trailing space (MessagePack messages are longer).
     */
    private byte[] encode(Map<String, Object> message, boolean msgpack, boolean gzip) throws IOException {
        String json = gson.toJson(message);
        while (true) {
            byte[] data = msgpack ? new MessagePack().write(toValue(message)) : json.getBytes(StandardCharsets.UTF_8);
            if (gzip) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(data);
                }
                data = zipped.toByteArray();
            }
            if (data.length != 2 && data.length != 22) {
                return data;
            }
            json += " ";
        }
    }

    private static Value toValue(Object value) {
        if (value instanceof Map) {
            List<Value> pairs = new ArrayList<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                pairs.add(ValueFactory.createRawValue(String.valueOf(e.getKey())));
                pairs.add(toValue(e.getValue()));
            }
            return ValueFactory.createMapValue(pairs.toArray(new Value[0]));
        }
        if (value instanceof List) {
            List<Value> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(toValue(item));
            }
            return ValueFactory.createArrayValue(items.toArray(new Value[0]));
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) ? ValueFactory.createIntegerValue((long) d) : ValueFactory.createFloatValue(d);
        }
        if (value instanceof Boolean) {
            return ValueFactory.createBooleanValue((Boolean) value);
        }
        return value == null ? ValueFactory.createNilValue() : ValueFactory.createRawValue(String.valueOf(value));
    }

    private static void writeChunk(OutputStream out, byte[] data) throws IOException {
        out.write((Integer.toHexString(data.length) + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private List<Map<String, Object>> repliesFor(Map<String, Object> table, Map<String, Object> cmd) throws IOException {
        Object listed = table.get(String.valueOf(cmd.get("c")));
        List<Map<String, Object>> replies = new ArrayList<>();
        if (listed instanceof List) {
            Map<String, Object> params = cmd.get("p") instanceof Map ? (Map<String, Object>) cmd.get("p") : new LinkedHashMap<>();
            for (Object reply : (List<?>) listed) {
                replies.add((Map<String, Object>) substitute(reply, params));
            }
        }
        return replies;
    }

    private Object substitute(Object value, Map<String, Object> params) throws IOException {
        if (value instanceof String) {
            Matcher m = PLACEHOLDER.matcher((String) value);
            StringBuffer text = new StringBuffer();
            while (m.find()) {
                String key = m.group(1);
                Object replacement = "base".equals(key) ? getBaseUrl() : params.get(key.substring(2));
                m.appendReplacement(text, Matcher.quoteReplacement(replacement == null ? "" : String.valueOf(replacement)));
            }
            m.appendTail(text);
            Matcher f = FILE_PLACEHOLDER.matcher(text.toString());
            StringBuffer withFiles = new StringBuffer();
            while (f.find()) {
                String content = Files.readString(new File(replyFile.getParentFile(), f.group(1)).toPath());
                f.appendReplacement(withFiles, Matcher.quoteReplacement(content));
            }
            f.appendTail(withFiles);
            return withFiles.toString();
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                copy.put(e.getKey(), substitute(e.getValue(), params));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(substitute(item, params));
            }
            return copy;
        }
        return value;
    }

    private void serveFile(String path, OutputStream out) throws IOException {
        String name = path.split("\\?")[0].replaceFirst("^/+", "");
        File file = new File(replyFile.getParentFile(), name);
        boolean found = !name.contains("..") && file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
        String type = name.endsWith(".html") ? "text/html" : name.endsWith(".css") ? "text/css"
                : name.endsWith(".js") ? "text/javascript" : name.endsWith(".png") ? "image/png" : "text/plain";
        String head = (found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    /** One chunk's data; null at the zero chunk, the end of the input or a chunk whose data does not end with CRLF. */
    private static byte[] readChunk(InputStream in) throws IOException {
        String line;
        do {
            line = readLine(in);
            if (line == null) {
                return null;
            }
        } while (line.trim().isEmpty());
        int length = Integer.parseInt(line.trim(), 16);
        if (length == 0) {
            return null;
        }
        byte[] data = in.readNBytes(length);
        return data.length == length && "".equals(readLine(in)) ? data : null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
