// Part of the stand-in backend server (see StubServer.java): placeholder images (covers, pages,
// logos, banners) drawn in code: one solid shape on a plain background, the colour picked from a
// seed so each title or page has its own. A tiny PNG encoder; no java.awt.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    static final int CIRCLE = 0, SQUARE = 1, TRIANGLE = 2, DIAMOND = 3, BAR = 4;

    private Png() {}

    /** A w x h image: background a pale tint of the seed's hue, the shape (scaled by 0..1) in a strong tone of it. */
    static byte[] draw(int w, int h, long seed, int shape, double scale) {
        double hue = (seed * 0.6180339887) % 1.0;
        int bg = rgb(hue, 0.12, 0.97), fg = rgb(hue, 0.70, 0.75);
        double cx = w / 2.0, cy = h / 2.0, r = Math.min(w, h) * (0.2 + 0.2 * scale);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                double dx = (x + 0.5 - cx) / r, dy = (y + 0.5 - cy) / r;
                boolean in;
                switch (shape) {
                    case SQUARE: in = Math.abs(dx) <= 1 && Math.abs(dy) <= 1; break;
                    case TRIANGLE: in = dy <= 1 && dy >= -1 && Math.abs(dx) <= (dy + 1) / 2 * 1.15; break;
                    case DIAMOND: in = Math.abs(dx) + Math.abs(dy) <= 1.2; break;
                    case BAR: in = Math.abs(dx) <= 1.6 && Math.abs(dy) <= 0.45; break;
                    default: in = dx * dx + dy * dy <= 1;
                }
                px[y * w + x] = in ? fg : bg;
            }
        return encode(w, h, px);
    }

    static long seed(String s) {
        return s.hashCode() & 0xffffffffL;
    }

    private static int rgb(double h, double s, double v) {
        double c = v * s, x = c * (1 - Math.abs((h * 6) % 2 - 1)), m = v - c, r = 0, g = 0, b = 0;
        switch ((int) (h * 6) % 6) {
            case 0: r = c; g = x; break;
            case 1: r = x; g = c; break;
            case 2: g = c; b = x; break;
            case 3: g = x; b = c; break;
            case 4: r = x; b = c; break;
            default: r = c; b = x;
        }
        return (int) Math.round((r + m) * 255) << 16 | (int) Math.round((g + m) * 255) << 8 | (int) Math.round((b + m) * 255);
    }

    static byte[] encode(int w, int h, int[] px) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int p = px[y * w + x];
                        row[1 + 3 * x] = (byte) (p >> 16);
                        row[2 + 3 * x] = (byte) (p >> 8);
                        row[3 + 3 * x] = (byte) p;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w);
            i.writeInt(h);
            i.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
