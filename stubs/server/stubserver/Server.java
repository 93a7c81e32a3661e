/*
 * Serves JSON over HTTP on localhost, choosing the handler by path: /orgs groups the organisations
 * in orgs.csv into letter sections and lists those whose city code shares the asked city's
 * province prefix, /arena gives the percentage of a city's accounts in accounts.csv with a lower
 * balance, and every other path returns the loans.csv offers whose range holds the asked
 * percentage. Each request rereads its CSV from stubs/server/stubserver under the working
 * directory, skipping lines that start with "#". Replies are always HTTP 200, and a missing or
 * malformed parameter shows up only as code 400 in the body.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's server: answers ApiService's and UserApiService's calls from the data
 * files beside it. Start it in the project folder: java stubs/server/stubserver/Server.java
 */
public class Server {
    /** Its province is nearby when the app names no city. */
    static final String DEFAULT_CITY = "320100";

    public static void main(String[] args) throws IOException {
        start(8090); // the port of the app's RetrofitClient.BASE_URL
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/orgs") ? orgs(exchange) : path.equals("/arena") ? arena(exchange) : loans(exchange))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Letter sections by the cities' pinyin, and the centres of the city's province. */
    static String orgs(HttpExchange exchange) throws IOException {
        String city = param(exchange, "city");
        if (city == null || city.length() == 1) {
            return fail("city missing or malformed");
        }
        String province = (city.isEmpty() ? DEFAULT_CITY : city).substring(0, 2);
        Map<String, StringJoiner> sections = new TreeMap<>();
        StringJoiner nearby = new StringJoiner(",");
        for (String[] row : rows("orgs.csv")) {
            String org = "{\"ccitycode\":\"" + row[0] + "\",\"corgname\":\"" + row[2] + "\"}";
            sections.computeIfAbsent(row[1].substring(0, 1).toUpperCase(), k -> new StringJoiner(",")).add(org);
            if (row[0].startsWith(province)) {
                nearby.add(org);
            }
        }
        StringJoiner list = new StringJoiner(",");
        sections.forEach((title, orgs) -> list.add("{\"sectiontitle\":\"" + title + "\",\"sectionorgs\":[" + orgs + "]}"));
        return ok("{\"list\":[" + list + "],\"nearbyOrgList\":[" + nearby + "]}");
    }

    /** 100 × the share of the city's accounts with a lower balance. */
    static String arena(HttpExchange exchange) throws IOException {
        String accountId = param(exchange, "accountId");
        String cityCode = param(exchange, "cityCode");
        if (accountId == null || cityCode == null) {
            return fail("accountId and cityCode are needed");
        }
        List<String[]> accounts = rows("accounts.csv").stream().filter(row -> row[1].equals(cityCode)).collect(Collectors.toList());
        double own = accounts.stream().filter(row -> row[0].equals(accountId)).mapToDouble(row -> Double.parseDouble(row[2])).max().orElse(-1);
        long below = accounts.stream().filter(row -> Double.parseDouble(row[2]) < own).count();
        return ok("{\"percentage\":" + (accounts.isEmpty() ? 0 : 100F * below / accounts.size()) + "}");
    }

    /** The offers whose lowest and highest percentage hold the asked one. */
    static String loans(HttpExchange exchange) throws IOException {
        float percentage;
        try {
            percentage = Float.parseFloat(param(exchange, "percentage"));
        } catch (NullPointerException | NumberFormatException e) {
            return fail("percentage missing or malformed");
        }
        StringJoiner contents = new StringJoiner(",");
        for (String[] row : rows("loans.csv")) {
            if (Float.parseFloat(row[5]) <= percentage && percentage <= Float.parseFloat(row[6])) {
                contents.add(String.format("{\"title\":\"%s\",\"tags\":\"%s\",\"content\":\"%s\",\"desc\":\"%s\",\"link\":\"%s\"}", (Object[]) row));
            }
        }
        return ok("{\"contents\":[" + contents + "]}");
    }

    static String param(HttpExchange exchange, String name) throws IOException {
        Matcher matcher = Pattern.compile("(^|&)" + name + "=([^&]*)").matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
        return matcher.find() ? URLDecoder.decode(matcher.group(2), "UTF-8") : null;
    }

    static List<String[]> rows(String file) throws IOException {
        return Files.readAllLines(Paths.get("stubs/server/stubserver", file), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#")).map(line -> line.split(",")).collect(Collectors.toList());
    }

    static String ok(String data) {
        return "{\"code\":0,\"message\":\"ok\",\"data\":" + data + "}";
    }

    static String fail(String message) {
        return "{\"code\":400,\"message\":\"" + message + "\"}";
    }
}
