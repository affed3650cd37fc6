/*
 * Stand-in for the Cartagenia Bench server, which can't be had here. It serves, over HTTP on
 * loopback, the two calls the program makes: the OAuth password-grant token at /oauth/token and
 * the multipart zip upload at /api/upload. It accepts one account and stores the uploaded zips
 * in one folder. Tokens live only in memory, so a restart makes earlier tokens stale.
 *
 * Start: BenchServer <port> <upload folder> <user name> <password> <client key> <client secret>
 */
package bench;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.fileupload.MultipartStream;

/**
 * Each handler runs inside guarded, which prints any exception, answers 500 with the exception's
 * simple class name and closes the exchange in every case. The token call checks the Basic client
 * pair and the form fields, then adds a random UUID to a concurrent set. The upload call accepts a
 * Bearer token only if that set holds it. It then reads the multipart body, keeps the part named
 * file and stores it under its bare file name if the zip has a MANIFEST.txt entry. A name already
 * present in the folder gets 409, checked and written under a lock on the server.
 */
public class BenchServer
{
    private final HttpServer server;
    private final File uploadFolder;
    private final String userName, password, clientKey, clientSecret;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public BenchServer(int port, File uploadFolder, String userName, String password, String clientKey,
            String clientSecret) throws IOException
    {
        this.uploadFolder = uploadFolder;
        this.userName = userName;
        this.password = password;
        this.clientKey = clientKey;
        this.clientSecret = clientSecret;
        uploadFolder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth/token", guarded(this::token));
        server.createContext("/api/upload", guarded(this::upload));
    }

    public static void main(String[] args) throws IOException
    {
        BenchServer bench = new BenchServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3], args[4], args[5]);
        bench.start();
        System.out.println("Bench stand-in on http://localhost:" + bench.getPort() + ", storing uploads in " + args[1]);
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    private interface Handler
    {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** Answers 500 when the handler fails. */
    private static HttpHandler guarded(Handler handler)
    {
        return exchange -> {
            try
            {
                handler.handle(exchange);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                send(exchange, 500, "[{\"errorCode\":\"SERVER\",\"errorMessage\":\"" + e.getClass().getSimpleName() + "\"}]");
            }
            finally
            {
                exchange.close();
            }
        };
    }

    private void token(HttpExchange exchange) throws IOException
    {
        String client = "";
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic "))
            client = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(readAll(exchange), StandardCharsets.UTF_8).split("&"))
        {
            int equals = pair.indexOf('=');
            if (equals > 0)
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        if (client.equals(clientKey + ":" + clientSecret) && "password".equals(form.get("grant_type"))
                && userName.equals(form.get("username")) && password.equals(form.get("password")))
        {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(exchange, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"" + token + "\"}");
        }
        else
        {
            send(exchange, 401, "{\"error\":\"invalid_grant\",\"error_description\":\"Bad credentials\"}");
        }
    }

    private void upload(HttpExchange exchange) throws IOException
    {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7)))
        {
            send(exchange, 401, "[{\"errorCode\":\"UNAUTHORIZED\",\"errorMessage\":\"Invalid or expired token\"}]");
            return;
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        String fileName = null;
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        if (boundary.find())
        {
            MultipartStream parts = new MultipartStream(exchange.getRequestBody(), boundary.group(1).getBytes(StandardCharsets.ISO_8859_1), 4096, null);
            for (boolean next = parts.skipPreamble(); next; next = parts.readBoundary())
            {
                Matcher part = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(parts.readHeaders());
                if (part.find())
                {
                    fileName = new File(part.group(1)).getName();
                    parts.readBodyData(zip);
                }
                else
                {
                    parts.discardBodyData();
                }
            }
        }
        if (fileName == null || fileName.isEmpty() || !holdsManifest(zip.toByteArray()))
        {
            send(exchange, 400, "[{\"errorCode\":\"INVALID_FILE\",\"errorMessage\":\"The part file must be a zip holding MANIFEST.txt\"}]");
            return;
        }
        File target = new File(uploadFolder, fileName);
        synchronized (this)
        {
            if (target.exists())
            {
                send(exchange, 409, "[{\"errorCode\":\"DUPLICATE\",\"errorMessage\":\"" + fileName + " was already uploaded\"}]");
                return;
            }
            Files.write(target.toPath(), zip.toByteArray());
        }
        send(exchange, 201, "{\"fileName\":\"" + fileName + "\"}");
    }

    private static boolean holdsManifest(byte[] zip) throws IOException
    {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
        {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
            {
                if (entry.getName().equals("MANIFEST.txt"))
                    return true;
            }
        }
        return false;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0;)
            body.write(buffer, 0, n);
        return body.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
