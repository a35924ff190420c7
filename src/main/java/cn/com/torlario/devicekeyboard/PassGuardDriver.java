/*
 * Loads the passguard JNI library by copying the asset named libpassguard_jni into the cache
 * directory in 1 KB chunks and loading that copy by absolute path. The static first flag turns
 * later calls into no-ops after a success. An IOException leaves the flag false, so the next call
 * tries again.
 */
package cn.com.torlario.devicekeyboard;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PassGuardDriver {

    private static boolean first = false;
    private static String strLibName = "libpassguard_jni";

    public static void loadLibrary(Context ctx) {
        if (first == false) {
            try {
                InputStream inpstrm = ctx.getResources().getAssets().open(strLibName);
                String strLibFile = ctx.getCacheDir() + "/" + strLibName;
                File libFile = new File(strLibFile);
                FileOutputStream outstrm = new FileOutputStream(libFile);
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = inpstrm.read(buf)) != -1) {
                    outstrm.write(buf, 0, len);
                }
                inpstrm.close();
                outstrm.close();
                System.load(libFile.getAbsolutePath());
                first = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
