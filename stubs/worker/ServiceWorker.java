// Stand-in for the stage runtime's service worker (worker.*, which can't be had): a small
// working replacement. launchStage feeds a blocking event queue that eventGet drains; the
// secure store is a properties file under DataDir; session values live in memory; central
// values come from DataDir/central.json, which refreshCentral reloads; resourceApi does real
// HTTP (through env httpProxy "host:port" when set); getMappedUrl maps a stage path to a file
// URL under DataDir.
package worker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class ServiceWorker {
    private final Environ env;
    private final BlockingQueue<Event> events = new LinkedBlockingQueue<>();
    private final Map<String, String> session = new ConcurrentHashMap<>();
    private volatile JSONObject central = new JSONObject();

    ServiceWorker(Environ env) {
        this.env = env;
    }

    private File dataFile(String name) {
        return new File(env.getEnv("DataDir"), name);
    }

    public Event eventGet() {
        try {
            return events.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public void startup() {
        refreshCentral();
    }

    /** stageid is a stage path with an optional query, such as "main.vue?data=...". */
    public void launchStage(String stageid) {
        String name = stageid.contains("?") ? stageid.substring(0, stageid.indexOf('?')) : stageid;
        events.add(new Event("launchStage", "stage", name, stageid, ""));
    }

    public String getCentralString(String key) {
        Object value = central.opt(key);
        return value == null ? null : value.toString();
    }

    public long refreshCentral() {
        try {
            central = new JSONObject(new String(Files.readAllBytes(dataFile("central.json").toPath()), StandardCharsets.UTF_8));
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    /** 0 when the repository folder is there under DataDir. */
    public long refreshRepo(String repo) {
        return dataFile(repo).isDirectory() ? 0 : 1;
    }

    public synchronized String secureGetString(String key) {
        return loadSecure().getProperty(key);
    }

    public synchronized void secureSetString(String key, String value) {
        Properties secure = loadSecure();
        secure.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(dataFile("secure.properties"))) {
            secure.store(out, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Properties loadSecure() {
        Properties secure = new Properties();
        try (InputStream in = new FileInputStream(dataFile("secure.properties"))) {
            secure.load(in);
        } catch (Exception e) {
            // nothing stored yet
        }
        return secure;
    }

    public String sessionGetString(String key) {
        return session.get(key);
    }

    public void sessionSetString(String key, String value) {
        session.put(key, value);
    }

    public String getAuthToken() {
        String token = session.get("__AuthToken");
        return token == null ? "" : token;
    }

    public String proxyGetAddress() {
        String proxy = env.getEnv("httpProxy");
        return proxy == null ? "" : proxy;
    }

    public String proxyGetHost() {
        String address = proxyGetAddress();
        return address.contains(":") ? address.substring(0, address.lastIndexOf(':')) : address;
    }

    public long proxyGetPort() {
        String address = proxyGetAddress();
        return address.contains(":") ? Long.parseLong(address.substring(address.lastIndexOf(':') + 1)) : 0;
    }

    public ApiResponse resourceApi(String url, String method, String body, String header, boolean redirect) {
        try {
            Proxy proxy = proxyGetAddress().isEmpty() ? Proxy.NO_PROXY
                    : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyGetHost(), (int) proxyGetPort()));
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
            conn.setRequestMethod(method);
            conn.setInstanceFollowRedirects(redirect);
            JSONObject headers = new JSONObject(header == null || header.isEmpty() ? "{}" : header);
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                conn.setRequestProperty(key, headers.getString(key));
            }
            if (body != null && !body.isEmpty()) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            JSONObject responseHeaders = new JSONObject();
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {
                    responseHeaders.put(entry.getKey(), String.join(",", entry.getValue()));
                }
            }
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(content);
                in.close();
            }
            return new ApiResponse(code, conn.getContentType(), responseHeaders.length() == 0 ? "" : responseHeaders.toString(),
                    content.toString(StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            return new ApiResponse(-1, "", "", String.valueOf(e.getMessage()));
        }
    }

    /** Web URLs stay as they are; a stage path becomes a file URL under DataDir. */
    public String getMappedUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")) {
            return path;
        }
        return "file://" + dataFile(path.startsWith("/") ? path.substring(1) : path).getAbsolutePath();
    }
}
