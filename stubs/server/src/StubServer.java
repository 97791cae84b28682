// Stand-in for the app's server: one process serving HTTPS on 443 and HTTP on 80 for all of the code's
// placeholder hosts. JSON calls go to Api; this file serves images, the update XML, the apk (with Range),
// the h5 pages, the statistics uploads and the plumbing (query, JSON, form and multipart bodies).
// Usage: java -cp classes:gson.jar StubServer <seed.json> <server.p12> [https port] [http port]
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    static final Set<String> IMAGE_HOSTS = Set.of("img.example", "images.example", "image.example");
    static Api api;
    static byte[] apk, cert;

    public static void main(String[] args) throws Exception {
        api = new Api(JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) { ks.load(in, "changeit".toCharArray()); }
        cert = ks.getCertificate(ks.aliases().nextElement()).getEncoded();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        apk = makeApk();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(args.length > 2 ? Integer.parseInt(args[2]) : 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(args.length > 3 ? Integer.parseInt(args[3]) : 80), 64);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("Stub server ready on " + https.getAddress() + " (https) and " + http.getAddress() + " (http)");
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", ""), path = ex.getRequestURI().getPath();
        try {
            Api.Req r = new Api.Req();
            r.path = path;
            form(ex.getRequestURI().getRawQuery(), r.query);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) multipart(body, type, r);
            else if (type.contains("x-www-form-urlencoded")) form(new String(body, UTF_8), r.body);
            else if (body.length > 0) r.body = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
            if (IMAGE_HOSTS.contains(host)) {
                byte[] file;
                synchronized (api) { file = api.files.get(path); }
                send(ex, 200, file != null && !path.endsWith(".png") ? "image/jpeg" : "image/png", file != null ? file : placeholder(path));
            } else if (path.startsWith("/stat/")) {
                JsonObject upload = Api.obj("time", Api.now(), "host", host, "path", path, "query", r.query, "body", r.body);
                synchronized (api) { api.stats.add(upload); }
                json(ex, 200, 10000, "ok", Api.obj());
            } else if (path.equals("/update/app.xml") || path.equals("/update/user.xml")) {
                send(ex, 200, "text/xml; charset=utf-8", updateXml().getBytes(UTF_8));
            } else if (path.endsWith(".apk")) {
                sendRange(ex, apk);
            } else if (path.equals("/stub/v1/cert")) {
                send(ex, 200, "text/plain", ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(cert)
                        + "\n-----END CERTIFICATE-----\n").getBytes(UTF_8));
            } else if (path.equals("/api/v1/android/h5") || path.equals("/app/coupon_rule.html")) {
                send(ex, 200, "text/html; charset=utf-8", page(r).getBytes(UTF_8));
            } else {
                Object data;
                try {
                    synchronized (api) { data = api.call(r); }
                } catch (Api.Fail f) {
                    System.out.println(ex.getRequestMethod() + " " + host + path + " -> " + f.errno + " " + f.getMessage());
                    if (path.endsWith("/notify")) send(ex, 200, "text/plain", "failure".getBytes(UTF_8));
                    else json(ex, 200, f.errno, f.getMessage(), null);
                    return;
                }
                System.out.println(ex.getRequestMethod() + " " + host + path + (data == null ? " -> 404" : " -> 10000"));
                if (data == null) json(ex, 404, 10001, "no such call: " + path, null);
                else if (path.endsWith("/notify")) send(ex, 200, "text/plain", "success".getBytes(UTF_8)); // as a merchant answers
                else json(ex, 200, 10000, "ok", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, 10001, "server error: " + e, null);
        } finally {
            ex.close();
        }
    }

    static void json(HttpExchange ex, int status, int errno, String message, Object data) throws IOException {
        JsonObject o = Api.obj("errno", errno, "message", message, "data", (JsonElement) data);
        if (data == null) o.remove("data");
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(UTF_8));
    }
    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    /** The apk: "Range: bytes=a-b" (b past the end is cut to the end) gets 206 with Content-Range and Content-Length. */
    static void sendRange(HttpExchange ex, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        // Only a single "bytes=start-end" or "bytes=start-" range is read. A suffix range such as
        // "bytes=-500", or a list of several ranges, does not match this pattern. In those cases
        // the Range header is ignored and the whole file is sent with status 200.
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        long start = m.matches() ? Long.parseLong(m.group(1)) : 0, end = data.length - 1;
        if (m.matches() && !m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
        if (start > end) ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
        else if (m.matches()) ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        ex.sendResponseHeaders(start > end ? 416 : m.matches() ? 206 : 200, start > end ? -1 : end - start + 1);
        if (start <= end) ex.getResponseBody().write(data, (int) start, (int) (end - start + 1));
    }

    static void form(String s, JsonObject into) {
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) into.addProperty(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** multipart/form-data: text parts become body fields, every part's bytes go to r.parts. */
    static void multipart(byte[] body, String type, Api.Req r) {
        byte[] delim = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(UTF_8);
        for (int pos = indexOf(body, delim, 0), next; pos >= 0 && (next = indexOf(body, delim, pos + delim.length)) >= 0; pos = next) {
            int start = pos + delim.length + 2, head = indexOf(body, "\r\n\r\n".getBytes(UTF_8), start);
            String headers = new String(body, start, head - start, UTF_8);
            Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(headers), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
            if (!name.find()) continue;
            r.parts.put(name.group(1), data);
            if (file.find()) r.fileNames.put(name.group(1), file.group(1));
            else r.body.addProperty(name.group(1), new String(data, UTF_8));
        }
    }
    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A solid-colour PNG whose colour comes from the path, so each picture is told apart. */
    static byte[] placeholder(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, 0x404040 | (path.hashCode() & 0xbfbfbf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The XML that UpdateUtils parses: attributes version and name (in that order), then one item. */
    static String updateXml() {
        JsonObject u = api.seed.getAsJsonObject("update");
        StringBuilder desc = new StringBuilder();
        u.getAsJsonArray("contents").forEach(c -> desc.append("<content>").append(esc(c.getAsString())).append("</content>"));
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update version=\"" + u.get("version") + "\" name=\"" + esc(u.get("name").getAsString())
                + "\">\n<item>\n<update_min_version>" + u.get("min") + "</update_min_version>\n<update_max_version>" + u.get("max")
                + "</update_max_version>\n<to_version>" + u.get("to_version") + "</to_version>\n<channel>" + esc(u.get("channel").getAsString())
                + "</channel>\n<type>" + u.get("type") + "</type>\n<desc title=\"" + esc(u.get("title").getAsString()) + "\" header=\""
                + esc(u.get("header").getAsString()) + "\">" + desc + "</desc>\n<url>" + esc(u.get("apk").getAsString()) + "</url>\n</item>\n</update>\n";
    }
    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** A zip laid out like an apk, about 200 KB, so a ranged download has something to resume. */
    static byte[] makeApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.cyveto.coplay\" android:versionCode=\"2\"/>".getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // The classes.dex entry is only 200 KB of seeded random bytes and the zip is unsigned,
            // so unlike a real release package this file cannot be installed by Android. It only
            // gives update downloads and ranged resumes real bytes to fetch, and the fixed seed
            // makes them the same on every run.
            byte[] noise = new byte[200 * 1024];
            new Random(2).nextBytes(noise);
            zip.write(noise);
        }
        return out.toByteArray();
    }

    /** Plain h5 pages: the user agreement, an order's after-sale page, the coupon rules. */
    static String page(Api.Req r) {
        String title = "优惠券使用规则", body = "<p>体验券：第一局按券面金额支付。</p><p>抵扣券：直接抵扣券面金额，最低支付 0.01 元。</p>";
        if ("after_sale".equals(r.p("type"))) {
            Api.Order o;
            synchronized (api) { o = api.orders.get(r.p("id")); }
            title = "售后服务";
            body = o == null ? "<p>没有找到订单 " + esc(r.p("id")) + "</p>" : "<p>订单 " + o.id + "：" + o.status + "，实付 " + Api.yuan(o.actual)
                    + " 元。</p><p>订单完成后 24 小时内可联系客服申请售后。</p>";
        } else if ("user_rule".equals(r.p("type"))) {
            title = "用户使用协议";
            body = "<p>注册或登录即表示你同意遵守平台规则，文明下单、文明交流。</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }
}
