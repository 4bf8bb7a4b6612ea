// Stands in for the app's servers: the portal's sign-in, the feeds and articles, the intranet
// images and the video service. Every answer is worked out from the request and the files in the
// data folder; with-server.sh starts it for the tests and for the app.
//
//   java stubs/server/StandInServer.java <dataDir> <keystore.jks> <storepass> [httpPort httpsPort [address]]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    private static final String XML = "text/xml; charset=utf-8";

    private final Path mData;
    /** Token lifetime, accepted video key pairs and the error messages. */
    private final Properties mSettings;
    /** E-mail = password. */
    private final Properties mUsers;
    /** Per video id: title and duration in seconds. */
    private final Properties mVideos;
    /** Issued tokens and when each expires (epoch milliseconds). */
    private final Map<String, Long> mTokens = new ConcurrentHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();

    /** One answer: status, content type and body. */
    record Answer(int status, String type, byte[] body) {
        static Answer xml(String body) {
            return new Answer(200, XML, body.getBytes(UTF_8));
        }

        static Answer notFound() {
            return new Answer(404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        StandInServer server = new StandInServer(Paths.get(args[0]).toAbsolutePath().normalize());
        int httpPort = args.length > 3 ? Integer.parseInt(args[3]) : 80;
        int httpsPort = args.length > 4 ? Integer.parseInt(args[4]) : 443;

        InetAddress loopback = args.length > 5 ? InetAddress.getByName(args[5]) : InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(Paths.get(args[1]), args[2].toCharArray())));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", server::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("ready");
    }

    private static SSLContext sslContext(Path keyStoreFile, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    StandInServer(Path data) throws IOException {
        mData = data;
        mSettings = load("settings.properties");
        mUsers = load("users.properties");
        mVideos = load("videos.properties");
    }

    private Properties load(String name) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(mData.resolve(name))) {
            properties.load(in);
        }
        return properties;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Query parameters and, for the video service's POSTs, the form fields.
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        String base = (exchange instanceof HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host");

        Answer answer;
        try {
            answer = answer(path, params, base);
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Answer(500, "text/plain", e.toString().getBytes(UTF_8));
        }
        System.out.println(exchange.getRequestMethod() + " " + base + path + " -> " + answer.status());

        exchange.getResponseHeaders().set("Content-Type", answer.type());
        exchange.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body());
        }
    }

    private Answer answer(String path, Map<String, String> params, String base) throws IOException {
        if (path.equals("/Public/GenerateToken.aspx")) {
            return signIn(params.getOrDefault("login", ""), params.getOrDefault("password", ""));
        } else if (path.startsWith("/rest/latest/")) {
            return videoService(path.substring("/rest/latest/".length()), params, base);
        } else if (path.matches("/streams/[^/]+/index\\.m3u8")) {
            return stream(path.split("/")[2]);
        } else if (path.matches("(?i).*\\.(png|jpe?g|gif)")) {
            return image(path, params.get("w"));
        } else if (path.endsWith(".aspx")) {
            return feedOrArticle(path.substring(1, path.length() - ".aspx".length()), params);
        }
        return Answer.notFound();
    }

    /** A valid pair gets a fresh token that lives for token.lifetime.seconds. */
    private Answer signIn(String login, String password) {
        if (login.isEmpty() || password.isEmpty()) {
            return Answer.xml(errorData("message.signin.empty"));
        }
        if (!password.equals(mUsers.getProperty(login))) {
            return Answer.xml(errorData("message.signin.wrong"));
        }
        String token = new BigInteger(160, mRandom).toString(36);
        long lifetime = Long.parseLong(mSettings.getProperty("token.lifetime.seconds"));
        mTokens.put(token, System.currentTimeMillis() + lifetime * 1000);
        return Answer.xml("<data><token>" + token + "</token><valid>true</valid></data>");
    }

    /**
     * A feed is feeds/NAME.xml, or feeds/NAME-LANG.xml when a language is asked for; an article is
     * articles/PATH.xml for the link PATH.aspx. Both need a live token.
     */
    private Answer feedOrArticle(String name, Map<String, String> params) throws IOException {
        String lang = params.get("lang");
        Path feed = mData.resolve("feeds").resolve(name + (lang == null ? "" : "-" + lang.toUpperCase()) + ".xml").normalize();
        Path article = mData.resolve("articles").resolve(name + ".xml").normalize();
        Path file = Files.isRegularFile(feed) ? feed : article;
        if (!file.startsWith(mData) || !Files.isRegularFile(file)) {
            return Answer.notFound();
        }

        String token = params.get("token");
        Long expiry = token == null ? null : mTokens.get(token);
        if (expiry == null) {
            return Answer.xml(errorData("message.token.unknown"));
        }
        if (expiry < System.currentTimeMillis()) {
            mTokens.remove(token);
            return Answer.xml(errorData("message.token.expired"));
        }
        return new Answer(200, XML, Files.readAllBytes(file));
    }

    /** The error form the app's parsers look for: it must start with exactly "<data>". */
    private String errorData(String messageKey) {
        return "<data><error>" + escape(mSettings.getProperty(messageKey)) + "</error><valid>false</valid></data>";
    }

    /**
     * get_video_source_list.xml and get_video_object.xml. A key pair is accepted when the settings
     * name its developer key under video.key.API_KEY; a refused call answers an error element and
     * no video, so the app tries its next pair.
     */
    private Answer videoService(String call, Map<String, String> form, String base) {
        String apiKey = form.get("api_key");
        String devKey = form.get("developer_key");
        String id = form.get("videoid");
        if (apiKey == null || devKey == null || !devKey.equals(mSettings.getProperty("video.key." + apiKey))) {
            return Answer.xml(videoError("message.video.keys"));
        }
        if (id == null || mVideos.getProperty(id + ".title") == null) {
            return Answer.xml(videoError("message.video.unknown"));
        }

        String video = "<videoid>" + escape(id) + "</videoid>";
        switch (call) {
            case "get_video_source_list.xml":
                return Answer.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><soap_datatype_video_source>"
                        + video + "<type>hls</type><url>" + base + "/streams/" + escape(id) + "/index.m3u8</url>"
                        + "</soap_datatype_video_source></response>");
            case "get_video_object.xml":
                return Answer.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><soap_datatype_video>"
                        + video + "<title>" + escape(mVideos.getProperty(id + ".title")) + "</title>"
                        + "<duration>" + mVideos.getProperty(id + ".duration") + "</duration>"
                        + "<thumbnail_url_mq>" + base + "/thumbnails/" + escape(id) + "/mq.png</thumbnail_url_mq>"
                        + "</soap_datatype_video></response>");
            default:
                return Answer.notFound();
        }
    }

    private String videoError(String messageKey) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><error>" + escape(mSettings.getProperty(messageKey))
                + "</error></response>";
    }

    /** The HLS playlist of a known video: one 10 second segment per started 10 seconds. */
    private Answer stream(String id) {
        String duration = mVideos.getProperty(id + ".duration");
        if (duration == null) {
            return Answer.notFound();
        }
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        for (int segment = 0; segment * 10 < Integer.parseInt(duration); segment++) {
            playlist.append("#EXTINF:10.0,\nsegment-").append(segment).append(".ts\n");
        }
        playlist.append("#EXT-X-ENDLIST\n");
        return new Answer(200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(UTF_8));
    }

    /** A PNG of one colour taken from the path, w pixels wide (default 320) in 16:9. */
    private Answer image(String path, String width) throws IOException {
        // Every path that ends in an image extension, including the thumbnail URLs built in
        // videoService, gets a generated PNG filled with one colour taken from the path's hash,
        // not a stored picture. The width is clamped to 1..1024, so w=2000 gives a 1024x576 image,
        // and w=10 gives 10x5 because 90 / 16 rounds down.
        int w = width == null ? 320 : Math.max(1, Math.min(1024, Integer.parseInt(width)));
        BufferedImage image = new BufferedImage(w, Math.max(1, w * 9 / 16), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(path.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Answer(200, "image/png", png.toByteArray());
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String field : encoded.split("&")) {
                String[] pair = field.split("=", 2);
                fields.put(URLDecoder.decode(pair[0], UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
            }
        }
        return fields;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
