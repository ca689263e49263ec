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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class BackendStandIn {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(base|p\\.[A-Za-z0-9_]+)\\}");
    private static final Pattern FILE_PLACEHOLDER = Pattern.compile("\\$\\{file:([^}]+)\\}");

    private final Gson gson = new Gson();
    private final File replyFile;
    private final ServerSocket serverSocket;
    private final List<Map<String, Object>> receivedMessages = new ArrayList<>();
    private int serverSerial = 0;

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
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String header;
            do {
                header = readLine(in); // the request headers: nothing here depends on them
            } while (header != null && !header.isEmpty());
            String[] parts = requestLine.split(" ");
            if ("GET".equals(parts[0])) {
                serveFile(parts[1], out);
            } else {
                answerCommands(in, out);
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private void answerCommands(InputStream in, OutputStream out) throws IOException {
        List<Map<String, Object>> replies = new ArrayList<>();
        int lastSerial = 0;
        byte[] chunk;
        while ((chunk = readChunk(in)) != null) {
            if (chunk.length > 2 && (chunk[0] & 0xff) == 0x1f && (chunk[1] & 0xff) == 0x8b) {
                chunk = new GZIPInputStream(new ByteArrayInputStream(chunk)).readAllBytes();
            }
            Map<String, Object> message = gson.fromJson(new String(chunk, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
            if (message == null || !message.containsKey("cmds")) {
                continue; // a keep-alive
            }
            synchronized (this) {
                receivedMessages.add(message);
                notifyAll();
            }
            if (message.get("serial") instanceof Number) {
                lastSerial = Math.max(lastSerial, ((Number) message.get("serial")).intValue());
            }
            for (Map<String, Object> cmd : commandsOf(message)) {
                replies.addAll(repliesFor(cmd));
            }
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n")
                .append("Content-Type: application/json\r\n")
                .append("Transfer-Encoding: chunked\r\n")
                .append("x-telbero-api-cserial: ").append(lastSerial).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!replies.isEmpty()) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("ver", "1.2");
            message.put("serial", nextServerSerial());
            message.put("cmds", replies);
            writeChunk(out, gson.toJson(message));
        }
        out.write("0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private synchronized int nextServerSerial() {
        return ++serverSerial;
    }

    /** The reader skips chunks of 2 and 22 bytes as keep-alives, so a message of that size is padded. */
    private static void writeChunk(OutputStream out, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        if (data.length == 2 || data.length == 22) {
            data = (json + " ").getBytes(StandardCharsets.UTF_8);
        }
        out.write((Integer.toHexString(data.length) + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private List<Map<String, Object>> repliesFor(Map<String, Object> cmd) throws IOException {
        Map<String, Object> table = gson.fromJson(Files.readString(replyFile.toPath()),
                new TypeToken<Map<String, Object>>() { }.getType());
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

    /** One chunk's data; null at the zero chunk or the end of the input. */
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
        return data.length == length ? data : null;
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
