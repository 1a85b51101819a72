// Part of the replacement server (stubs/server): the images of the shop's CDN and the other hosts.
// Every image URL that stubs/data.json names (…png/jpg/jpeg/gif/webp) is answered with a small PNG
// of one solid colour, drawn with the JDK at start; the colour follows from the URL. The CDN's sized
// copies of an image (a_200x300_crop_top@2x.png) are answered with the image.
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class ImagesApi implements StubServer.Api {
    private static final Pattern IMAGE_URL = Pattern.compile("https?://([^/\"?]+)(/[^\"?]*\\.(?:png|jpe?g|gif|webp))",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern SIZED = Pattern.compile("_\\d*x\\d*(?:_crop_[a-z]+)?(?:@\\d+x)?(\\.[a-z]+)$",
            Pattern.CASE_INSENSITIVE);
    private final Map<String, byte[]> images = new HashMap<>();

    ImagesApi(Map<String, Object> data) {
        collect(data);
    }

    private void collect(Object value) {
        if (value instanceof Map) {
            ((Map<?, ?>) value).values().forEach(this::collect);
        } else if (value instanceof List) {
            ((List<?>) value).forEach(this::collect);
        } else if (value instanceof String) {
            Matcher url = IMAGE_URL.matcher((String) value);
            while (url.find()) {
                images.computeIfAbsent(url.group(1) + url.group(2), ImagesApi::png);
            }
        }
    }

    /** A 64x64 PNG of one colour, chosen by the key's hash. */
    private static byte[] png(String key) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    @Override
    public boolean handles(StubServer.Request request) {
        return request.method.equals("GET") && images.containsKey(key(request));
    }

    /** The image a request names: the one of its URL, or the original of a sized copy. */
    private String key(StubServer.Request request) {
        String key = request.host + request.path;
        return images.containsKey(key) ? key : SIZED.matcher(key).replaceFirst("$1");
    }

    @Override
    public StubServer.Response answer(StubServer.Request request) {
        return new StubServer.Response(200, images.get(key(request)), "image/png");
    }
}
