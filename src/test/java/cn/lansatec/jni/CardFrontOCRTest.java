/*
 * Runs the card-front OCR library end to end. It creates handle 0, finds a bright rectangle in a
 * synthetic image, reads the aligned crop, checks that a blank image fails, and then destroys the
 * handle.
 */
package cn.lansatec.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardFrontOCRTest {

    @Test
    public void findsTheCardInAnImage() {
        Context context = RuntimeEnvironment.getApplication();
        CardFrontOCR ocr = CardFrontOCR.getInstance();
        // Creating the handle returns 0 and unpacks the model files into the app's files
        // directory.
        assertEquals(0, ocr.createCardHandle(context, ""));
        assertTrue(new File(context.getFilesDir(), "cardfront_model/char_det.bin").isFile());
        assertFalse(ocr.getCardFrontVersion().isEmpty());

        int width = 40, height = 30;
        // The buffer is 40 × 30 × 3 / 2 = 1800 bytes, and the loop fills only the first 1200, one
        // byte per pixel in rows of 40.
        byte[] image = new byte[width * height * 3 / 2];
        Arrays.fill(image, (byte) 20);
        for (int y = 6; y <= 23; y++) {
            // Rows 6 to 23 get value 200 in columns 5 to 34, because fill's end index is
            // exclusive.
            Arrays.fill(image, y * width + 5, y * width + 35, (byte) 200);
        }
        BankCardInfo card = new BankCardInfo();
        assertEquals(0, ocr.detectCardEdges(0, image, width, height, 0, 0, width, height, 4, card, 0));
        assertEquals(5, card.left);
        assertEquals(6, card.top);
        assertEquals(34, card.right);
        assertEquals(23, card.bottom);
        // The aligned size is the box inclusive of its edges: 34 − 5 + 1 = 30 wide and 23 − 6 + 1
        // = 18 high.
        assertEquals(30, ocr.getAlignImageWidth(0));
        assertEquals(18, ocr.getAlignImageHeight(0));
        Pair<Float, byte[]> aligned = ocr.getAlignCardImage();
        assertEquals(30 * 18, aligned.second.length);
        assertEquals(1f, aligned.first, 0.001f);

        Arrays.fill(image, (byte) 20);
        // A uniform image makes the call return -4 and resets the aligned width to 0.
        assertEquals(-4, ocr.detectCardEdges(0, image, width, height, 0, 0, width, height, 4, card, 0));
        assertEquals(0, ocr.getAlignImageWidth(0));

        assertEquals(0, ocr.destroyCardHandle(0));
        // A second destroy of the same handle returns -1.
        assertEquals(-1, ocr.destroyCardHandle(0));
    }
}
