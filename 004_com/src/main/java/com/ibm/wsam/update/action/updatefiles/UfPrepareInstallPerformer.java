/*
 * Prepares a file-update install. The constructor reads the package's BOM and collects resolved
 * source and target pairs. perform extracts each pair into the temporary prepare directory and
 * applies variable substitution where the rule asks for it. It then backs up the targets, which
 * splits them into new and existing files. getInstallInfo and getPreparedInfo report that split,
 * so they must be called after perform; before that their lists are null.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdatePackage;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class UfPrepareInstallPerformer extends UfPreparePerformer
{
    /**
     * The Class object is looked up once through loadClass and cached in installPerformerClass;
     * getActionType reads the same cache.
     */
    static final Logger logger = Logger.get(UfPrepareInstallPerformer.installPerformerClass == null
                                                    ? (UfPrepareInstallPerformer.installPerformerClass =
                                                            loadClass("com.ibm.wsam.update.action.updatefiles.UfPrepareInstallPerformer"))
                                                    : UfPrepareInstallPerformer.installPerformerClass);
    /**
     * File pairs resolved from the BOM in the constructor; filesToAdd and filesToUpdate stay null
     * until perform sets them.
     */
    private Collection filePairs;
    private Collection filesToAdd;
    private Collection filesToUpdate;
    private UfDefinition def;
    private UpdatePackage updatePackage;

    UfPrepareInstallPerformer(UfDefinition def, PreparePerformerContext cxt) throws
                                                                             UpdateException
    {
        super(cxt);
        this.def = def;
        updatePackage = (UpdatePackage)pkg;

        String bomPath;

        // The BOM path inside the package is chosen by package type, matching the archive root
        // that BomLine uses.
        if(updatePackage.isDcUpdate())
        {
            bomPath = "dc/Installer-DC/etc/bom.dc";
        }
        else
        {
            bomPath = "ms/Installer-MS/etc/bom.ms";
        }

        InputStream bomFileStream = updatePackage.openFile(bomPath);

        try
        {
            // BomFile reads the whole stream and resolves its lines, so the stream is no longer
            // needed after getResolvedFiles.
            BomFile bomFile = new BomFile(bomFileStream, updatePackage, updateContext);
            filePairs = bomFile.getResolvedFiles();
            // The stream is closed here on success; if BomFile throws, it is closed below.
            bomFileStream.close();
        }
        catch (UpdateException bomError)
        {
            // A close failure is ignored here so that the original BomFile error is the one that
            // propagates.
            try
            {
                bomFileStream.close();
            }
            catch (IOException ignored)
            {
            }
            throw bomError;
        }
        catch (IOException e)
        {
            throw new UpdateException("Failed to close BOM file stream: {0}", e);
        }
    }


    public void checkPrerequisites() throws
                                     UpdateException
    {
        logger.debug("checkPrerequisites() called");
    }


    /**
     * Files are extracted to the prepare directory under their product-relative target path. The
     * targets are then backed up together, and the backup result shows which of them already exist
     * in the product.
     */
    public void perform() throws
                          UpdateException
    {
        ArrayList filesToBackup = new ArrayList();
        String prepareDirSep = new StringBuffer().append(updateContext.getFileService().getTmpProductPrepareDir())
                                                                       .append(File.separator)
                                                                       .toString();
        Iterator iter = filePairs.iterator();
        while (iter.hasNext())
        {
            FilePair filePair = (FilePair)iter.next();
            String targetFilename = new StringBuffer().append(prepareDirSep).append(filePair.getTargetFile()).toString();
            updatePackage.extractFile(filePair.getSourceFile(), targetFilename);
            // Substitution rewrites the extracted copy in place, before it is recorded for backup.
            if (filePair.isSubstitutionRule())
            {
                processFileSubstitutions(targetFilename);
            }
            filesToBackup.add(filePair.getTargetFile());
        }
        UpdateFileService fileService = updateContext.getFileService();

        // Targets the backup cannot find are new files to add; those it copied already exist and
        // are updates.
        UpdateFileService.CopyResult backupResult = fileService.backupFiles(filesToBackup);

        filesToAdd    = backupResult.notFoundFiles;
        filesToUpdate = backupResult.copiedFiles;
    }


    /**
     * The whole file is read through substituteVars into memory and the reader is closed before a
     * FileWriter is opened. Opening the writer first would truncate the file before it could be
     * read.
     */
    private void processFileSubstitutions(String filename) throws
                                                           UpdateException
    {
        logger.debug("Substituting variables in file {0}", filename);
        File file = new File(filename);
        StringWriter writer = new StringWriter();
        Reader reader;
        try
        {
            reader = new FileReader(file);
        }
        catch (FileNotFoundException openError)
        {
            throw new UpdateException("Failed to read file {0}: {1}", file, openError);
        }
        try
        {
            updateContext.getProductEnvironment().substituteVars(reader, writer);
        }
        catch (Exception substituteError)
        {
            // The reader is closed with any close error ignored, so the substitution failure is
            // the one reported.
            try
            {
                reader.close();
            }
            catch (IOException ignored)
            {
            }
            throw new UpdateException("Failed to substitute variable in file {0}: {1}", filename, substituteError);
        }
        FileWriter fileWriter = null;
        try
        {
            reader.close();
            fileWriter = null;
        }
        catch (IOException closeError)
        {
            throw new UpdateException("Failed to close file {0}: {1}", filename, closeError);
        }
        try
        {
            // The writer replaces the file's full content with the substituted text.
            fileWriter = new FileWriter(file);
            fileWriter.write(writer.toString());
            fileWriter.close();
        }
        catch (IOException writeError)
        {
            if (fileWriter != null)
            {
                try
                {
                    fileWriter.close();
                }
                catch (IOException ignored)
                {
                }
            }
            throw new UpdateException("Failed to write file {0}: {1}", filename, writeError);
        }
    }


    /**
     * Returns the same lists as getPreparedInfo; both are null until perform has run.
     */
    public InstallActionInfo getInstallInfo()
    {
        UfActionInfo ai = new UfActionInfo();
        ai.setFilesToAdd(filesToAdd);
        ai.setFilesToUpdate(filesToUpdate);
        return ai;
    }


    /**
     * Always reports zero required space.
     */
    public long estimateDiskSpaceRequired()
    {
        return 0;
    }


    /**
     * The action type is this class's Class object, cached in installPerformerClass.
     */
    public Object getActionType()
    {
        return (UfPrepareInstallPerformer.installPerformerClass == null
                        ? (UfPrepareInstallPerformer.installPerformerClass =
                                loadClass("com.ibm.wsam.update.action.updatefiles.UfPrepareInstallPerformer"))
                        : UfPrepareInstallPerformer.installPerformerClass);
    }

    public EffectActionInfo getPreparedInfo() throws
                                              UpdateException
    {
        UfActionInfo ai = new UfActionInfo();
        ai.setFilesToAdd(filesToAdd);
        ai.setFilesToUpdate(filesToUpdate);
        return ai;
    }

    /**
     * Merging with a newer performer does nothing for this action.
     */
    public void mergeWithNewer(PreparePerformer newer) throws
                                                               UpdateException
    {
    }

    static Class installPerformerClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
