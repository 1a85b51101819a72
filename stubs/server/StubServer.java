// The replacement server (stubs/server): stands in, on this machine, for every server the app names
// (the shop's Storefront API and the hosts of stubs/hosts). HTTPS on port 443 of the address that
// stubs/hosts gives its hosts (127.0.0.1) with a key
// store that keytool makes at start, its certificate naming every host of stubs/hosts; answers are
// computed from the request and stubs/data.json, and writes change the state for the rest of the run.
//
// java -cp <classes> StubServer <stubs folder> <output folder>
// writes <output>/truststore.p12 (password "changeit") for the clients, <output>/server.log, and
// <output>/ready once it listens.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final String PASSWORD = "changeit";

    /** One request: its host, path, query string, headers and body. */
    static final class Request {
        final String method;
        final String host;
        final String path;
        final String query;
        final HttpExchange exchange;
        final String body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getRawPath();
            query = exchange.getRequestURI().getRawQuery();
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** An answer: status and JSON body, or a body of another type as its bytes. */
    static final class Response {
        final int status;
        final Object body;
        final String contentType;

        Response(int status, Object body) {
            this(status, body, "application/json; charset=utf-8");
        }

        Response(int status, Object body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        byte[] bytes() {
            return body instanceof byte[] ? (byte[]) body
                    : (contentType.startsWith("application/json") ? Json.write(body) : String.valueOf(body))
                    .getBytes(StandardCharsets.UTF_8);
        }
    }

    /** One server of those the app names: which requests it takes, and its answer to them. */
    interface Api {
        boolean handles(Request request);

        Response answer(Request request);
    }

    public static void main(String[] args) throws Exception {
        Path stubs = Path.of(args[0]);
        Path out = Path.of(args[1]);
        Files.createDirectories(out);
        Path ready = out.resolve("ready");
        Files.deleteIfExists(ready);
        PrintStream log = new PrintStream(Files.newOutputStream(out.resolve("server.log")), true, "UTF-8");

        List<String> hosts = new ArrayList<>();
        String address = "127.0.0.1";
        for (String line : Files.readAllLines(stubs.resolve("hosts"))) {
            String[] words = line.trim().split("\\s+");
            if (!line.startsWith("#") && words.length > 1) {
                address = words[0];
                hosts.add(words[1]);
            }
        }
        SSLContext ssl = sslContext(out, hosts);

        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(stubs.resolve("data.json")));
        List<Api> apis = List.of(new ImagesApi(data), new StorefrontApi(data), new AppBackendApi(data),
                new VendorApi(data), new AssetsApi(data), new AdminCountriesApi(data),
                new ShopCatalogueApi(data), new SearchIntegrationApi(data), new NostoApi(data),
                new ShopCheckoutApi(data), new PaymentsApi());

        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            Response response;
            try {
                Request request = new Request(exchange);
                log.println(request.method + " https://" + request.host + request.path
                        + (request.query == null ? "" : "?" + request.query) + " " + request.body);
                synchronized (data) {
                    response = new Response(404, Map.of("error", "no such endpoint"));
                    for (Api api : apis) {
                        if (api.handles(request)) {
                            response = api.answer(request);
                            break;
                        }
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace(log);
                response = new Response(500, Map.of("error", String.valueOf(e)));
            }
            byte[] body = response.bytes();
            log.println("  -> " + response.status + " " + (response.body instanceof byte[] ? body.length + " bytes"
                    : new String(body, StandardCharsets.UTF_8)));
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop(0);
            ready.toFile().delete();
        }));
        Files.writeString(ready, "listening on " + address + ":443\n");
        log.println("listening on " + address + ":443 for " + hosts);
    }

    /** Makes the server's key store and the clients' trust store with keytool, anew at each start. */
    private static SSLContext sslContext(Path out, List<String> hosts) throws Exception {
        Path keyStore = out.resolve("server.p12");
        Path certificate = out.resolve("server.crt");
        Path trustStore = out.resolve("truststore.p12");
        for (Path p : List.of(keyStore, certificate, trustStore)) {
            Files.deleteIfExists(p);
        }
        // The certificate is self-signed and made anew at every start, so clients accept it only
        // through the truststore.p12 written beside it, unlike Shopify's Storefront API, whose
        // certificate chains to a public authority that clients trust by default.
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String host : hosts) {
            san.append(",dns:").append(host);
        }
        keytool("-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stubs", "-ext", san.toString(), "-keystore", keyStore.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "stubs", "-rfc", "-file", certificate.toString(),
                "-keystore", keyStore.toString(), "-storepass", PASSWORD);
        keytool("-importcert", "-noprompt", "-alias", "stubs", "-file", certificate.toString(),
                "-keystore", trustStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
    }
}
