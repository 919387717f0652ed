// Stand-in for the Life Fitness licence server: answers every licence check with a refusal
// (status 1) and keeps the keys it was asked about. The SDK reaches it through the lf.api.baseUrl
// setting (see com.lf.api.config.ApiConfig). Start: java -cp target/classes com.lf.licenseserver.LicenseServerStandIn 8093
package com.lf.licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LicenseServerStandIn implements HttpHandler {
    private final HttpServer server;
    private final List<String> checkedKeys = Collections.synchronizedList(new ArrayList<String>());

    private LicenseServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    /**
     * @param port 0 picks a free port
     */
    public static LicenseServerStandIn start(int port) throws IOException {
        LicenseServerStandIn standIn = new LicenseServerStandIn(port);
        standIn.server.start();
        return standIn;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<String> getCheckedKeys() {
        return new ArrayList<String>(checkedKeys);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (exchange.getRequestURI().getPath().endsWith("/validate_license") && query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("licenseKey=")) {
                    checkedKeys.add(URLDecoder.decode(parameter.substring("licenseKey=".length()), "UTF-8"));
                }
            }
        }
        byte[] body = "{\"status\":\"1\",\"message\":\"invalid license key\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        LicenseServerStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        System.out.println("Life Fitness licence server stand-in (refuses every key) at " + standIn.getBaseUrl());
    }
}
