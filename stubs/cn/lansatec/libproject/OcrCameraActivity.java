// Stand-in for the OCR SDK's ID card camera screen (a device the SDK drives, which can't be had).
// The "captured" frame is the image file ocr/<front|back>.jpg under the app's files dir, and
// what the SDK would read off it is in ocr/<front|back>.properties beside it (name, sex, race,
// birth, address, id or authority, validdate1, validdate2). The frame is saved to the cache and
// the result goes back as the extras the caller reads; no frame means the user cancelled.
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class OcrCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File frame = new File(getFilesDir(), "ocr/" + frameName() + ".jpg");
        if (!frame.isFile()) {
            setResult(RESULT_CANCELED, new Intent().putExtra("errorCode", -1));
            finish();
            return;
        }
        Intent result = new Intent();
        Properties fields = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(getFilesDir(), "ocr/" + frameName() + ".properties")), StandardCharsets.UTF_8)) {
            fields.load(in);
        } catch (IOException e) {
            // nothing was read off the frame
        }
        for (String name : fields.stringPropertyNames()) {
            result.putExtra(name, fields.getProperty(name));
        }
        try {
            byte[] bytes = Files.readAllBytes(frame.toPath());
            String saved = null;
            if (getIntent().getBooleanExtra("isImgSave", true)) {
                File copy = new File(getCacheDir(), "ocr_" + System.currentTimeMillis() + ".jpg");
                Files.write(copy.toPath(), bytes);
                saved = copy.getAbsolutePath();
            }
            setResult(RESULT_OK, deliver(result, bytes, saved));
        } catch (IOException e) {
            setResult(RESULT_CANCELED, result.putExtra("errorCode", 100));
        }
        finish();
    }

    protected String frameName() {
        return getIntent().getIntExtra("ocr_flag", 1) == 0 ? "back" : "front";
    }

    /** Returns the result the screen finishes with. */
    protected Intent deliver(Intent result, byte[] frame, String savedPath) {
        if (savedPath != null) {
            result.putExtra("filepath_key", savedPath);
        } else {
            result.putExtra("bitmap", frame);
        }
        return result;
    }
}
