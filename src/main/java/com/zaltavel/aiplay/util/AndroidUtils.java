package com.zaltavel.aiplay.util;

import java.io.File;
import java.io.FileNotFoundException;

public class AndroidUtils {

    /**
     * The file's size in bytes. A missing file throws, so SubmitVideo reports it as a MediaException.
     */
    public static long getFileSize(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file.length();
    }
}
