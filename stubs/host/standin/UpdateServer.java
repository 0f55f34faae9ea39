/*
 * Stand-in for the app's update server (Configuration.UPDATE_URL and the package downloads), which
 * is not to be had. A small working HTTP server on 127.0.0.1:
 * - POST (any path) is the version check: it reads the posted JSON's versionNo, compares it with
 *   the latest version it was given (util.VersionUtil.isNewer) and answers, 3DES-encrypted
 *   (DESede/ECB/PKCS5Padding, Base64, the key proxy.UpdateRequest decodes with), the envelope
 *   UpdateRequest parses: packages.header.responseCode "0" (else header.errorMessage) and
 *   packages.response.responseMsg / responseData {code "0" update, "1" latest, uploadFlag,
 *   fileRemoteUrl, versionNo, description}. With no latest version set, or an unreadable request,
 *   the header carries responseCode "1" and an errorMessage.
 * - GET of a path given to addFile serves those bytes with Content-Length; other paths are 404.
 */
package standin;

import cn.zendatec.zmn.util.VersionUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONObject;

public class UpdateServer {
    /** The key proxy.UpdateRequest passes to ThreeDES.decode. */
    public static final String KEY = "YOUR_3DES_KEY_PLACEHOLDER";

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile String[] latest; // versionNo, uploadFlag, description, fileRemoteUrl
    private HttpServer server;

    public UpdateServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Base address, e.g. http://127.0.0.1:40123; any path under it takes the version check POST. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The latest version: uploadFlag "1" full apk, "2" incremental zip; packageUrl is fileRemoteUrl. */
    public void setLatest(String versionNo, String uploadFlag, String description, String packageUrl) {
        latest = new String[] {versionNo, uploadFlag, description, packageUrl};
    }

    /** Serves bytes at a path such as "/files/resource.zip". */
    public void addFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                send(exchange, 200, encrypt(check(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
            } else {
                byte[] file = files.get(exchange.getRequestURI().getPath());
                send(exchange, file == null ? 404 : 200, file == null ? "not found".getBytes() : file);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String check(String body) throws Exception {
        JSONObject header = new JSONObject();
        JSONObject packages = new JSONObject().put("header", header);
        String[] version = latest;
        String posted;
        try {
            posted = new JSONObject(body).getString("versionNo");
        } catch (Exception e) {
            posted = null;
        }
        if (version == null || posted == null) {
            header.put("responseCode", "1").put("errorMessage", version == null ? "暂无版本信息" : "请求参数有误");
        } else {
            boolean update = VersionUtil.isNewer(posted, version[0]);
            header.put("responseCode", "0");
            packages.put("response", new JSONObject()
                    .put("responseMsg", update ? "发现新版本" : "已是最新版本")
                    .put("responseData", new JSONObject()
                            .put("code", update ? "0" : "1")
                            .put("versionNo", version[0])
                            .put("uploadFlag", version[1])
                            .put("description", version[2])
                            .put("fileRemoteUrl", version[3])));
        }
        return new JSONObject().put("packages", packages).toString();
    }

    private static byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
