package cn.com.torlario;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.Toast;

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
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            content = new String(buffer);
        } catch (Exception e) {
        }
        return content;
    }
}
