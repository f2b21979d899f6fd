/*
 * Checks that LatestAppsParser.saveXMLFromServer fetches the document a FeedServer serves and
 * writes it to a file unchanged.
 */
package com.lantavel.template.db.promotion;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lantavel.template.db.FeedServer;
import com.lantavel.template.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LatestAppsParserTest {

    @Test
    public void saveXMLFromServerStoresTheDownloadedDocument() throws Exception {
        String apps = "<apps>" + FeedServer.app("Neon Keyboard", "market://details?id=com.example.neon") + "</apps>";
        FeedServer server = new FeedServer(apps, "", false);
        try {
            Context context = RuntimeEnvironment.getApplication();
            File file = new File(context.getCacheDir(), "apps.xml");
            // The test expects the two cross-promotion string resources plus "/apps.xml" to
            // address the server's apps document.
            String link = context.getString(R.string.cross_promotion_link)
                    + context.getString(R.string.cross_promotion_directory) + "/apps.xml";

            new LatestAppsParser(context, 0).saveXMLFromServer(context, link, file);
            // The file is read as UTF-8 text and must equal exactly what the server was given.
            assertEquals(apps, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            // Stopped in finally so the server ends even when the download or the assert fails.
            server.stop();
        }
    }
}
