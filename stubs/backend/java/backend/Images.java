/*
 * Part of the backend stand-in (see Backend): the image service and the poster service. Each
 * answers a plain placeholder PNG of the asked size: one solid shape whose colour derives from the
 * image id (poster: the article GUID and pattern), so lists and details show something and
 * different images look different.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Images {

    static final String IMAGE_PATH = "/image";
    static final String POSTER_PATH = "/poster";
    private static final int MAX_SIZE = 2048;

    static void register(Backend backend) {
        System.setProperty("java.awt.headless", "true");
        backend.handle(IMAGE_PATH, r -> Reply.png(image(r)));
        backend.handle(POSTER_PATH, r -> r.query("ArticleGuid", null) == null
                ? Reply.error(404, "ArticleGuid missing") : Reply.png(poster(r)));
    }

    /** ?ImageId=&Width=&Height= */
    static byte[] image(Request r) throws IOException {
        return png(r.query("ImageId", "none"), size(r.query("Width")), size(r.query("Height")));
    }

    /** ?ArticleGuid=&PatternName=&WindowHeight=&WindowWidth=&Token= */
    static byte[] poster(Request r) throws IOException {
        return png(r.query("ArticleGuid", "none") + "/" + r.query("PatternName", ""),
                size(r.query("WindowWidth")), size(r.query("WindowHeight")));
    }

    /** The size asked for, within 1..MAX_SIZE; 300 when missing or not a number. */
    static int size(String value) {
        try {
            return Math.max(1, Math.min(MAX_SIZE, Integer.parseInt(value.trim())));
        } catch (RuntimeException e) {
            return 300;
        }
    }

    /** The colour of an image id: its hue from the id's hash, mid saturation and brightness. */
    static Color colour(String id) {
        float hue = (id.hashCode() & 0xffff) / 65536f;
        return Color.getHSBColor(hue, 0.55f, 0.8f);
    }

    /** A white canvas with one filled ellipse in the id's colour. */
    static byte[] png(String id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(colour(id));
        g.fillOval(width / 10, height / 10, width - 2 * (width / 10), height - 2 * (height / 10));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
