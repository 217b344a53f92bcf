/*
 * Small working replacement of the promo server, not the real one: an HTTPS server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1:443, with the key that the build makes for
 * promo-api.example, answering PromoApi and TrackingApi in XML plist. An app id's content is the
 * file <data folder>/<app_id>.plist, read on each request: its sections screen, screen_order,
 * button and button_order answer the calls of those names. hello gives a new uuid each time; an
 * unknown app id gets an error answer; a section that the file lacks gets a 404; click and
 * impression posts are printed and accepted. Every request is printed and kept in requests.
 * Start: mvn test-compile exec:java@promo-server (port 443 needs root).
 */
package com.quarito.stubs;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PromoServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final File dataFolder;
    private final HttpsServer server;

    public PromoServer(File dataFolder, File keystore) throws Exception {
        this.dataFolder = dataFolder;
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String call = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (body.length == 0 ? "" : " " + PropertyListParser.parse(body).toJavaObject());
            int status = 200;
            NSObject answer;
            if (call.equals("hello")) {
                answer = answer("success", true, "uuid", UUID.randomUUID().toString());
            } else if (call.equals("click") || call.equals("impression")) {
                answer = answer("success", true);
            } else {
                File content = new File(dataFolder, query(exchange).get("app_id") + ".plist");
                answer = content.isFile() ? ((NSDictionary) PropertyListParser.parse(content)).get(call) : answer("error", "unknown app id");
                if (answer == null) {
                    status = 404;
                    answer = answer("error", "no " + call);
                }
            }
            requests.add(request);
            System.out.println(request + " -> " + status);
            byte[] reply = answer.toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/x-plist");
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static NSDictionary answer(Object... keysAndValues) {
        NSDictionary answer = new NSDictionary();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            answer.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return answer;
    }

    public static void main(String[] args) throws Exception {
        new PromoServer(new File(args[0]), new File(args[1]));
        System.out.println("Promo server replacement: https://promo-api.example on 127.0.0.1:443, content from " + args[0]);
    }
}
