/*
 * Server replacement for friendmatch.example and streamhost.example: the socket.io matching server (port 3000),
 * the HTTP api, the room server and the stream and avatar files (port 80), from the data in the folder it is given.
 * It records each search and each HTTP request (reports and error reports among them) by printing it.
 */
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class Sunucu {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final JsonNode data;
    private final File folder;
    /**
     * Kept in memory only, so ids, likes, rooms and seen streams start over each time the process
     * starts.
     */
    private final Map<String, ObjectNode> usersByImei = new HashMap<>();
    private final Map<SocketIOClient, ObjectNode> online = new HashMap<>();
    private final List<SocketIOClient> waiting = new ArrayList<>();
    private final Map<String, Set<String>> streamsSeen = new HashMap<>();
    private final Map<String, Integer> likes = new ConcurrentHashMap<>();
    private final Map<String, Integer> liked = new ConcurrentHashMap<>();
    private final ConcurrentLinkedDeque<Long> matches = new ConcurrentLinkedDeque<>();
    private final Map<String, List<String>> rooms = new HashMap<>();
    private int nextId = 100;
    private int nextRoom = 1000;
    private int nextClient = 10_000_000;

    Sunucu(File folder) throws IOException {
        this.folder = folder;
        data = JSON.readTree(new File(folder, "veri.json"));
    }

    public static void main(String[] args) throws Exception {
        Sunucu sunucu = new Sunucu(new File(args.length > 0 ? args[0] : "stubs/data"));
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(3000);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer io = new SocketIOServer(config);
        io.addConnectListener(client -> client.sendEvent("id", client.getSessionId().toString()));
        io.addEventListener("bilgiler", String.class, (client, text, ack) -> sunucu.register(client, text));
        io.addEventListener("yeni_ara", String.class, (client, text, ack) -> sunucu.search(client));
        io.addDisconnectListener(sunucu::leave);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", sunucu::http);
        http.setExecutor(Executors.newCachedThreadPool());
        io.start();
        http.start();
        System.out.println("sunucu hazir");
    }

    /** "isim#avatarUrl#mail#cinsiyet#imei#=model": one db id for each imei; answers my_id, gold and banned. */
    synchronized void register(SocketIOClient client, String text) {
        String[] f = (text + " ").split("#", 6);
        ObjectNode user = usersByImei.get(f[4]);
        if (user == null) {
            String id = String.valueOf(nextId++);
            String avatar = f[1].isEmpty() ? "http://streamhost.example/avatar/kullanici.png" : f[1];
            user = JSON.createObjectNode().put("db_id", id).put("name", f[0]).put("av_url", avatar).put("sehir", "")
                    .put("gender", f[3].isEmpty() ? "0" : f[3]).put("bot", "0");
            usersByImei.put(f[4], user);
        }
        online.put(client, user);
        client.sendEvent("my_id", user.get("db_id").asText());
        // Gold and bans come only from veri.json, keyed by imei, and an imei missing from gold
        // gets 0.
        client.sendEvent("gold", data.get("gold").path(f[4]).asText("0"));
        if (data.get("banned").has(f[4])) {
            client.sendEvent("banned", data.get("banned").get(f[4]).asText());
        }
    }

    /** Pairs the user with another waiting user, else gives the next stream it has not seen, else keeps it waiting. */
    synchronized void search(SocketIOClient client) {
        ObjectNode user = online.get(client);
        if (user == null) {
            return;
        }
        System.out.println("yeni_ara " + user.get("db_id").asText());
        waiting.remove(client);
        // A waiting client is paired first, oldest first, and the caller was removed above so it
        // is never paired with itself.
        if (!waiting.isEmpty()) {
            SocketIOClient other = waiting.remove(0);
            String room = String.valueOf(nextRoom++);
            client.sendEvent("new_user", profile(online.get(other), room));
            other.sendEvent("new_user", profile(user, room));
            matches.add(System.currentTimeMillis());
            return;
        }
        Set<String> seen = streamsSeen.computeIfAbsent(user.get("db_id").asText(), k -> new HashSet<>());
        for (JsonNode stream : data.get("streams")) {
            // Set.add is false for a kanal already given, so each stream reaches a db id at most
            // once per run.
            if (seen.add(stream.get("kanal").asText())) {
                client.sendEvent("new_user", profile(stream, stream.get("kanal").asText()));
                matches.add(System.currentTimeMillis());
                return;
            }
        }
        waiting.add(client);
        client.sendEvent("new_user", "not_found");
    }

    synchronized void leave(SocketIOClient client) {
        waiting.remove(client);
        online.remove(client);
    }

    private String profile(JsonNode who, String kanal) {
        String id = who.get("db_id").asText();
        return ((ObjectNode) who.deepCopy()).put("kanal", kanal).put("begeni", String.valueOf(likes.getOrDefault(id, 0)))
                .put("begenilen", String.valueOf(liked.getOrDefault(id, 0))).toString();
    }

    private void http(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        System.out.println(exchange.getRequestMethod() + " " + path + (raw == null ? "" : "?" + URLDecoder.decode(raw, StandardCharsets.UTF_8)));
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String[] parts = path.split("/");
        byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
        int status = 200;
        if (path.equals("/api/last_match.php")) {
            // Counts only the matches from the last hour, which is 3600000 ms.
            matches.removeIf(time -> time < System.currentTimeMillis() - 3600_000);
            body = String.valueOf(matches.size()).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/api/like.php")) {
            likes.merge(query.get("target"), 1, Integer::sum);
            liked.merge(query.get("me"), 1, Integer::sum);
        } else if (parts.length == 3 && parts[1].equals("join")) {
            body = join(parts[2]).toString().getBytes(StandardCharsets.UTF_8);
        } else if (parts.length == 4 && parts[1].equals("leave")) {
            synchronized (this) {
                // Leaving a room that was never joined removes from a throwaway list, so no empty
                // room is created.
                rooms.getOrDefault(parts[2], new ArrayList<>()).remove(parts[3]);
            }
        } else if ((path.startsWith("/video/mp4/") || path.startsWith("/avatar/"))
                && new File(folder, parts[parts.length - 1]).isFile()) {
            body = Files.readAllBytes(new File(folder, parts[parts.length - 1]).toPath());
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A room holds two: the first is the initiator; a third joiner is told FULL. */
    private synchronized ObjectNode join(String room) {
        List<String> clients = rooms.computeIfAbsent(room, k -> new ArrayList<>());
        if (clients.size() >= 2) {
            return JSON.createObjectNode().put("result", "FULL");
        }
        String clientId = String.valueOf(nextClient++);
        clients.add(clientId);
        ObjectNode answer = JSON.createObjectNode().put("result", "SUCCESS");
        answer.putObject("params").put("room_id", room).put("client_id", clientId)
                .put("is_initiator", String.valueOf(clients.size() == 1));
        return answer;
    }
}
