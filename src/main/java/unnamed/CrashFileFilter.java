package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * The stored reports in {@code crashes/}: the {@code .json} files.
 */
public final class CrashFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".json");
    }
}
