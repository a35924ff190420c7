/*
 * Tests the Weex "ocr" module from a page loaded in WeexActivity and checks the JSON strings it
 * hands back through callbacks. Each camera run is simulated. frame writes a blue JPEG and a
 * properties file of recognised fields under a name (front, back, bankcard) into files/ocr for the
 * camera screen to pick up. runCamera builds the activity the module started for a result and
 * feeds that result back to the page. Callback values collect in results in call order, so
 * result(i) is the i-th answer. The last test calls zoomToSize directly to pin down its scaling
 * and compression.
 */
package tech.belnevex.core.weexsupport.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import cn.lansatec.libproject.Bulider;
import cn.lansatec.libproject.LansatecBankCardOCRActivity;
import cn.lansatec.libproject.OcrCameraActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import support.Wait;
import tech.belnevex.core.Engine;
import tech.belnevex.core.WeexActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeexOCRModuleTest {
    /**
     * A copy-on-write list, so callbacks appended from other threads can be read while the test
     * iterates.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private WeexActivity page;
    private WXSDKInstance weex;

    @Before
    public void openPage() throws Exception {
        // The static licence is cleared so that a setLicence call from an earlier test does not
        // carry over; each test starts unlicensed.
        Bulider.licence = null;
        Wait.forWorker();
        Engine.launchStage("ocr.vue");
        page = Robolectric.buildActivity(WeexActivity.class, Wait.startedActivity()).setup().get();
        weex = page.getWXSDKInstance();
        // getNextStartedActivityForResult removes each entry it returns, so the loop ends on an
        // empty queue. runCamera and the later assertNull then see only the module's own requests.
        while (shadowOf(page).getNextStartedActivityForResult() != null) {
            // drop the activities the app started before
        }
    }

    private static Bitmap decode(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes a 400x250 JPEG at quality 90 beside a UTF-8 text file of key=value lines; the name
     * picks which scan the pair stands for.
     */
    private void frame(String name, String fields) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ocr");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Files.write(new File(dir, name + ".properties").toPath(), fields.getBytes("UTF-8"));
    }

    /** Runs the camera screen the module started and hands its result back to the page. */
    private void runCamera(Class<? extends Activity> screen) {
        // Takes and removes the next request, and fails if it targets a screen other than the
        // expected one.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(screen, request.intent).setup().get();
        // The camera's result code and intent are handed back with the original request intent,
        // which routes them to the page's result handling.
        shadowOf(page).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /**
     * Each answer is a JSON string; an answer of any other type would fail the cast.
     */
    private JSONObject result(int index) {
        return JSON.parseObject((String) results.get(index));
    }

    @Test
    public void idCardFrontAndBack() throws Exception {
        // Without permissions or a licence, the call must start no screen.
        weex.callModuleMethod("ocr", "ocrOpenCamera", "{\"flag\":\"front\"}", (com.taobao.weex.bridge.JSCallback) results::add);
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        grant();
        // The second argument decides whether the picture is kept: "true" gives a path to an
        // existing file, while "false" gives an empty path, as the unsaved-image test shows.
        weex.callModuleMethod("ocr", "setLicence", "LIC", "true");
        frame("front", "name=张三\nsex=男\nrace=汉\nbirth=19900101\naddress=北京\nid=110101199001011234\n");
        weex.callModuleMethod("ocr", "ocrOpenCamera", "{\"flag\":\"front\"}", (com.taobao.weex.bridge.JSCallback) results::add);
        runCamera(OcrCameraActivity.class);
        JSONObject front = result(0);
        assertEquals("张三", front.getString("name"));
        // The file's sex and id fields come back as gender and idNumber, so some keys are renamed
        // on the way out.
        assertEquals("男", front.getString("gender"));
        assertEquals("110101199001011234", front.getString("idNumber"));
        assertTrue(front.getString("path").contains("LansaTecCache"));
        assertTrue(new File(front.getString("path")).exists());
        // The base64 must decode to the 400-pixel-wide frame that was written.
        assertEquals(400, decode(Base64.decode(front.getString("base64"), 0)).getWidth());

        frame("back", "authority=公安局\nvaliddate1=20200101\nvaliddate2=20400101\n");
        weex.callModuleMethod("ocr", "ocrOpenCamera", "{\"flag\":\"back\"}", (com.taobao.weex.bridge.JSCallback) results::add);
        runCamera(OcrCameraActivity.class);
        JSONObject back = result(1);
        assertEquals("公安局", back.getString("authority"));
        assertEquals("20400101", back.getString("validdate2"));
        // A back scan carries only its own fields, and none from the front.
        assertFalse(back.containsKey("name"));
    }

    @Test
    public void refusedPermissionsGiveAnEmptyResult() throws Exception {
        weex.callModuleMethod("ocr", "setLicence", "LIC", "true");
        weex.callModuleMethod("ocr", "ocrOpenCamera", "{}", (com.taobao.weex.bridge.JSCallback) results::add);
        Intent ask = Wait.startedActivity();
        Activity permission = Robolectric.buildActivity(com.yanzhenjie.permission.PermissionActivity.class, ask).setup().get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // All three permissions are denied (-1 is PERMISSION_DENIED) under request code 1.
        permission.onRequestPermissionsResult(1, asked, new int[]{-1, -1, -1});
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList(""), results);
    }

    @Test
    public void unsavedImageGivesTheReturnedBytesAndCancelGivesMinusOne() throws Exception {
        grant();
        weex.callModuleMethod("ocr", "setLicence", "LIC", "false");
        frame("front", "name=A\n");
        // Options "{}" still use the front frame, so this run depends on ocr/front.jpg.
        weex.callModuleMethod("ocr", "ocrOpenCamera", "{}", (com.taobao.weex.bridge.JSCallback) results::add);
        runCamera(OcrCameraActivity.class);
        byte[] sent = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ocr/front.jpg").toPath());
        // Without saving, the base64 must equal the frame file's bytes exactly, with no
        // re-encoding.
        assertEquals(Base64.encodeToString(sent, Base64.NO_WRAP), result(0).getString("base64"));
        assertEquals("", result(0).getString("path"));
        // With the frame deleted, the camera run is expected to end without a result, and the
        // answer carries errorCode "-1".
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "ocr/front.jpg").delete();
        weex.callModuleMethod("ocr", "ocrOpenCamera", "{}", (com.taobao.weex.bridge.JSCallback) results::add);
        runCamera(OcrCameraActivity.class);
        assertEquals("-1", result(1).getString("errorCode"));
    }

    @Test
    public void bankCardScanIsAnsweredOnceWithAnExistingFile() throws Exception {
        grant();
        weex.callModuleMethod("ocr", "setLicence", "LIC", "true");
        frame("bankcard", "cardNum=6222020000000000\nbankName=工商银行\ncardName=牡丹卡\ncardType=借记卡\n");
        // For this method the callback comes before the flag, and " TRUE " with spaces and
        // capitals must still switch BANKCARD_AUTO_RATIO on.
        weex.callModuleMethod("ocr", "ocrBankCardOpenCamera", (com.taobao.weex.bridge.JSCallback) results::add, " TRUE ");
        // peek leaves the request queued so that runCamera can still take it.
        ShadowActivity.IntentForResult request = shadowOf(page).peekNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("BANKCARD_AUTO_RATIO", false));
        runCamera(LansatecBankCardOCRActivity.class);
        // The scan must be answered exactly once.
        assertEquals(1, results.size());
        assertEquals("6222020000000000", result(0).getString("cardNum"));
        assertEquals("工商银行", result(0).getString("bankName"));
        assertEquals("借记卡", result(0).getString("cardType"));
        assertTrue(result(0).getString("path").contains("LansaTecBankCache"));
        assertTrue(new File(result(0).getString("path")).isFile());
        assertFalse(result(0).getString("base64").isEmpty());
    }

    @Test
    public void zoomToSizeScalesTheLongerSideAndCompressionStepsDown() {
        WeexOCRModule module = new WeexOCRModule();
        // Each row holds the input width and height, then the expected ones. 1920x1080 becomes
        // 480x270 (a quarter), 1000x600 and 600x1700 are halved, and 900x900 is unchanged.
        int[][] sizes = {{1920, 1080, 480, 270}, {1000, 600, 500, 300}, {600, 1700, 300, 850}, {900, 900, 900, 900}};
        for (int[] size : sizes) {
            Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            Bitmap out = decode(module.zoomToSize(bitmap));
            assertEquals(size[2], out.getWidth());
            assertEquals(size[3], out.getHeight());
        }
        // Seeded random noise keeps the JPEG large and the result reproducible.
        Bitmap noise = Bitmap.createBitmap(900, 1600, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 900; x++) {
            for (int y = 0; y < 1600; y++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.JPEG, 100, full);
        // At quality 100 the noise exceeds 1 MiB, so the image is large enough to make zoomToSize
        // step down.
        assertTrue(full.size() > 1024 * 1024);
        full.reset();
        // Re-encodes at quality 80, decodes at half size (900x1600 becomes 450x800) and encodes
        // again at quality 90. The module's output must have exactly that byte length, which stays
        // above 100 KiB.
        noise.compress(Bitmap.CompressFormat.JPEG, 80, full);
        BitmapFactory.Options half = new BitmapFactory.Options();
        half.inSampleSize = 2;
        Bitmap sampled = BitmapFactory.decodeByteArray(full.toByteArray(), 0, full.size(), half);
        ByteArrayOutputStream q90 = new ByteArrayOutputStream();
        sampled.compress(Bitmap.CompressFormat.JPEG, 90, q90);
        assertTrue(q90.size() > 100 * 1024);
        assertEquals(q90.size(), module.zoomToSize(noise).length);
    }
}
