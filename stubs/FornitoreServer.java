/*
 * Stand-in for the supplier's report server (www.farmacia.example / www.fornitore.example), which
 * can't be had here. It serves /farmaciaplus/farmaciaplus.php over plain HTTP on port 80 of this
 * machine (or the port given as first argument): a TYPE=SIGNAL request with a drug name (NOME) is
 * recorded, with its code (CODMINSAN), as a line appended to stubs/segnalazioni.txt (or the file
 * given as second argument) and printed, and is answered OK; any other request is answered ERRORE.
 * The app reaches it through stubs/hosts (-Djdk.net.hosts.file). Start: java stubs/FornitoreServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FornitoreServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String file = args.length > 1 ? args[1] : "stubs/segnalazioni.txt";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/farmaciaplus/farmaciaplus.php", exchange -> answer(exchange, file));
        server.start();
        System.out.println("FornitoreServer in ascolto sulla porta " + port);
    }

    private static void answer(HttpExchange exchange, String file) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String reply = "ERRORE";
        String nome = query.get("NOME");
        if ("SIGNAL".equals(query.get("TYPE")) && nome != null && !nome.isEmpty()) {
            String line = "SEGNALAZIONE NOME=" + nome + " CODMINSAN=" + query.getOrDefault("CODMINSAN", "");
            synchronized (FornitoreServer.class) {
                try (Writer out = new FileWriter(file, StandardCharsets.UTF_8, true)) {
                    out.write(line + "\n");
                }
            }
            System.out.println(line);
            reply = "OK";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
