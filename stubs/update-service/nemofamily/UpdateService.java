// Stand-in for the app's update service (the server that NemoFamily_VasLib asks; not available):
// answers /NemoFamilyServer/api/checkUpdate and /NemoFamilyServer/api/getLastApk from a data file that
// names the newest build of each package, one line each: <package> <versionCode> <versionName> <apk file>
// (the apk file relative to the data file's folder; the file is read again on each request).
// checkUpdate answers "update@@<apk url>" when that build is newer than the version code and name it is
// sent, else "newest@@<apk url>"; an unknown package gets 404, a request without them 400.
// Run: java stubs/update-service/nemofamily/UpdateService.java <port> <data file>
package nemofamily;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class UpdateService {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("update service on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/NemoFamilyServer/api/", exchange -> {
            try {
                answer(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File data) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] newest = null;
        for (String line : Files.readAllLines(data.toPath())) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 4 && fields[0].equals(query.get("pn"))) {
                newest = fields;
            }
        }
        String path = exchange.getRequestURI().getPath();
        if (newest == null) {
            send(exchange, 404, "unknown package");
        } else if (path.endsWith("/checkUpdate")) {
            String code = query.get("vc"), name = query.get("vn");
            if (code == null || !code.matches("\\d+") || name == null) {
                send(exchange, 400, "vc and vn wanted");
                return;
            }
            int byCode = Integer.compare(Integer.parseInt(newest[1]), Integer.parseInt(code));
            boolean newer = byCode > 0 || (byCode == 0 && compareNames(newest[2], name) > 0);
            String apk = "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/NemoFamilyServer/api/getLastApk?pn=" + newest[0] + "&os=" + query.get("os");
            send(exchange, 200, (newer ? "update" : "newest") + "@@" + apk);
        } else if (path.endsWith("/getLastApk")) {
            byte[] apk = Files.readAllBytes(new File(data.getAbsoluteFile().getParentFile(), newest[3]).toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
        } else {
            send(exchange, 404, "no such service");
        }
    }

    /** Compares dotted version names part by part, numerically where both parts are numbers. */
    private static int compareNames(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = x[i].matches("\\d+") && y[i].matches("\\d+")
                    ? Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i])) : x[i].compareTo(y[i]);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(x.length, y.length);
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
