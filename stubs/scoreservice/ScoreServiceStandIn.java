// A stand-in for the game's score server (the real one is not part of this project and is not
// rebuilt): it answers GET /scoreservice.php?a=... on 127.0.0.1 the way ScoreCanvas expects, keeps
// accounts and the rows sent with "add" in memory, and is lost when stopped.
// Start: java stubs/scoreservice/ScoreServiceStandIn.java 8765
package scoreservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServiceStandIn implements HttpHandler {
    private final HttpServer server;
    /** name -> password, set by the name's first request */
    private final Map<String, String> passwords = new HashMap<>();
    /** game id -> rows "name,points" in the order they were added */
    private final Map<String, List<String>> rows = new HashMap<>();

    private ScoreServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scoreservice.php", this);
    }

    /** Serves on 127.0.0.1:port (0 picks a free port, see getPort). */
    public static ScoreServiceStandIn start(int port) throws IOException {
        ScoreServiceStandIn s = new ScoreServiceStandIn(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The rows added for a game id, as "name,points". */
    public synchronized List<String> rows(String gameId) {
        return new ArrayList<>(rows.getOrDefault(gameId, new ArrayList<>()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String request = query != null && query.startsWith("a=") ? decode(query.substring(2)) : "";
        String answer = answer(request.split(",", -1));
        System.out.println("score service: " + request + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** "valid,name,password" and "add,name,password,gameId,points". */
    private synchronized String answer(String[] f) {
        if (f.length < 3 || !(f[0].equals("valid") && f.length == 3 || f[0].equals("add") && f.length == 5)) {
            return "ss:ER";
        }
        String password = passwords.putIfAbsent(f[1], f[2]);
        if (password != null && !password.equals(f[2])) {
            return "ss:ER";
        }
        if (f[0].equals("valid")) {
            return "ss:OK";
        }
        int points;
        try {
            points = Integer.parseInt(f[4]);
        } catch (NumberFormatException e) {
            return "ss:ER";
        }
        List<String> game = rows.computeIfAbsent(f[3], k -> new ArrayList<>());
        game.add(f[1] + "," + points);
        int rank = 1;
        for (String row : game) {
            if (Integer.parseInt(row.substring(row.lastIndexOf(',') + 1)) > points) {
                rank++;
            }
        }
        return "ss:OK" + rank;
    }

    /**
     * Undoes ScoreCanvas's encoding: "0x", then two hex digits per char (its low byte), each char
     * xor-ed with the char before it in plain text (the first with the length).
     */
    static String decode(String hex) {
        if (!hex.startsWith("0x") || hex.length() % 2 != 0) {
            return "";
        }
        int n = (hex.length() - 2) / 2;
        char[] cs = new char[n];
        int key = n & 0xff;
        for (int i = 0; i < n; i++) {
            int b = Integer.parseInt(hex.substring(2 + 2 * i, 4 + 2 * i), 16);
            cs[i] = (char) (b ^ key);
            key = cs[i];
        }
        return new String(cs);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        ScoreServiceStandIn s = start(port);
        System.out.println("Score service stand-in: http://127.0.0.1:" + s.getPort() + "/scoreservice.php?a=");
    }
}
