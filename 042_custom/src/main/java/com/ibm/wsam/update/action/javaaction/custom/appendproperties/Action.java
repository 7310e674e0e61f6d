/*
 * Appends lines from an update-data file to every product file matched by a pattern, or removes
 * them, and reverses the operation on uninstall. The update step resolves the data file and the
 * target list, then gives the data lines to a FileProcessor, which loads, changes and saves each
 * target. Loading and saving share two encoding flags, so each file is written in the encoding it
 * was read with. Saves go through a temporary file and a backup, so a failed rename leaves the
 * original in place.
 */
package com.ibm.wsam.update.action.javaaction.custom.appendproperties;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFileOutputStream;
import com.ibm.as400.access.IFSTextFileInputStream;
import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.FilePattern;
import com.installshield.util.rex.RegExprSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import java.nio.charset.MalformedInputException;

/**
 * Only install and uninstall do work; the prepare and rollback steps are empty.
 */
public class Action extends ActionBean{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp\n"
		+ "\n"
		+ "5697-J18\n"
		+ "\n"
		+ "(C) Copyright Example Corp. 2004, 2009 All Rights Reserved.\n"
		+ "\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n"
		+ "\n";
	public static final String ID =
		"@(#)36   1.5.1.6   installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/appendproperties/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 1/22/09 16:30:35";
	public static final String MAINT = "@(#) 193844";
	
	private static Logger logger = Logger.get(Action.class);
	
	private static final String APPENDING_FILE_NAME = "appendingFile";
	private static final String REMOVING_FILE_NAME = "removingFile";
	private static final String FILE_ENCODING = "encoding";
	private static final String NATIVE_FILE_ENCODING = "native";
	private static final String FILE_PATTERN = "pattern";
	private static final String WORK_AS_REMOVE_PROPERTIES = "workAsRemoveProperties"; 
	
	private static final String EBCDIC_CODEPAGE = "Cp037"; //$NON-NLS-1$
	private static final int EBCDIC_NEWLINE = 0x25;
	/**
	 * Set in update only after the update-data file is read. That file is always decoded normally,
	 * and targets use the EBCDIC path only for "native" encoding on OS/400.
	 */
	private boolean useEbcdicEncoding = false;
	/**
	 * Records whether the latest load needed the ISO-8859-1 fallback. writeAsciiFile uses it, so
	 * each save must directly follow the load of the same file.
	 */
	private transient boolean useLatinEncoding = false;
	
	/**
	 * update calls setUpdateData once with the data-file lines before any process call, then calls
	 * process once for each matched file.
	 */
	interface FileProcessor {
		void setUpdateData(ArrayList updateData);
		void process(String fileName) throws UpdateException;
	};
	
	public Action() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#install()
	 */
	public void install() throws UpdateException {
		// With workAsRemoveProperties set, install removes and uninstall appends, so the two steps
		// always undo each other.
		if (isWorkAsRemove()) {
			removeProperties();
		} else {
			appendProperties();
		}
	}

	public void prepareInstall() throws UpdateException {}
	public void prepareUninstall() throws UpdateException {}
	public void rollbackInstall() throws UpdateException {}
	public void rollbackUninstall() throws UpdateException {}

	/* (non-Javadoc)
	 * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#uninstall()
	 */
	public void uninstall() throws UpdateException {
		if (isWorkAsRemove()) {
			appendProperties();
		} else {
			removeProperties();
		}
	}
	
	private boolean isWorkAsRemove() {
		// Boolean(String) is true only for "true" in any case, so a missing or other value means
		// append on install.
		return new Boolean(getActionContext().getArgs().getProperty(WORK_AS_REMOVE_PROPERTIES)).booleanValue();
	}

	private void appendProperties() throws UpdateException {
		update(new FileProcessor() {
			ArrayList updateData;
			
			public void setUpdateData(ArrayList updateData) {
				this.updateData = updateData;
			}

			public void process(String fileName) throws UpdateException {
				ArrayList lines = loadFile(fileName);
				// Update-data lines go after the existing lines in their file order, and the
				// result is saved in place.
				lines.addAll(updateData);
				saveFile(fileName, lines);
			}}, APPENDING_FILE_NAME);
	}
	
	private void removeProperties() throws UpdateException {
		update(new FileProcessor() {
			FileCleaner fc;
			
			public void setUpdateData(ArrayList updateData) {
				// The cleaner is built once from the data lines and reused for every target file.
				fc = new FileCleaner(updateData);
			}

			public void process(String fileName) throws UpdateException {
				ArrayList lines = loadFile(fileName);
				try {
					fc.clean(lines);
					saveFile(fileName, lines);
				} catch (RegExprSyntaxException e) {
					throw new UpdateException(
							"An error while processing file " +
							fileName + " occured", e);
				}
			}}, REMOVING_FILE_NAME);
	}

	private void update(FileProcessor fileProcessor, String fileNameProperty) throws UpdateException {
		String productHome = getActionContext().getUpdateContext().getProductDir();
		// The data-file name comes from the action argument named by fileNameProperty and is
		// resolved against the action directory.
		String fileName = getActionContext().getActionDir() + File.separator
				+ getActionContext().getArgs().getProperty(fileNameProperty);
		fileName = fileName.replace('\\', '/');
		String filePattern = getActionContext().getArgs().getProperty(FILE_PATTERN);
		FilePattern fp = new FilePattern(filePattern);
		// Matched paths are relative to the product home and are joined back onto it in the loop
		// below.
		ArrayList files = fp.findMatchingFies(productHome);
		logger.info("Found " + files.size() + " files for update.");
		String encoding = getActionContext().getArgs().getProperty(FILE_ENCODING);
        // Reset first so the data file in the action directory is never read through the OS/400
        // IFS.
        useEbcdicEncoding = false;
		ArrayList fileLines = loadFile(fileName);
		// True only when the encoding argument is exactly "native" and the OS is OS/400; it then
		// applies to every target load and save.
		useEbcdicEncoding = NATIVE_FILE_ENCODING.equals(encoding) && OsUtils.isOS400();
		
		fileProcessor.setUpdateData(fileLines);
		for (Iterator i = files.iterator(); i.hasNext(); ) {
			String file = (String)i.next().toString();
			String fullFileName = productHome + File.separator + file;
			fullFileName = fullFileName.replace('\\', '/');
			logger.info("Updating file " + fullFileName);
			fileProcessor.process(fullFileName);
		}
	}
	
	private boolean isEbcdicEncoding() {
		return useEbcdicEncoding;
	}
	
	private ArrayList loadFile(String fileName) throws UpdateException {
		ArrayList res = null;
		try {
			// The default-charset decoder reports bad bytes as MalformedInputException instead of
			// replacing them, which starts the retry below.
			res = loadFileInternal(fileName, false);
			useLatinEncoding = false;
		} catch (MalformedInputException e) {
			try {
				// ISO-8859-1 maps every byte to a character, so the retry reads any byte sequence.
				res = loadFileInternal(fileName, true);
				useLatinEncoding = true;
			} catch (MalformedInputException e1) {
				throw new UpdateException("Error while opening the file: " + fileName, e1);
			}
		}
		return res;
	}

	private ArrayList loadFileInternal(String fileName, boolean useLatinISOEnc) throws UpdateException, MalformedInputException {
		BufferedReader reader = null;
		try {
			// On the EBCDIC path this stream is opened and then closed at once, so a missing file
			// still fails here with an IOException.
			FileInputStream fin = new FileInputStream(fileName);
			if (isEbcdicEncoding()) {
				fin.close();
				AS400 as400 = new AS400();
				reader = new BufferedReader(new InputStreamReader(new IFSTextFileInputStream(as400,
						fileName), EBCDIC_CODEPAGE));
			} else if (useLatinISOEnc) {
				reader = new BufferedReader(new InputStreamReader(fin,"ISO-8859-1"));
			} else {
				// A decoder, not a charset name, is passed so malformed input raises an error
				// instead of being silently replaced.
				reader = new BufferedReader(new InputStreamReader(fin, java.nio.charset.Charset.defaultCharset().newDecoder()));
			}
		} catch (IOException e) {
			throw new UpdateException("Error while opening the file: " + fileName, e);
		} catch (AS400SecurityException se) {
            throw new UpdateException("AS400 security error occured", se);
		}
		ArrayList list = new ArrayList();
		try {
			String line = reader.readLine();
			while (line != null) {
				list.add(line);
				line = reader.readLine();
			}
		} catch (MalformedInputException me) {
			throw me;
		} catch (IOException e) {
			throw new UpdateException(
				"An error while reading file " + fileName + " occured",
				e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				logger.error(
					"An error while reading file "
						+ fileName
						+ " occured",
					e);
			}
		}
		return list;
	}

	private void saveFile(String fileName, ArrayList lines) throws UpdateException {
		File file = new File(fileName); 
		// The temporary name gets a random suffix, so an existing file with that name is never
		// overwritten.
		File tmpFile = getUniqFile(fileName + ".tmp");
    	
    	if (isEbcdicEncoding()) {
    		writeEbcdicFile(tmpFile, lines);
    	} else {
    		writeAsciiFile(tmpFile, lines);
    	}
    	
    	UpdateFileService fs = getActionContext().getUpdateContext().getFileService();
    	// Copies the original's attributes onto the new file before it replaces the original.
    	fs.copyFileAttributes(fileName, tmpFile.getPath());
    	
    	boolean saved = false;
    	
    	// getUniqFile returns only a name that does not exist, so this delete normally does
    	// nothing.
    	File bakFile = getUniqFile(fileName + ".bak");
    	bakFile.delete();
    	// The original becomes the backup, then the temporary file takes its name. The backup is
    	// deleted only after both renames succeed.
    	if (file.renameTo(bakFile)) {
        	if (tmpFile.renameTo(file)) {
            	saved = true;
            	bakFile.delete();
        	} else {
            	// Restores the original if the new file could not be moved into place; the
            	// UpdateException below is still thrown.
            	bakFile.renameTo(file);
        	}
    	} 
    	if (!saved) {
    		throw new UpdateException(
				"Cannot update file " + fileName
				 );
    	}
	}
	
	private void writeAsciiFile(File file, ArrayList lines) throws UpdateException {
		Writer writer;
		try {
			// FileWriter uses the platform default charset, which matches the decoder used when
			// loading did not need the fallback.
			writer = useLatinEncoding
					? (Writer) new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1")
					: new FileWriter(file);
		} catch (IOException e) {
			throw new UpdateException("Can't open the file: " + file, e);
		}
        try {
    		for (Iterator iter = lines.iterator(); iter.hasNext(); ) {
        		writer.write((String)iter.next());
        		// Lines always end with "\n", whatever the source line endings were, and use the
        		// charset the file was read with.
        		writer.write("\n"); //$NON-NLS-1$
        	}
		} catch (IOException e) {
			throw new UpdateException("An error while writing file " + file + " occured", e);			
		} finally {
        	try {
				writer.close();
			} catch (IOException e) {
				logger.error("An error while writing file " + file + " occured", e);
			}
		}
    };

	private void writeEbcdicFile(File file, ArrayList lines) throws UpdateException {
		IFSFileOutputStream writer;
		try {
			writer = new IFSFileOutputStream(new AS400(), file.getPath(),
					IFSFileOutputStream.SHARE_ALL, false, 37);
		} catch (IOException e) {
			throw new UpdateException("Can't open the file: " + file, e);
		} catch (AS400SecurityException se) {
            throw new UpdateException("AS400 security error occured", se);
		}
        try {
            for (Iterator iter = lines.iterator(); iter.hasNext(); ) {
                // Each line is encoded with the EBCDIC code page and ends with the EBCDIC newline
                // byte instead of "\n".
                writer.write(((String)iter.next()).getBytes(EBCDIC_CODEPAGE));
                writer.write(EBCDIC_NEWLINE);
            }
		} catch (IOException e) {
			throw new UpdateException("An error while writing file " + file + " occured", e);			
		} finally {
        	try {
				writer.close();
			} catch (IOException e) {
				logger.error("An error while writing file " + file + " occured", e);
			}
		}
    };

	/**
	 * Appends "." plus a random base-36 integer and retries while that name exists. For example,
	 * suffix 1295 gives "x.tmp.zz", and a negative suffix gives names such as "x.tmp.-a".
	 */
	private static File getUniqFile(String baseFile) {
    	baseFile = baseFile + "."; //$NON-NLS-1$
    	Random r = new Random();
    	File file;
    	do {
        	int suffix = r.nextInt();
        	file = new File(baseFile + Integer.toString(suffix, 36));
    	}
    	while (file.exists());
    	return file;
	};
}
