// Stand-in for the OCR SDK's native bank card detector, which can't be had. It works on the
// luminance plane (the first width*height bytes, as in NV21) and finds the card as the bounding
// box of the pixels that differ from the background, which is taken from the image's corners.
package cn.lansatec.jni;

import java.io.File;
import java.util.HashMap;

public class NativeCardFront {
    private static final int THRESHOLD = 40;
    private static long nextHandle = 1;

    public static synchronized long initCardFront(String modelDir, String modelPath) {
        File[] models = new File(modelDir).listFiles();
        return models == null || models.length == 0 ? 0 : nextHandle++;
    }

    public static boolean unInitCardFront(long handle) {
        return handle != 0;
    }

    public static String getCardFrontVersion() {
        return "cardfront-standin-1.0";
    }

    /**
     * Searches inside the sign rectangle. An empty map means no card; card_align_ret is 0 when
     * at least minEdges edges of the card lie inside the rectangle (not on its border).
     */
    public static HashMap<String, Object> detectBankCard(long handle, byte[] img, int width, int height,
                                                         int signLeft, int signTop, int signRight, int signBottom,
                                                         int minEdges, int config) {
        HashMap<String, Object> result = new HashMap<>();
        if (handle == 0 || img == null || img.length < width * height) {
            return result;
        }
        int background = ((img[0] & 0xff) + (img[width - 1] & 0xff) + (img[(height - 1) * width] & 0xff)
                + (img[height * width - 1] & 0xff)) / 4;
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int y = Math.max(0, signTop); y < Math.min(height, signBottom); y++) {
            for (int x = Math.max(0, signLeft); x < Math.min(width, signRight); x++) {
                if (Math.abs((img[y * width + x] & 0xff) - background) > THRESHOLD) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return result;
        }
        int edges = (left > signLeft ? 1 : 0) + (top > signTop ? 1 : 0) + (right < signRight - 1 ? 1 : 0) + (bottom < signBottom - 1 ? 1 : 0);
        int cardWidth = right - left + 1, cardHeight = bottom - top + 1;
        byte[] card = new byte[cardWidth * cardHeight];
        int differing = 0;
        for (int y = 0; y < cardHeight; y++) {
            System.arraycopy(img, (top + y) * width + left, card, y * cardWidth, cardWidth);
            for (int x = 0; x < cardWidth; x++) {
                if (Math.abs((card[y * cardWidth + x] & 0xff) - background) > THRESHOLD) {
                    differing++;
                }
            }
        }
        result.put("card_left_found", left);
        result.put("card_top_found", top);
        result.put("card_right_found", right);
        result.put("card_bottom_found", bottom);
        result.put("card_align_ret", edges >= minEdges ? 0 : -1);
        result.put("card_detect_ret", 0);
        result.put("card_width", cardWidth);
        result.put("card_height", cardHeight);
        result.put("card_data", card);
        result.put("quality_score", differing / (float) card.length);
        return result;
    }
}
