// Stand-in for the WeChat Work (企业微信) HTTP API server, written from the calls WeixinMessSendService makes:
// the real server cannot be reached from here. Not used by the application itself; tests start it in-process.
package com.almevel.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for the WeChat Work (企业微信) HTTP API, which cannot be reached from here. It answers the two calls
 * WeixinMessSendService makes, at the addresses the COMM_MESS dictionary rows (WeiXin: Turl, Murl) point to:
 * <ul>
 * <li>{@code /cgi-bin/gettoken?corpid=..&corpsecret=..}: issues an access token;</li>
 * <li>{@code /cgi-bin/message/send?access_token=..}: takes a message ({@code touser} "a|b", {@code text.content}),
 * records it, and names in {@code invaliduser} the recipients missing from its user directory.</li>
 * </ul>
 * Replies are single-line JSON with {@code errcode} 0 on success, as the real API's.
 * Run: {@code java -cp <classes and dependencies> com.almevel.stubs.WeixinWorkServer [port [userid ...]]}
 * (port 9088 by default; with no user ids every recipient is taken as known). Each message is printed as it comes.
 */
public class WeixinWorkServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final Set<String> users;
    private final String token = UUID.randomUUID().toString().replace("-", "");
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public WeixinWorkServer(int port, String... users) throws IOException {
        this.users = new HashSet<>(Arrays.asList(users));
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/cgi-bin/gettoken", this::getToken);
        server.createContext("/cgi-bin/message/send", this::send);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9088;
        String[] users = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0];
        new WeixinWorkServer(port, users).start();
        System.out.println("WeChat Work stand-in listening on port " + port);
    }

    public WeixinWorkServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies of the messages received, in order. */
    public List<String> messages() {
        return messages;
    }

    private void getToken(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (isBlank(query.get("corpid")) || isBlank(query.get("corpsecret"))) {
            reply.put("errcode", 40013);
            reply.put("errmsg", "invalid corpid or corpsecret");
        } else {
            reply.put("errcode", 0);
            reply.put("errmsg", "ok");
            reply.put("access_token", token);
            reply.put("expires_in", 7200);
        }
        reply(exchange, reply);
    }

    private void send(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!token.equals(query(exchange).get("access_token"))) {
            reply.put("errcode", 40014);
            reply.put("errmsg", "invalid access_token");
            reply(exchange, reply);
            return;
        }
        Map<?, ?> message = JSON.readValue(body, Map.class);
        List<String> invalid = new ArrayList<>();
        for (String user : String.valueOf(message.get("touser")).split("\\|")) {
            if (!users.isEmpty() && !users.contains(user)) {
                invalid.add(user);
            }
        }
        messages.add(body);
        System.out.println("WeChat Work stand-in received: " + body);
        reply.put("errcode", 0);
        reply.put("errmsg", "ok");
        if (!invalid.isEmpty()) {
            reply.put("invaliduser", String.join("|", invalid));
        }
        reply(exchange, reply);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }

    private static void reply(HttpExchange exchange, Map<String, Object> reply) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
