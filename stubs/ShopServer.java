/*
 * Stand-in for the shop server (shop-server.example:8181), which can't be had here; tests only.
 * POST /eshop/pedido/{id}/detalle answers the lines its caller added for that order as a JSON array
 * (404 for an order it doesn't hold); GET of a line's "img" URL answers the placeholder stubs/articulo.png.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer implements HttpHandler {

    private final Map<String, JSONArray> detalles = new HashMap<>();
    private final Set<String> imagenes = new HashSet<>();
    private final HttpServer server;

    public ShopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8181), 0);
        server.createContext("/", this);
        server.start();
    }

    public synchronized void agregarLinea(String pedidoId, JSONObject linea) throws JSONException {
        if (!detalles.containsKey(pedidoId)) {
            detalles.put(pedidoId, new JSONArray());
        }
        detalles.get(pedidoId).put(linea);
        imagenes.add(URI.create(linea.getString("img")).getPath());
    }

    public void detener() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String ruta = exchange.getRequestURI().getPath();
        String[] partes = ruta.split("/");
        byte[] cuerpo = null;
        if (exchange.getRequestMethod().equals("POST") && ruta.matches("/eshop/pedido/[^/]+/detalle")
                && detalles.containsKey(partes[3])) {
            cuerpo = detalles.get(partes[3]).toString().getBytes("UTF-8");
        } else if (exchange.getRequestMethod().equals("GET") && imagenes.contains(ruta)) {
            cuerpo = Files.readAllBytes(Paths.get("stubs/articulo.png"));
        }
        if (cuerpo == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, cuerpo.length);
            exchange.getResponseBody().write(cuerpo);
        }
        exchange.close();
    }
}
