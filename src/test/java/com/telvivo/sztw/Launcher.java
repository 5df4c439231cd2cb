/*
 * Runs the app once outside the test suite. It starts the test server on a free port, routes the
 * app's HTTPS traffic to it through the proxy properties and builds MainActivity. After letting
 * the app load for ten seconds, it saves the drawn screen as target/home.png.
 */
package com.telvivo.sztw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telvivo.sztw.activity.MainActivity;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;
import standin.Tls;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the program: the stand-in server, the proxy setting that points the app at it, and
 * MainActivity under Robolectric; when the home feed has loaded, writes the screen to
 * target/home.png. Run it with the README's start command (mvn test skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        // The app's HTTPS connections use the SSL context from Tls, so their handshakes go through
        // with the server.
        HttpsURLConnection.setDefaultSSLSocketFactory(Tls.context().getSocketFactory());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            long deadline = System.currentTimeMillis() + 10000;
            // Idling the main looper every 100 ms delivers, on the main thread, the answers that
            // arrive during the ten seconds.
            while (System.currentTimeMillis() < deadline) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(100);
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File out = new File("target/home.png");
            FileOutputStream stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            // Stops the server even when drawing or writing the picture fails.
            server.stop();
        }
    }
}
