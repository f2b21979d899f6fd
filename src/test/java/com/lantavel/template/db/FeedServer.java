/*
 * Answers HTTP requests on localhost, on the port parsed from the cross_promotion_link string,
 * with the two XML bodies given to the constructor, so app code that fetches that link reads them.
 * Every request under /promotion/ first waits on the release latch, so with holdBack a test
 * decides when answers go out by counting it down. Any other path under /promotion/ gets an empty
 * 404. stop frees the port for the next server.
 */
package com.lantavel.template.db;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/**
 * Serves a promotion feed on this machine, on the port cross_promotion_link names: the app list
 * at /promotion/apps.xml and the featured app at /promotion/one_app.xml.
 */
public class FeedServer {

    /**
     * A link in the form of this package's own listing, for feed entries that point back at the
     * app itself.
     */
    public static final String OURS = "market://details?id=com.lantavel.template.db";

    /** Holds the app list back until it is counted down. */
    public final CountDownLatch release = new CountDownLatch(1);
    private final HttpServer server;

    public FeedServer(final String apps, final String oneApp, boolean holdBack) throws Exception {
        // Without holdBack the latch is open from the start and no request waits.
        if (!holdBack) release.countDown();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.cross_promotion_link)).getPort();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/promotion/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.endsWith("/apps.xml") ? apps : path.endsWith("/one_app.xml") ? oneApp : null;
            try {
                // This blocks the server thread for every path, one_app.xml and 404s included, not
                // just the app list.
                release.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still sends the answer.
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends headers with no body for the 404; a 200 sends the exact UTF-8
            // byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /**
     * Title and link go in without escaping, so they must not contain quotes or angle brackets;
     * gameIconLink is always empty.
     */
    public static String app(String title, String link) {
        return "<app title=\"" + title + "\" gameIconLink=\"\" googlePlayLink=\"" + link + "\"/>";
    }

    /**
     * A delay of 0 closes the server at once without waiting for open exchanges.
     */
    public void stop() {
        server.stop(0);
    }
}
