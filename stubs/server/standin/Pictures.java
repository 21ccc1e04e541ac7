/*
 * Part of the stand-in backend server: the picture hosts. Pictures are known by kind and id (an
 * article's images from the data file, member avatars, uploads); each GET renders the picture at
 * the size asked for as a PNG of one solid colour taken from its id, or answers an uploaded file.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Pictures {
    public static final String kHost = "file1.pictures.example";
    private static final Pattern kPath = Pattern.compile("/(\\w+)/(\\w+)/id/(\\d+)(?:/sz/(\\w+))?");

    private final Map<String, int[]> sizes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    Pictures(StandInServer server) {
        server.get(kHost, this::picture);
    }

    /** Makes the picture of this kind ("article/pic", "account/avatar", ...) and id known. */
    public void add(String kind, long id, int width, int height) {
        sizes.put(kind + "/" + id, new int[]{width, height});
    }

    /** Keeps an uploaded picture file under this kind and id. */
    public void put(String kind, long id, byte[] file) {
        files.put(kind + "/" + id, file);
    }

    private byte[] picture(String path) throws IOException {
        Matcher m = kPath.matcher(path);
        if (!m.matches()) {
            return null;
        }
        String key = m.group(1) + "/" + m.group(2) + "/" + m.group(3);
        if (files.containsKey(key)) {
            return files.get(key);
        }
        int[] size = sizes.get(key);
        if (size == null) {
            return null;
        }
        int w = size[0];
        int h = size[1];
        String sz = m.group(4);
        int maxWidth = "small".equals(sz) ? 108 : "list".equals(sz) ? 200 : sz != null && sz.matches("\\d+") ? Integer.parseInt(sz) : w;
        if (w > maxWidth) {
            h = Math.max(1, h * maxWidth / w);
            w = maxWidth;
        }
        return png(w, h, Long.parseLong(m.group(3)));
    }

    static byte[] png(int w, int h, long seed) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((seed * 0.137f) % 1f, 0.5f, 0.85f)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
