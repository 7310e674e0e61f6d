package com.ibm.wsam.update.service;

import java.text.MessageFormat;

/**
 * Class responsible for message formatting and embedding.
 */
public class MessageService {

    /**
     * Print a message to standard output
     * @param key - message pattern
     * @param args - arguments to embed into the message
     */
    static public void printStdout(String key, Object args[]) {
        System.out.println(MessageService.getMessage(key, args));
    }

    /**
     * The overloads below only pack their arguments into an array, in the order given.
     */
    static public void printStdout(String key) {
        printStdout(key, new Object[] {});
    }

    static public void printStdout(String key, Object a1) {
        printStdout(key, new Object[] { a1 });
    }

    static public void printStdout(String key, Object a1, Object a2) {
        printStdout(key, new Object[] { a1, a2 });
    }

    static public void printStdout(String key, Object a1, Object a2, Object a3) {
        printStdout(key, new Object[] { a1, a2, a3 });
    }

    /**
     * Print message and exception associated with it to standard output.
     * @param key - message pattern
     * @param args - message arguments
     * @param exception - exception associated with this message
     */
    static public void printStdout(String key, Object args[], Throwable exception) {
        System.out.println(MessageService.getMessage(key, args, exception));
    }

    /**
     * The exception's message becomes {0} because the argument array is empty.
     */
    static public void printStdout(String key, Throwable exception) {
        printStdout(key, new Object[] {}, exception);
    }

    static public void printStdout(String key, Object a1, Throwable exception) {
        printStdout(key, new Object[] { a1 }, exception);
    }

    static public void printStdout(String key, Object a1, Object a2, Throwable exception) {
        printStdout(key, new Object[] { a1, a2 }, exception);
    }

    static public void printStdout(String key, Object a1, Object a2, Object a3, Throwable exception) {
        printStdout(key, new Object[] { a1, a2, a3 }, exception);
    }

    /**
     * Format a message, using the key as the message pattern
     * @param key - message pattern
     * @param args - message arguments
     * @return message string
     */
    static public String getMessage(String key, Object args[]) {
        // The key is used directly as the MessageFormat pattern, so a single quote in the key
        // starts quoted text and must be written as two quotes.
        return MessageFormat.format(key, args);
    }

    /**
     * Format a message, appending the exception message as the last argument
     * @param key - message pattern
     * @param args - message arguments
     * @param exception - exception associated with this message
     * @return message string
     */
    static public String getMessage(String key, Object args[],
                                    Throwable exception) {
        // The exception's message is added after the caller's arguments, so a pattern with two
        // arguments refers to it as {2}; with no arguments it is {0}.
        Object newArgs[] = new Object[args.length + 1];
        System.arraycopy(args, 0, newArgs, 0, args.length);
        // A null exception, or a null args array, throws NullPointerException here.
        newArgs[args.length] = exception.getMessage();
        return MessageService.getMessage(key, newArgs);
    }

    static public String getMessage(String key) {
        return getMessage(key, new Object[] {});
    }
    static public String getMessage(String key, Object a1) {
        return getMessage(key, new Object[] { a1 });
    }
}
