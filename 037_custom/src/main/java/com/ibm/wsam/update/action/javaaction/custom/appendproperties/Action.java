/*
 * Appends lines from a data file to every product file that matches a pattern on install, and on
 * uninstall passes each matching file's lines to a FileCleaner built from a second data file. Both
 * paths go through update, which resolves the data file and the pattern from action arguments,
 * finds the matching files under the product directory, loads the data once, and then calls the
 * FileProcessor on each file in turn. A processor must receive setUpdateData before its first
 * process call. Files are read as lists of lines and written back through a temporary file and a
 * backup. The prepare and rollback methods do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.appendproperties;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.utils.FilePattern;
import com.installshield.util.rex.RegExprSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class Action extends ActionBean {
    private final static Logger logger = Logger.get(Action.class);

    private final static String APPENDING_FILE_NAME = "appendingFile";
    private final static String REMOVING_FILE_NAME = "removingFile";
    private final static String FILE_PATTERN = "pattern";

    /**
     * update calls setUpdateData once with the data file's lines, then calls process once for each
     * matching file with its full path.
     */
    interface FileProcessor {
        void setUpdateData(ArrayList udpateData);
        void process(String fileName) throws UpdateException;
    }

    public void install() throws UpdateException {
        String productDir = this.getActionContext().getUpdateContext().getProductDir();

        // The data lines go after each file's existing lines; for example, a 3-line file and 2
        // data lines give a 5-line file with the data lines last.
        this.update(new FileProcessor() {
            ArrayList updateData;
            public void setUpdateData(ArrayList updateData) {
                this.updateData = updateData;
            }

            public void process(String fileName) throws UpdateException {
                ArrayList lines = loadFile(fileName);
                lines.addAll(updateData);
                saveFile(fileName, lines);
            }

        }, APPENDING_FILE_NAME);
    }

    public void prepareInstall() throws UpdateException {}


    public void prepareUninstall() throws UpdateException {}

    public void rollbackInstall() throws UpdateException {}

    public void rollbackUninstall() throws UpdateException {}

    public void uninstall() throws UpdateException {

        // One FileCleaner is built in setUpdateData and reused for every matched file. Whatever
        // state clean leaves in the list is what gets saved.
        this.update(new FileProcessor() {
        FileCleaner fc;
            public void setUpdateData(ArrayList updateData) {
                fc = new FileCleaner(updateData);
            }

            public void process(String fileName) throws UpdateException {
                ArrayList lines = loadFile(fileName);
                try {
                    fc.clean(lines);
                    saveFile(fileName, lines);
                } catch (RegExprSyntaxException e) {
                    // A regular-expression error from the cleaner stops the whole uninstall at
                    // this file, and the file is left unsaved.
                    throw new UpdateException("An error while processing file " + fileName + " occured", e);
                }
            }

        }, REMOVING_FILE_NAME);
    }

    /**
     * dataFNProp names the action argument that holds the data file's name, relative to the action
     * directory. Backslashes become forward slashes in both the data path and each target path.
     */
    private void update(FileProcessor fp, String dataFNProp) throws UpdateException {
        String productDir = this.getActionContext().getUpdateContext().getProductDir();
        String updateDataFileName = this.getActionContext().getActionDir() + File.separator +
                this.getActionContext().getArgs().getProperty(dataFNProp);
        updateDataFileName = updateDataFileName.replace('\\', '/');

        String patternStr = this.getActionContext().getArgs().getProperty(FILE_PATTERN);
        FilePattern pattern = new FilePattern(patternStr);
        ArrayList files = pattern.findMatchingFies(productDir);
        logger.info("Found " + files.size() + " files for update.");
        // The data is loaded before the loop, so a missing data file fails before any target file
        // is touched.
        fp.setUpdateData(loadFile(updateDataFileName));

        Iterator i = files.iterator();
        while(i.hasNext()) {
            String fileName = i.next().toString();
            // Matched names are joined to productDir, so they are treated as paths relative to the
            // product directory.
            String fullFileName = productDir + File.separator + fileName;
            fullFileName = fullFileName.replace('\\','/');
            logger.info("Updating file " + fullFileName);
            fp.process(fullFileName);
        }

    }

    /**
     * Returns one String per line, without line terminators, and an empty list for an empty file.
     * A missing or unreadable file raises UpdateException. An error while closing is only logged.
     */
    private static ArrayList loadFile(String fileName) throws UpdateException {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));
        } catch (FileNotFoundException e) {
            throw new UpdateException("Can't find the file: " + fileName, e);
        }
        ArrayList lines = new ArrayList();
        try {
            String line = reader.readLine();
            while ( line != null) {
                lines.add(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            throw new UpdateException("An error while reading file " + fileName + " occured", e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                logger.error("An error while reading file " + fileName + " occured", e);
            }
        }

        return lines;
    }


    /**
     * Each line is written followed by "\n" into a uniquely named temp file beside the target. The
     * original is then renamed to a backup and the temp file is renamed into its place.
     */
    private static void saveFile(String fileName, ArrayList lines) throws UpdateException {
        File file = new File(fileName);
        File tmpFile = getUniqFile(fileName + ".tmp");
        FileWriter writer = null;
        try {
            writer = new FileWriter(tmpFile);
        } catch (IOException e) {
            throw new UpdateException("Can't open the file: " + tmpFile, e);
        }
        try {
            Iterator iter = lines.iterator();
            while (iter.hasNext()) {
                writer.write(iter.next() + "\n");
            }
        } catch (IOException e) {
            throw new UpdateException("An error while writing file " + tmpFile + " occured", e);
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                logger.error("An error while writing file " + tmpFile + " occured", e);
            }
        }

        boolean saved = false;
        File bakFile = getUniqFile(fileName + ".bak");
        //Delete possible "bak" leftovers
        bakFile.delete();
        //Backuping original file
        if (file.renameTo(bakFile)) {
            //Trying to rename temporary file to a destination name
            if (tmpFile.renameTo(file)) {
                //If success - delete backup and marking as saved
                saved = true;
                bakFile.delete();
            } else {
                //Restore backup on failure
                bakFile.renameTo(file);
            }
        }

        // saved stays false when either rename fails, so the caller gets an UpdateException even
        // though the temp file was fully written.
        if  (! saved) {
            throw new UpdateException("Cannot update file " + fileName);
        }
    }



    /**
     * Appends "." and a random int in base 36; for example, "a.txt.tmp" with the value 35 gives
     * "a.txt.tmp.z", and negative values keep a leading "-". It draws again until no file of that
     * name exists.
     */
    private static File getUniqFile(String baseFile) {
        baseFile += ".";
        Random r = new Random();
        File tmp;
        do {
            int val = r.nextInt();
            tmp = new File(baseFile + Integer.toString(val,Character.MAX_RADIX));
        } while (tmp.exists());

        return tmp;

    }

    /**
     * Runs the load, clean and save steps on fixed local paths and prints any exception.
     */
    public static void main(String[] args) {
        try {
            ArrayList l = loadFile("c:/1");
            FileCleaner cleaner = new FileCleaner(loadFile("c:/2"));
            cleaner.clean(l);
            saveFile("c:/_3", l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
