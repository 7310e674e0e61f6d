/*
 * Prepares installation of an update's files: the constructor parses a BOM file from the package
 * into source and target file pairs, and perform extracts each pair into the temporary prepare
 * directory, substitutes environment variables where the pair has a substitution rule, then backs
 * up the matching target files. The backup result splits targets into ones not found (to add) and
 * ones copied (to update). Both getInstallInfo and getPreparedInfo hand out these lists, so they
 * stay null until perform has run.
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

public class UfPrepareInstallPerformer extends UfPreparePerformer {
	static final Logger logger = Logger.get(UfPrepareInstallPerformer.class);

	private Collection filePairs;
	private Collection filesToAdd;
	private Collection filesToUpdate;
	@SuppressWarnings("unused")
	private UfDefinition def;
	private UpdatePackage updatePackage;


	UfPrepareInstallPerformer(UfDefinition def, PreparePerformerContext cxt) 
		throws UpdateException
	{
		super(cxt);
		this.def = def;
		// pkg comes from the base class typed as ZipPackage; the cast assumes the context supplied
		// an UpdatePackage, otherwise a ClassCastException is thrown here.
		updatePackage = (UpdatePackage)pkg;

		// The BOM path depends on the package flavor: a DC update reads bom.dc, any other update
		// reads bom.ms.
		String bomPath;
		if (updatePackage.isDcUpdate()) {
			bomPath = "dc/Installer-DC/etc/bom.dc";
		} else {
			bomPath = "ms/Installer-MS/etc/bom.ms";
		}
		
		InputStream bomFileStream = updatePackage.openFile(bomPath);

		try {
			// BomFile resolves its entries against the package and update context into FilePair
			// objects, which are kept for perform.
			BomFile bomFile = new BomFile(bomFileStream, updatePackage, updateContext);
			filePairs = bomFile.getResolvedFiles(); 
			// The stream is closed here when parsing succeeds; if BomFile throws, it is closed below.
			bomFileStream.close();
			bomFileStream = null;
		} catch (IOException e) {
			throw new UpdateException("Failed to close BOM file stream: {0}", e);
		} finally {
			if (bomFileStream != null) {
				try { bomFileStream.close(); } catch (IOException ignored) { }
			}
		}
	}

	public void checkPrerequisites() throws UpdateException {
		logger.debug("checkPrerequisites() called");
	}

	public void perform() throws UpdateException {
		// Extraction writes to the prepare directory plus the target name, while backup gets the
		// bare target name; for example target lib/a.jar is extracted to the prepare directory's
		// lib/a.jar and backed up as lib/a.jar.
		ArrayList filesToBackup = new ArrayList();
		
		String prepareDirSep = updateContext.getFileService().getTmpProductPrepareDir() + File.separator;
		
		for (Iterator iter = filePairs.iterator(); iter.hasNext();) {
			FilePair filePair = (FilePair) iter.next();
			
			String targetFilename = prepareDirSep + filePair.getTargetFile();
			updatePackage.extractFile(filePair.getSourceFile(), targetFilename);

			//substitute variables in files marked with a substitution rule
			if (filePair.isSubstitutionRule()) {
				processFileSubstitutions(targetFilename);
			}

			// Every pair is queued for backup, whether or not it was substituted.
			filesToBackup.add(filePair.getTargetFile());
		}
		
		UpdateFileService fileService = updateContext.getFileService();
		// notFoundFiles are targets with no existing copy, hence new files; copiedFiles existed
		// and were backed up, hence updates.
		UpdateFileService.CopyResult backupResult = fileService.backupFiles(filesToBackup);
		
		//what files were added and updated?
		filesToAdd = backupResult.notFoundFiles;
		filesToUpdate = backupResult.copiedFiles;
	}
	

	/**
	 * Rewrites a file in place: the whole content passes through the product environment's
	 * variable substitution into an in-memory StringWriter, the reader is closed, and only then is
	 * the file reopened for writing, because FileWriter truncates the file when it opens it.
	 */
	private void processFileSubstitutions(String filename) 
		throws UpdateException
	{
		logger.debug("Substituting variables in file {0}", filename);
		File file = new File(filename);
		StringWriter writer = new StringWriter();
		Reader reader = null;
		try {
			reader = new FileReader(file);
		} catch (FileNotFoundException e) {
			throw new UpdateException("Failed to read file {0}: {1}", file, e);
		}
		
		try {
			updateContext.getProductEnvironment().substituteVars(reader, writer);
		} catch (Exception e) {
			// The reader is closed before rethrowing so a failed substitution leaves no open
			// handle.
			try { reader.close(); } catch (IOException ignored) { }
			throw new UpdateException("Failed to substitute variable in file {0}: {1}", filename, e);
		}

		FileWriter fileWriter = null;
		try {
			reader.close();
			reader = null;
		} catch (IOException e) {
			throw new UpdateException("Failed to close file {0}: {1}", filename, e);
		}
		
		//try to write file
		try {
			fileWriter = new FileWriter(file);
			fileWriter.write(writer.toString());
			fileWriter.close();
			fileWriter = null;
		} catch (IOException e) {
			if (fileWriter != null) {
				try { fileWriter.close(); } catch (IOException ignored) { }
			}
			throw new UpdateException("Failed to write file {0}: {1}", filename, e);
		}
	}
	

	/**
	 * Returns the same add and update lists as getPreparedInfo, with no files to remove.
	 */
	public InstallActionInfo getInstallInfo() {
		UfActionInfo ai = new UfActionInfo();
		ai.setFilesToAdd(filesToAdd);
		ai.setFilesToUpdate(filesToUpdate);
		
		return ai;
	}

	public void mergeWithNewer(PreparePerformer performer) throws UpdateException {
	}

	public long estimateDiskSpaceRequired() {
		return 0;
	}

	public EffectActionInfo getPreparedInfo() throws UpdateException {
		UfActionInfo ai = new UfActionInfo();
		ai.setFilesToAdd(filesToAdd);
		ai.setFilesToUpdate(filesToUpdate);
		
		return ai;
	}

}
