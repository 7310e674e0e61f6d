/*
 * Checks a BOM file against a plain list of file paths and writes a report of which BOM lines
 * match each path. check reads the list into FileInfo records, then parses each BOM line into a
 * TstBomLine whose resolve attaches the line to every listed file that sits directly in the line's
 * source directory and matches its filename pattern. The FileInfo records are the shared state:
 * matches accumulate on them in BOM-file order before check writes the report. The result is true
 * only when every listed file matched at least one line.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.VersionNumber;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Takes a file list, for each file prints the list of BOM lines that
 * match this file or no matches if not found
 */
public class FileListValidator {
    /**
     * One listed path and the BOM lines matching it; bomLines stays null until the first match,
     * which is how check recognises an unmatched file.
     */
    public static class FileInfo {
        private String fileName;
        private Collection bomLines;
        
        public FileInfo(String fileName) {
            this.fileName = fileName;
        }
        
        public Collection getBomLines() {
            return bomLines;
        }
        
        public String getFileName() {
            return fileName;
        }
        
        public void addBomLine(TstBomLine bomLine) {
            if (bomLines == null) {
                bomLines = new ArrayList();
            }
            bomLines.add(bomLine);
        }  
    }
    
    /**
     * Keeps the raw line text for the report alongside the parsed source filename and variable
     * ranges used for matching.
     */
    public static class TstBomLine {
        /** number of tokens */
        private static final int TOKENS_NUMBER = 9;
        private String line;
        private String srcFilename;
        private String destFilename;
        private String appServer;
        private BomOsName osName;
        /**
         * The line's ranges of the filename variables, taken as BomLine takes them, from any
         * version of AV and JV.
         */
        private Map       minAndMaxVars;        
        private static final Map ANY_VERSION = new HashMap();
        static {
            BomMinAndMax any = new BomMinAndMax(VersionNumber.LOWEST, VersionNumber.HIGHEST);
            ANY_VERSION.put("AV", any);
            ANY_VERSION.put("JV", any);
        }
    
        /**
         * Parses the same nine-column layout as BomLine, whose version ranges apply with the v
         * rule; ignores the "!" prefix on the app server.
         */
        TstBomLine(String line) throws UpdateException {
            this.line = line;
            // The ranges come from a full BomLine parse with ANY_VERSION, which runs before the
            // column count below is checked.
            minAndMaxVars = new BomLine(line, null, ANY_VERSION).getMinAndMaxVars();
            // Commas and spaces both separate columns, and runs of separators yield no empty
            // token, so "a, b" is two columns and an empty column cannot be written.
            StringTokenizer stringTokenizer = new StringTokenizer(line, ", " );
            if (stringTokenizer.countTokens() != TOKENS_NUMBER){
                throw new UpdateException("BOM line has wrong syntax: {0}", line);
            }

            srcFilename = stringTokenizer.nextToken().trim();
            destFilename = stringTokenizer.nextToken().trim();
            stringTokenizer.nextToken(); //skip rules
            //skip the four columns not used here
            for (int i = 0; i < 4; i++) { stringTokenizer.nextToken(); }
                    
            // Column order is source, destination, rules, four skipped columns, then app server in
            // column 8 and OS name in column 9.
            appServer = stringTokenizer.nextToken().trim();
            osName = new BomOsName(stringTokenizer.nextToken().trim());
        }

        void resolve(Collection files) throws UpdateException {
            // With no product environment to substitute from, a variable stays one and matches
            // as a version number (AV, JV); the substitution still turns a trailing "*" into a
            // star segment.
            BomFilename bomFilename = new BomFilename(srcFilename);
            bomFilename.substituteVariables(Collections.EMPTY_MAP);
            // The directory is normalised the same way as each listed name so the prefix
            // comparison below sees both in one form.
            String dir = normalizeFilename(bomFilename.splitDirectory());

            for (Iterator iter = files.iterator(); iter.hasNext();) {
                FileInfo file = (FileInfo)iter.next();
                String fileName = normalizeFilename(file.getFileName());
                // For dir "lib": "./lib/a.jar" normalises to "lib/a.jar", leaves "/a.jar", then
                // "a.jar" is matched; "lib2/a.jar" passes this test but fails the "/" check, and
                // "lib/x/a.jar" fails the subdirectory check.
                if (!fileName.startsWith(dir)) {
                    continue;
                }
                fileName = fileName.substring(dir.length());
                if (!fileName.startsWith("/")) {
                    continue;
                }
                
                fileName = fileName.substring(1);
                if (fileName.indexOf("/") != -1) { //skip files in subdir
                    continue;
                }
                
                if (bomFilename.match(fileName, minAndMaxVars)) {
                    file.addBomLine(this);
                }
            }
        }
        
        /**
         * Turns backslashes into slashes, collapses each "/./" to "/" and drops a leading "./";
         * for example "a\.\.\b" becomes "a/././b", the loop appends "a" then "" and the tail "/b",
         * giving "a/b".
         */
        private static String normalizeFilename(String dir) {
            int index = 0;
            StringBuffer buff = new StringBuffer();
            int indexOf;
            dir = dir.replace('\\', '/');
            
            while ((indexOf = dir.indexOf("/./", index)) != -1) {
                buff.append(dir.substring(index, indexOf));
                // Skipping two characters leaves index on the second slash, so one slash survives
                // and the next search can find a following "/./".
                index = indexOf + 2;
            }
            
            buff.append(dir.substring(index));
            
            String result = buff.toString();
            if (result.startsWith("./")) {
                result = result.substring(2);
            }
            
            return result;
        }

        public String getLine() {
            return line;
        }
    }
    
    /**
     * The report lists each file name followed by its matching BOM lines or "- no matches", then a
     * blank line, and ends with "Passed" or "Failed".
     */
    public static boolean check(String bomFile, String fileList, String detailsFile) throws UpdateException, IOException {
        Collection files = readFileList(fileList);
        resolve(bomFile, files);
        // The details file is closed once the report has been written.
        PrintStream details = new PrintStream(new FileOutputStream(detailsFile));
        boolean isOk = true;
        boolean bomFileNamePrinted = false;
        
        for (Iterator iter = files.iterator(); iter.hasNext();) {
            FileInfo file = (FileInfo)iter.next(); 
            details.println(file.getFileName());
            if (file.getBomLines() != null) {
                for (Iterator iterator = file.getBomLines().iterator(); iterator.hasNext();) {
                    TstBomLine bomLine = (TstBomLine)iterator.next();
                    
                    details.println(bomLine.getLine());
                }   
            } else {
                isOk = false;
                // The header goes to standard error once, before the first unmatched file name.
                if (!bomFileNamePrinted) {
                    System.err.println(bomFile + " does not have rules for the next files:");
                    bomFileNamePrinted = true;
                }
                System.err.println(file.getFileName());
                details.println("- no matches");
            }
            details.println();
        }
        details.println(isOk ? "Passed" : "Failed");
        details.close();
        return isOk;   
    }

    /**
     * Each non-blank line, trimmed, becomes one FileInfo in file order; a repeated path gives
     * separate entries that are matched and reported separately.
     */
    private static Collection readFileList(String fileName) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        Collection files = new LinkedList();
        try {
            String rawLine;
            while ( (rawLine = reader.readLine() ) != null ) {
                String line = rawLine.trim();
                if (line.length() == 0) {
                    continue;
                }
                files.add(new FileInfo(line));
            }
            return files;
        } finally {
            reader.close();
        }
    }
    
    /**
     * Lines beginning with "#" and empty lines are skipped; every other line is parsed and matched
     * at once, and the first parse failure stops the whole run.
     */
    private static void resolve(String bomFile, Collection files) throws UpdateException {
        LineNumberReader reader = null;
        try {
            reader = new LineNumberReader(new FileReader(bomFile));
            String line;
            while (( line = reader.readLine() ) != null) {
                if (line.startsWith("#") || line.length() == 0) { //skip comment and empty lines
                    continue; 
                }
                TstBomLine bomLine = new TstBomLine(line);
                bomLine.resolve(files);              
            }
        } catch (IOException e) {
            throw new UpdateException("BOM file read error: {0}", e);       
        } catch (UpdateException e) {
            // After readLine the reader's line number is the 1-based number of the line just read,
            // so the message names the failing BOM line.
            throw new UpdateException("Failed to parse BOM line {0}: {1}", new Integer(reader.getLineNumber()), e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }        
    }
    
    /**
     * Arguments are the BOM file, the file list and the details output path, in that order; the
     * boolean from check is not used, so the outcome shows only in the details file and on
     * standard error.
     */
    public static void main(String[] args) {
        String bomFile = args[0];
        String fileList = args[1];
        String outFile = args[2];
        
        try {       
            check(bomFile, fileList, outFile);
        } catch (UpdateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
