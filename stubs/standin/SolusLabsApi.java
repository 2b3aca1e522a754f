// Stand-in for the SolusLabs API service (README.md).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class SolusLabsApi {
    public static void main(String[] args) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        Set<String> linked = ConcurrentHashMap.newKeySet();
        http.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes());
            System.out.println("API " + exchange.getRequestURI() + " " + request);
            String uuid = request.replaceAll(".*\"uuid\":\"([^\"]*).*", "$1");
            String answer = "{\"accepted\":true}";
            if (exchange.getRequestURI().getPath().equals("/link")) {
                linked.add(exchange.getRequestURI().getQuery().substring(5));
            } else if (request.contains("\"uuid\"")) {
                answer = List.of(args).contains(request.replaceAll(".*\"name\":\"([^\"]*).*", "$1")) ? "{}"
                        : linked.contains(uuid) ? "{\"allowed\":true}"
                        : "{\"requires_challenge\":true,\"challenge_url\":\"http://127.0.0.1:" + args[0] + "/link?code=" + uuid + "\"}";
            }
            byte[] body = answer.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }
}
