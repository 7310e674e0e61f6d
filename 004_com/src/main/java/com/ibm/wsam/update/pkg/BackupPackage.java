/*
 * Opens a backup zip whose entries sit under itcam/backup, and on construction deserializes the
 * InstallUpdateInfo stored in its installInfo entry. create builds such an archive from a
 * directory, using the same root.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.controller.InstallUpdateInfo;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.InputStream;
import java.io.ObjectInputStream;

public class BackupPackage extends ZipPackage {

    private InstallUpdateInfo updateInfo;
    private static final String ZIP_ROOT = "itcam/backup";

    public static void create(String fileName, String dirName) throws UpdateException {
        DirectoryZipper.zipDirectory(fileName, dirName, ZIP_ROOT);
    }

    public BackupPackage(String fileName) throws UpdateException {
        super(fileName, ZIP_ROOT);

        // Read the backup header.
        InputStream is = openFile("installInfo");
        ObjectInputStream os = null;
        try {
            os = new ObjectInputStream(is);
            Object updateInfoObj = os.readObject();
            if (!(updateInfoObj instanceof InstallUpdateInfo))
                throw new InternalError(); // Shouldn't happen.
            updateInfo = (InstallUpdateInfo)updateInfoObj;
            os.close();
        } catch (Exception e) {
            throw new UpdateException("Failed to read backup info from the package {0}: {1}",
                    fileName, e);
        } finally {
            // Closing the object stream also closes the underlying entry stream. The raw stream is
            // closed directly only when the object stream was never created.
            try {
                if (os != null)
                    os.close();
                else if (is != null)
                    is.close();
            } catch (Exception ignored) {
                // Nothing more can be done if closing fails.
            }
        }
    }
    
    public InstallUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

}
