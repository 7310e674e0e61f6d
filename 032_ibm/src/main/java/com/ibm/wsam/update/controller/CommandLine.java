package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.MessageService;

import java.util.HashMap;

/**
 * Handles comand line and command switch - user input.
 */

class CommandLine {
	
	//Code of -? or -h switch. Equivalent to each other.
	static final int ACTION_HELP = 0;
	
	//Code of -displayInstalledUpdates switch
	static final int ACTION_LIST_INSTALLED_UPDATES = 1;
	
	//Code of silent mode.
	static final int ACTION_SILENT = 2;
	
	//prepareInstall switch
	static final int ACTION_PREPARE_INSTALL = 3;
	
	//install switch
	static final int ACTION_INSTALL = 4;
	
	//prepareUninstall switch
	static final int ACTION_PREPARE_UNINSTALL = 5;
	
	//uninstall switch
	static final int ACTION_UNINSTALL = 6;
	
	//rollback switch
	static final int ACTION_ROLLBACK = 7;
	
	//cleanPrepared switch
	static final int ACTION_CLEAN_PREPARED = 8;
	
	//Action to perform - one of ACTION_XXX constants.
	private int action;
	
	//Input file name
	private String inputFile;
	
	//Index of next command line argument in hte args
	private int nextArg;
	
	//Command line arguments themselves.
	private String args[];
	
	//True if -installOptions specified
	private boolean optFileSpecified = false;
	
	//.opt file name when optFileSpecified is true
	private String optFileName;
		
	private static final HashMap actionNameToNumber = new HashMap();
	
	private static final HashMap updateActionNameToNumber = new HashMap();
	
	static{
		putActionToMap("-?", ACTION_HELP);
		putActionToMap("-h", ACTION_HELP);
		
		putActionToMap("-install", ACTION_INSTALL);
		putActionToMap("-prepareInstall", ACTION_PREPARE_INSTALL);
		
		putActionToMap("-uninstall", ACTION_UNINSTALL);
		putActionToMap("-prepareUninstall", ACTION_PREPARE_UNINSTALL);

		putActionToMap("-cleanPrepared", ACTION_CLEAN_PREPARED);
		putActionToMap("-rollback", ACTION_ROLLBACK);
		
		putActionToMap("-displayInstalledUpdates",ACTION_LIST_INSTALLED_UPDATES);
	}
	
	/**
	 * Constructor.
	 * @param args command line arguments.
	 * @throws UpdateException if command line incorrect.
	 */
	CommandLine(String args[]) throws UpdateException{
		boolean actionGot = false;
		
		this.args = args;
			
		//parse command line.
		do{
			// The loop body always runs once, so an empty args array fails here through getNextArg
			// with the syntax error.
			String arg = getNextArg();
			Object actionNumber = actionNameToNumber.get(arg);
			
			if(actionNumber != null){
				// A later action switch overrides an earlier one; only the last action and its
				// file are kept.
				action = ((Integer)actionNumber).intValue();
				actionGot = true;
				
				// Help takes no file; every other action consumes the next argument as its
				// parameters file, even if it looks like a switch.
				switch(action){
					case ACTION_HELP:
						break;
					default:
						// With no argument left the parameters file defaults to
						// "silentUpdate.properties", e.g. "-install" alone.
						if(nextArg != args.length){
							inputFile = getNextArg();
						}
						else{
							inputFile = "silentUpdate.properties";
						}
				}
			}
			else if(arg.equals("-installOptions")){
				// -installOptions must be followed by a file name, else the command line is
				// rejected.
				if(nextArg != args.length){
					optFileName = getNextArg();
					optFileSpecified = true;
				}
				else{
					throwWrongCmdLine();
				}
			}
			else{
				throwWrongCmdLine();
			}
		}while(nextArg < args.length);
		
		// -installOptions alone is not enough; at least one action switch is required.
		if(!actionGot){
			throwWrongCmdLine();
		}
	}
	
	
	private void throwWrongCmdLine() throws UpdateException{
		throw new UpdateException("Command line syntax is wrong");
	}
	
	private static void putSubActionToMap(String name, int num){
		// Fills updateActionNameToNumber, which the parser never reads.
		updateActionNameToNumber.put(name, new Integer(num));
	}
	
	private static void putActionToMap(String name, int num){
		actionNameToNumber.put(name, new Integer(num));
	}
		
	//Returns next arg from command line.
	private String getNextArg() throws UpdateException{
		if(args.length <= nextArg){
			throwWrongCmdLine();
		}
		
		// Advances nextArg, which drives the do-while termination in the constructor.
		return args[nextArg++];
	}
	
	/**
	 * @return action specified in command line.
	 */
	int getAction(){
		return action;
	}
	
	/**
	 * @return parameters file specified in command line, or the default file name if none was specified.
	 */
	String getInputFile(){
		return inputFile;
	}

	/**
	 * @return true if -installOptions specified in command line.
	 */
	boolean isInsOptFileSpecified(){
		return optFileSpecified;
	}
	
	/**
	 * @return .opt file name string.
	 */
	String getInsOptFileName(){
		return optFileName;
	}

	/**
	 * @return help message (usage).
	 */
	static String getHelp(){
		return MessageService.getMessage("Command line syntax:\n" + 
										" [-installOptions <optFile>] <Action>\n" +
										" <optFile> -  .opt file from product installation\n" +
										" <Action> is one of the following:\n" +
										"  -?\n" +
										"  -h\n" +  
										"  -prepareInstall          [parametersFile]\n" +
										"  -install                 [parametersFile]\n" +
										"  -prepareUninstall        [parametersFile]\n" +
										"  -uninstall               [parametersFile]\n" +
										"  -cleanPrepared           [parametersFile]\n" +
										"  -rollback                [parametersFile]\n" +
										"  -displayInstalledUpdates [parametersFile]");
	}
}
