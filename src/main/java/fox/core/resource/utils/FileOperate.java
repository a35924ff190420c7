package fox.core.resource.utils;

import java.io.File;

public class FileOperate {

    /** A relative path (or a file:// URL) is resolved against the storage root. */
    public static String convert2AbsFullPath(String path) {
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (path.startsWith(File.separator)) {
            return path;
        }
        return BaseInfo.sBaseFsRootPath + File.separator + path;
    }
}
