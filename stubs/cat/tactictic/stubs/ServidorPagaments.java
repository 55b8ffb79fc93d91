/*
 * Serves two HTTPS endpoints using the key store loaded in the constructor. account-link answers
 * 400 when CompteClient is missing, JSON null or empty, and otherwise returns a JSON url ending in
 * the URL-encoded account. pagament replies 200 with a message quoting the request's Preu and a
 * paid flag read from the static pagat, which setPagat shares across every instance in the JVM.
 */
package cat.tactictic.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the payments backend (the billing service at https://servidor.example:8443/stripe/)
 * that AccountLink and PagamentTarjeta call. It charges nothing: every payment is answered unpaid,
 * unless test code has called setPagat(true).
 * It serves TLS with its own self-signed key in stubs/servidor.p12 (see README); the app's JVM
 * trusts it through -Djavax.net.ssl.trustStore.
 */
public class ServidorPagaments {

    private static final String MAGATZEM_CLAUS = "stubs/servidor.p12";
    private static final String CONTRASSENYA = "terrats";

    // Only test code changes it (setPagat).
    private static volatile boolean pagat = false;

    private HttpsServer servidor;

    public ServidorPagaments(int port) throws Exception {
        KeyStore claus = KeyStore.getInstance("PKCS12");
        try (FileInputStream fitxer = new FileInputStream(MAGATZEM_CLAUS)) {
            claus.load(fitxer, CONTRASSENYA.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(claus, CONTRASSENYA.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        servidor = HttpsServer.create(new InetSocketAddress(port), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(context));
        servidor.createContext("/stripe/account-link", this::accountLink);
        servidor.createContext("/stripe/pagament", this::pagament);
    }

    /**
     * For tests only: with true, the following payments are answered paid.
     */
    public static void setPagat(boolean p) {
        pagat = p;
    }

    public void start() {
        servidor.start();
    }

    public void stop() {
        servidor.stop(0);
    }

    private void accountLink(HttpExchange intercanvi) throws IOException {
        JsonElement compte = llegeix(intercanvi).get("CompteClient");
        if (compte == null || compte.isJsonNull() || compte.getAsString().isEmpty()) {
            respon(intercanvi, 400, "Falta el CompteClient");
            return;
        }
        JsonObject resposta = new JsonObject();
        resposta.addProperty("url", "https://servidor.example:8443/stripe/compte/"
                + URLEncoder.encode(compte.getAsString(), StandardCharsets.UTF_8));
        respon(intercanvi, 200, resposta.toString());
    }

    private void pagament(HttpExchange intercanvi) throws IOException {
        JsonObject peticio = llegeix(intercanvi);
        boolean p = pagat;
        JsonObject resposta = new JsonObject();
        resposta.addProperty("pagat", p);
        resposta.addProperty("missatge", "Pagament de " + peticio.get("Preu") + " € "
                + (p ? "acceptat" : "no efectuat"));
        respon(intercanvi, 200, resposta.toString());
    }

    private static JsonObject llegeix(HttpExchange intercanvi) throws IOException {
        try (InputStreamReader lector = new InputStreamReader(intercanvi.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(lector).getAsJsonObject();
        }
    }

    private static void respon(HttpExchange intercanvi, int codi, String cos) throws IOException {
        byte[] bytes = cos.getBytes(StandardCharsets.UTF_8);
        intercanvi.getResponseHeaders().set("Content-Type",
                codi == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        intercanvi.sendResponseHeaders(codi, bytes.length);
        try (OutputStream sortida = intercanvi.getResponseBody()) {
            sortida.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        new ServidorPagaments(port).start();
        System.out.println("Servidor de pagaments (substitut) a https://servidor.example:" + port + "/stripe/");
    }
}
