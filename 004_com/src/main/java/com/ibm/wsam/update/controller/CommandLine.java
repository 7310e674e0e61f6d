/*
 * Parses the updater's arguments into an action number and an input file name. The constructor
 * reads the arguments left to right through getNextArg and looks up the first one in
 * actionNameToNumber. For non-help actions it then reads an optional parameters file. It rejects
 * any argument left over, and every syntax error throws an UpdateException.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.MessageService;

import java.util.HashMap;

/**
 * representation of the command line used to invoke the product updater tool. 
 */
class CommandLine
{
    // Keep sync with actionNameToNumber
    static final int
        ACTION_HELP              = 0,
        ACTION_LIST_INSTALLED_UPDATES = 1,
        ACTION_SILENT            = 2,
        ACTION_PREPARE_INSTALL   = 3,
        ACTION_INSTALL           = 4,
        ACTION_PREPARE_UNINSTALL = 5,
        ACTION_UNINSTALL         = 6,
        ACTION_ROLLBACK          = 7,
        ACTION_CLEAN_PREPARED    = 8;

    private int action;
    private String inputFile;
    
    /**
     * Index of the next unread element of args; getNextArg advances it, and the constructor
     * compares it with args.length to detect missing or extra arguments.
     */
    private int nextArg;
    private String[] args;

    private final static HashMap actionNameToNumber = new HashMap();
    private final static HashMap updateActionNameToNumber;
    
    /**
     * Only these six option strings are recognized as the first argument; each maps to one of the
     * ACTION constants.
     */
    static
    {
        putActionToMap("-?", ACTION_HELP);        
        putActionToMap("-h", ACTION_HELP);        
        putActionToMap("-install"         , ACTION_INSTALL);        
        putActionToMap("-prepareInstall"  , ACTION_PREPARE_INSTALL);
        putActionToMap("-uninstall"       , ACTION_UNINSTALL);        
        putActionToMap("-prepareUninstall", ACTION_PREPARE_UNINSTALL);

        updateActionNameToNumber = new HashMap();
    }
    
    /**
     * Examples: {"-install"} gives action 4 and the file "silentUpdate.properties"; {"-install",
     * "a.props"} gives the file "a.props"; {"-h", "x"} fails because "x" is left over; an empty
     * array fails in getNextArg.
     */
    CommandLine(String[] args) throws UpdateException
    {
        this.args = args;
        Object actionNumber = actionNameToNumber.get(getNextArg());
        if (actionNumber == null)
        {
            throwWrongCmdLine();
        }
        action = ((Integer)actionNumber).intValue();

        switch (action)
        {
        case ACTION_HELP:
            break;
            
        case ACTION_SILENT:
        {
            String arg = getNextArg();
            Object updateActionNumber = updateActionNameToNumber.get(arg);
            if (updateActionNumber == null)
            {
                this.inputFile = arg;
            }
            else
            {
                action = ((Integer)updateActionNumber).intValue();
                this.inputFile = getNextArg();
            }
            break;
        }
            
        default:
            // Optional filename
            if (nextArg != args.length)
            {
                // A file is specified
                this.inputFile = getNextArg();
            }
            else 
            {
                // Used when the action is the last argument.
                this.inputFile = "silentUpdate.properties";
            }
            
        }

        // Must be last arg
        if (nextArg != args.length)
        {
            // Also reached for the help action, so "-h" and "-?" must stand alone.
            throwWrongCmdLine();
        }
    }
    
    private void throwWrongCmdLine() throws UpdateException
    {
        throw new UpdateException("Command line syntax is wrong");
    }

    private static void putSubActionToMap(String name, int num)
    {
        updateActionNameToNumber.put(name, new Integer(num));
    }

    private static void putActionToMap(String name, int num)
    {
        actionNameToNumber.put(name, new Integer(num));
    }

    /**
     * Throws instead of returning null when the arguments run out, so callers never see a missing
     * value.
     */
    private String getNextArg() throws UpdateException
    {
        if (args.length <= nextArg)
        {
            throwWrongCmdLine();
        }
        return args[nextArg++];
    }
    
    int getAction()
    {
        return action;
    }
    
    String getInputFile()
    {
        return inputFile;
    }
    
    /**
     * Lists the accepted options; the text goes through MessageService.getMessage before it is
     * returned.
     */
    static String getHelp()
    {
        return MessageService.getMessage(
                "Command line syntax:\n" +
                "  -?\n" +
                "  -h\n" +
                "  -prepareInstall   [parametersFile]\n" +
                "  -install          [parametersFile]\n" +
                "  -prepareUninstall [parametersFile]\n" +
                "  -uninstall        [parametersFile]");
        
    }
}
