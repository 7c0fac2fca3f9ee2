package unnamed;

import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;

/**
 * Thin wrappers over android.system.Os calls; failures surface as ErrnoException.
 */
public abstract class FileDescriptorOps {
    public static void closeFd(FileDescriptor fileDescriptor) throws ErrnoException {
        Os.close(fileDescriptor);
    }

    /**
     * Returns a new descriptor that the caller must close separately.
     */
    public static FileDescriptor duplicateFd(FileDescriptor fileDescriptor) throws ErrnoException {
        return Os.dup(fileDescriptor);
    }

    /**
     * Returns the resulting offset; whence is passed on to lseek as it is.
     */
    public static long seekFd(FileDescriptor fileDescriptor, long offset, int whence) throws ErrnoException {
        return Os.lseek(fileDescriptor, offset, whence);
    }
}
