package fox.core.resource;

import fox.core.resource.utils.FileOperate;

import java.io.File;

public class FileAccessor {
    private static final FileAccessor INSTANCE = new FileAccessor();

    public static FileAccessor getInstance() {
        return INSTANCE;
    }

    /**
     * Relative paths depend on BaseInfo.initPath having set the root first; absolute ones pass
     * through unchanged.
     */
    public File getFile(String relativePath) {
        return new File(FileOperate.convert2AbsFullPath(relativePath));
    }
}
