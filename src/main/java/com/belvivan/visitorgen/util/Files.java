/*
 * Creates any missing parent directories of a given file.
 */
package com.belvivan.visitorgen.util;

import java.io.File;

public class Files
{
    public static void createParentDir(File f) {
        // Resolving to absolute first keeps a bare file name from yielding a null parent.
        f.getAbsoluteFile().getParentFile().mkdirs();
    }
}
