/*
 * Replacement for the maker's theme server, which can't be had here: a static file server on
 * 127.0.0.1:8765 for the files in stubs/server/www (themes.json and the thumbnails it names).
 * Used by the tests and the start; the app reaches it through the "themes.url" system property.
 */
package themeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ThemeServer
{
    public static final int PORT = 8765;
    private static final Path ROOT = Paths.get("stubs/server/www").toAbsolutePath().normalize();

    public static HttpServer start() throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange ->
        {
            Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(ROOT) || !Files.isRegularFile(file))
            {
                exchange.sendResponseHeaders(404, -1);
            }
            else
            {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
