/*
 * Reads a whole asset file into a String using the platform default charset. A null or empty name
 * shows a toast and returns an empty string. Any failure while opening or reading is swallowed and
 * yields null.
 */
package cn.com.torlario;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取assets下文件内容
 */

public class ReadAssetsFile {

    public static String readAssetFile(Context ctx, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            Toast.makeText(ctx, fileName + "不存在，请检查！", Toast.LENGTH_SHORT).show();
            return "";
        }
        AssetManager am = ctx.getAssets();
        String content = null;
        byte[] buffer;
        InputStream is;
        try {
            is = am.open(fileName);
            // available() and a single read may give less than the whole asset.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            buffer = new byte[4096];
            // Chunks of up to 4096 bytes are appended until read reports end of stream with -1.
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            is.close();
            content = new String(out.toByteArray());
        } catch (Exception e) {
        }
        return content;
    }
}
