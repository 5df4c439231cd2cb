package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Images on every host: /uploads/{name} serves files the app uploaded (multipart or base64);
 * /img/{name} serves the seed's pictures, each a plain placeholder (a solid rectangle whose
 * colour follows from the name, so different pictures look different).
 */
public class FilesApi implements Api {

    private final State state;
    private final Map<String, byte[]> placeholders = new HashMap<String, byte[]>();

    public FilesApi(State state) {
        this.state = state;
    }

    @Override
    public void register(Router r) {
        r.add("GET", Router.ALL_HOSTS, "/uploads/{}", this, "upload");
        r.add("GET", Router.ALL_HOSTS, "/img/{}", this, "img");
    }

    @Override
    public Object handle(String name, Req req, String[] vars) throws IOException {
        if (name.equals("upload")) {
            State.Upload u = state.upload(vars[0]);
            return u == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, u.contentType, u.data);
        }
        byte[] png = placeholders.get(vars[0]);
        if (png == null) {
            png = placeholder(vars[0]);
            placeholders.put(vars[0], png);
        }
        return new Raw(200, "image/png", png);
    }

    private static byte[] placeholder(String name) throws IOException {
        int w = 240;
        int h = 160;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, Color.HSBtoRGB(hue, 0.45f, 0.85f));
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
