package standin.hcnet;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

/**
 * Stand-in for an IP camera (a device this machine lacks), reached through the network SDK
 * stand-in. Its picture is the file the setting camera.picture names. RealPlay gets a live stream:
 * a header packet (type 1), then the picture as JPEG frames cut into packets (type 2), 25 frames a
 * second. The calibration capture waits for the next frame and gets the picture and its phase data:
 * one little-endian float a pixel of the picture (width x height, row by row), from that pixel's
 * brightness (20 + 20 * brightness / 255).
 */
public class IpCamera extends Device {
    private static final int PACKET = 8192, MAX_FRAMES = 3000;

    public IpCamera(int port) {
        super(port);
    }

    @Override
    protected byte[] channels() {
        return new byte[]{1, 1, 0, 0, 0};
    }

    @Override
    protected byte[] handle(int cmd, byte[] payload, DataOutputStream out) throws IOException {
        byte[] pic = picture();
        if (pic == null) {
            return null;
        }
        if (cmd == Wire.CAPTURE) {
            try {
                Thread.sleep(40); // the next frame
            } catch (InterruptedException e) {
                return null;
            }
            BufferedImage img = decode(pic);
            if (img == null) {
                return null;
            }
            int w = img.getWidth(), h = img.getHeight();
            float[] grid = grid(w, h, w, h, (x, y) -> luma(img.getRGB(x, y)));
            ByteBuffer b = ByteBuffer.allocate(8 + pic.length + grid.length * 4);
            b.putInt(pic.length).put(pic).putInt(grid.length * 4).order(ByteOrder.LITTLE_ENDIAN);
            for (float v : grid) {
                b.putFloat(20f + 20f * v / 255f);
            }
            return b.array();
        }
        if (cmd == Wire.REALPLAY) {
            Wire.writeReply(out, 0, new byte[0]);
            packet(out, 1, ByteBuffer.allocate(8).putInt(25).putInt(pic.length).array(), 0, 8);
            for (int frame = 0; frame < MAX_FRAMES && isRunning(); frame++) {
                for (int off = 0; off < pic.length; off += PACKET) {
                    packet(out, 2, pic, off, Math.min(PACKET, pic.length - off));
                }
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    break;
                }
            }
            throw new java.io.EOFException("end of the stream"); // no reply after a stream
        }
        return null;
    }

    private static void packet(DataOutputStream out, int type, byte[] data, int off, int len) throws IOException {
        out.writeInt(type);
        out.writeInt(len);
        out.write(data, off, len);
        out.flush();
    }

    /** The camera's picture (setting camera.picture), or null when there is none. */
    static byte[] picture() {
        String path = System.getProperty("camera.picture");
        try {
            return path == null ? null : Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }

    static BufferedImage decode(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    static int luma(int rgb) {
        return (299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000;
    }

    /** Brightness sampled on a cols x rows grid over a w x h picture, row by row. */
    static float[] grid(int w, int h, int cols, int rows, IntBinaryOperator brightness) {
        float[] g = new float[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                g[r * cols + c] = brightness.applyAsInt(c * w / cols, r * h / rows);
            }
        }
        return g;
    }
}
