/*
 * Stand-in for the CelesTrak element server (not the real service): a small
 * HTTP proxy on 127.0.0.1 that answers a GET of any URL whose path ends in
 * /NORAD/elements/weather.txt with the element sets stored in weather.txt,
 * each epoch put at 00:00 UTC of the day of the request and both line
 * checksums recomputed; anything else gets 404. Point a JVM at it with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Usage: java stubs/celestrak/CelestrakStandIn.java PORT [weather.txt]
 */

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

public class CelestrakStandIn {

    public static void main(String[] argv) throws Exception {
        String file = argv.length > 1 ? argv[1] : "stubs/celestrak/weather.txt";
        HttpServer server = HttpServer.create(
            new InetSocketAddress("127.0.0.1", Integer.parseInt(argv[0])), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[0];
            int status = 404;
            if (exchange.getRequestMethod().equals("GET")
                && exchange.getRequestURI().getPath().endsWith("/NORAD/elements/weather.txt")) {
                body = current(Files.readAllLines(Paths.get(file))).getBytes(StandardCharsets.US_ASCII);
                status = 200;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Returns the element lines with today's epoch and fresh checksums. */
    private static String current(List<String> lines) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        String epoch = String.format("%02d%03d.00000000", today.getYear() % 100, today.getDayOfYear());
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            if (line.startsWith("1 ") && line.length() >= 69)
                line = line.substring(0, 18) + epoch + line.substring(32);
            if ((line.startsWith("1 ") || line.startsWith("2 ")) && line.length() >= 69)
                line = line.substring(0, 68) + checksum(line);
            text.append(line).append('\n');
        }
        return text.toString();
    }

    /** Sums the digits of columns 1-68, '-' counting 1, modulo 10. */
    private static int checksum(String line) {
        int sum = 0;
        for (char c : line.substring(0, 68).toCharArray())
            sum += Character.isDigit(c) ? c - '0' : c == '-' ? 1 : 0;
        return sum % 10;
    }
}
