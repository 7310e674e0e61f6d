/*
 * Adds a methodSelection block (methodName !*, className com.aptrix..*) before closing </aspect>
 * tags in method_entry_exit.xml files. install edits the DC's itcamdc/etc copy, then any other
 * file named by the am.camtoolkit.gpe.customxml.L3 property in each runtime instance's
 * custom/toolkit_custom.properties. modifyFile copies each target to a temporary file, and
 * insertData streams that copy back into the target line by line. While streaming, it skips text
 * inside XML comments and stops inserting once it sees an existing com.aptrix..* className.
 * Failures are logged and reported only as a false result; the other lifecycle methods do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.updateMethodEntryExitXML;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class Action extends ActionBean {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
		+ "\n"
		+ "5724-N95\n"
		+ "\n"
		+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n"
		+ "\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"
		+ "\n";

	public static final String ID = "@(#)06 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/updateMethodEntryExitXML/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 5/19/08 03:38:10 ";

	public static final String MAINT = "@(#)";
	
	private static final long serialVersionUID = -3369999659189418088L;
	
	private static final String COMMENT_START  = "<!--";
	private static final String COMMENT_END    = "-->";
	/**
	 * The new block goes right before this tag when it appears in a piece of text outside a
	 * comment.
	 */
	private static final String INSERT_BEFORE  = "</aspect>";
	
	private final static String SEPARATOR = System.getProperty("line.separator");
	/**
	 * Starts with a separator and ends with six spaces, so "      </aspect>" becomes the indented
	 * block lines followed by "      </aspect>" on its own line.
	 */
	private final static String INSERT_DATA = 
		SEPARATOR + "        <methodSelection>" + SEPARATOR
	       + "          <methodName>!*</methodName>" + SEPARATOR 
	       + "          <className>com.aptrix..*</className>" + SEPARATOR
	       + "        </methodSelection>" + SEPARATOR + "      ";
	
	/**
	 * Matches a className element for com.aptrix..* with optional spaces inside the tags. Because
	 * the inserted className lies before the </aspect> it was added for, a second run over a
	 * modified file sees this match first and changes nothing.
	 */
	private final static String REGEX_EXIST = ".*<className>\\s*com.aptrix\\.\\.\\*\\s*</className>.*";
	
	private static Logger logger = Logger.get(Action.class);
	
	public void install() throws UpdateException {
		String fileName;
		boolean modifyResult;
		
		File dcHome = new File(this.getActionContext().getUpdateContext()
			.getProductDir());
		// With no DC home nothing is modified and install returns quietly.
		if(dcHome.exists()){
			//Update the method_entry_exit.xml of the DC
			fileName = dcHome.getPath() + "/itcamdc/etc/method_entry_exit.xml";
			modifyResult = modifyFile(fileName);
			if(!modifyResult){
				//A failure is ignored, no exception is thrown
			}
			
			//Try find other instances
			File runtimeDir = new File(dcHome, "/runtime");
			if(runtimeDir.exists()){
				logger.info("A runtime directory has been found. Dir=" + runtimeDir.getPath());
				
				File[] instDirs = runtimeDir.listFiles();
				if(instDirs != null){
					for(int i = 0; i< instDirs.length; i++){
						File instDir = instDirs[i];
						if(instDir.isDirectory()){
							logger.info("A instance directory has been found. Dir=" + instDir.getPath());
							
							// The instance's properties file is read only to learn which XML file
							// that instance uses.
							File xmlFile = new File(instDir, "custom/toolkit_custom.properties");
							if(xmlFile.exists()){
								logger.info("A tookit_custom.properties has been found. Dir=" + xmlFile.getPath());
								
								String currentXmlFileName = pickupPathFromTookitPro(xmlFile);
								
								// A path equal as a string to the DC's own file is skipped because
								// it was handled above; a differently spelled path to the same
								// file reaches modifyFile again, where REGEX_EXIST stops a second
								// insertion.
								if(currentXmlFileName != null && !currentXmlFileName.equals(fileName)){
									modifyResult = modifyFile(currentXmlFileName);
								
									if(!modifyResult){
										//A failure is ignored, no exception is thrown
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void prepareInstall() throws UpdateException {

	}

	public void prepareUninstall() throws UpdateException {

	}

	public void rollbackInstall() throws UpdateException {

	}

	public void rollbackUninstall() throws UpdateException {

	}

	public void uninstall() throws UpdateException {
		

	}
	
	private String pickupPathFromTookitPro(File tookitProFile){
		// Returns the L3 property's value, or null when the key is missing or the file cannot be
		// read; install skips a null.
		Properties pro = new Properties();
		FileInputStream in = null;
		
		try{
			in = new FileInputStream(tookitProFile);
			pro.load(in);
		} catch (FileNotFoundException e) {
			logger.error("Can not find file " + tookitProFile.getPath());
			return null;
		} catch (IOException e){
			logger.error("Failed to load properties file " + tookitProFile.getPath());
			return null;
		} finally {
			if(in != null){
				try{
					in.close();
				}catch(IOException e){
					logger.error("Failed to close file " + tookitProFile.getPath(), e);
				}
			}
		}

		return pro.getProperty("am.camtoolkit.gpe.customxml.L3");
	}
	
	private boolean modifyFile(String fileName){
		logger.info("Try to modify file " + fileName);
		
        File tempFile = null;
        try{
          // A null suffix gives a .tmp file in the system temp folder; it holds the original text
          // because insertData rewrites srcFile from it.
          tempFile = File.createTempFile("TIVOLI", null);
        }catch(IOException e){
        	logger.error("Failed to create temporal file.", e);
            return false;
        }
        File srcFile = new File(fileName);
        try{
            if(!FileUtils.copy(srcFile, tempFile)){
                return false;
            }
        }catch(UpdateException e){
           logger.error("Failed to copy file from " + srcFile.getPath() + " to " + tempFile.getPath());
           return false;
        }
        // The temporary copy is removed only when the JVM exits, not when this method returns.
        tempFile.deleteOnExit();
        
		// True when a block was inserted or already present. False when neither happened or an I/O
		// step failed, in which case the target may already have been rewritten.
		if (insertData(tempFile, srcFile)){
			return true;
		}else{
			return false;
		}
	}
	
    /**
     * srcFile is the temporary copy being read and tgtFile is the XML being updated, the reverse
     * of the names in modifyFile.
     */
    private boolean insertData(File srcFile, File tgtFile){
    	boolean bResult = false;
        BufferedReader br = null;
        BufferedWriter bw = null;
        boolean bJump = false;
        // bJump marks that the current physical line was already written piece by piece; bNewest,
        // once set, turns off all further matching and insertion for the rest of the file.
        boolean bNewest = false;
        
        if(!srcFile.exists()){
        	logger.error("Can not find xml file " + srcFile.getPath());
        	return false;
        }
        if(!tgtFile.exists()){
        	logger.error("Can not find file " + tgtFile.getPath());
        	return false;
        }

        try{
            br = new BufferedReader(new FileReader(srcFile));
        }catch(FileNotFoundException e){
            logger.error("Can not open file " + srcFile.getPath());
            return false;
        }
        try{
        	// FileWriter empties the target on open, so from here its contents are only what this
        	// loop writes.
        	bw = new BufferedWriter(new FileWriter(tgtFile));
        }catch(IOException e){
        	logger.error("Can not open file " + tgtFile.getPath());
        	try{
        		br.close();
        	}catch(IOException ex){
        		logger.error("Failed to close file " + srcFile.getPath(), ex);
        	}
        	return false;
        }
        
        try{
            String physicsLine = null;
            // Carries across physical lines so the inner lines of a multi-line comment are
            // skipped.
            boolean isComment = false;
            do {
                physicsLine = br.readLine();
                if(physicsLine != null){
                	//put each comment start and end on its own logic line, then split
                    physicsLine = physicsLine.replaceAll(COMMENT_START, (SEPARATOR+COMMENT_START));
                    physicsLine = physicsLine.replaceAll(COMMENT_END, (COMMENT_END+SEPARATOR));
                    // Example: "<a/><!-- x --></aspect>" splits into "<a/>", "<!-- x -->" and
                    // "</aspect>". The middle piece holds both markers and is skipped, the last
                    // gets the block, and the line is written as "<a/><!-- x -->" + INSERT_DATA +
                    // "</aspect>" plus a separator.
                    String[] logicLines = physicsLine.split(SEPARATOR);

                    for(int i = 0; i < logicLines.length; i++){
                        String line = logicLines[i];
                            
                        int startpos = line.indexOf(COMMENT_START);
                        if(startpos != -1){
                        	isComment = true;
                        }
                        int endpos = line.indexOf(COMMENT_END);
                        if(endpos != -1){
                        	// When a piece holds both markers this test runs last, so isComment
                        	// ends up false.
                        	isComment = false;
                        }
                        	
                        // A piece holding both markers is a whole one-line comment and is ignored.
                        // A piece holding only an end marker is the tail of a comment and is also ignored.
                        if(startpos == -1 || endpos == -1){
                        	// Only text outside comments is matched, and nothing is matched after
                        	// an existing com.aptrix..* className has been seen.
                        	if(!isComment && endpos == -1 && !bNewest){
	                            if(line.matches(REGEX_EXIST)){
	                                bNewest = true;
	                                bResult = true;
	                                logger.info("There is a relative section in the file. Does not update file " + tgtFile.getPath());
	                                // Leaves bJump false, so after the piece loop the whole
	                                // physical line is written unchanged.
	                                continue;
	                            }
	                            
	                            // Each uncommented </aspect> met before any existing com.aptrix..*
	                            // className gets a block, at most one per physical line because of
	                            // the break below.
	                            int insertpos = line.indexOf(INSERT_BEFORE);
	                            if(insertpos != -1){
	                                //find it. needs to insert the section
	                                //write the logic lines before target line into file
	                                for(int j = 0; j < i; j++){
	                                    // The earlier pieces are written with no separator between
	                                    // them, which matches the original line because the split
	                                    // only added the separators. The pieces after the target on
	                                    // this physical line are appended the same way below.
	                                    bw.write(logicLines[j]);
	                                }
	                                //write the target line which combines with the insert data
	                                StringBuffer bf = new StringBuffer();
	                                bf.append(line.substring(0, insertpos))
	                                  .append(INSERT_DATA)
	                                  .append(line.substring(insertpos, line.length()));
	                                for(int j = i + 1; j < logicLines.length; j++){
	                                    bf.append(logicLines[j]);
	                                    // A comment opened or closed in these pieces counts for the lines after.
	                                    if(logicLines[j].indexOf(COMMENT_START) != -1) isComment = true;
	                                    if(logicLines[j].indexOf(COMMENT_END) != -1) isComment = false;
	                                }
	                                // Ends the rebuilt line like every other written line,
	                                // replacing whatever terminator readLine removed.
	                                bf.append(SEPARATOR);
	                                String newLine = bf.toString();
	                                bw.write(newLine);
	
	                                //mark the insertion
	                                bResult = true;
	                                bJump = true;
	                                // The bJump check after the piece loop then skips writing the
	                                // original physical line, which was already written above.
	                                break;
	                            }
                            }
                        }
                    }//end of for
                    
                    //check whether the section was inserted into this line
                    if(bJump){
                        //set jump flag to false
                        bJump = false;
                    }else{
                        //do not need insert data. write the physics line into file
                        bw.write(physicsLine+SEPARATOR);
                    }
                }
            }while(physicsLine != null);
        }catch(IOException e){
            // Both files are still closed in finally; tgtFile keeps only what was written before
            // the error.
            logger.error("Failed to insert data.", e);
            return false;
        }finally{
            try {
				br.close();
			} catch (IOException e) {
				logger.error("Failed to close file " + srcFile.getPath(), e);
			}
            try{
                bw.close();
            }catch(IOException e){
                logger.error("Failed to close file " + tgtFile.getPath(), e);
            }
        }//end of try catch final block

        // False only when no block was inserted and no existing com.aptrix..* className line was
        // found outside comments.
        return bResult;
    }
	
	public static void main(String args[]){		
		Action action = new Action();
		String fileName = "C:/tmp/method_entry_exit.xml";
		// Runs only modifyFile on a fixed local path, with no update context involved.
		boolean res = action.modifyFile(fileName);
		System.out.println(res);
	}
}
