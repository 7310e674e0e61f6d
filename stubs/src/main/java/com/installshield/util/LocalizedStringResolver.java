/*
 * Stand-in for the installer framework's message lookup (com.installshield.util): the text of
 * key in the named resource bundle, with {0}, {1}... filled from args; the key and args when the
 * bundle or key is missing.
 */
package com.installshield.util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedStringResolver {
	private LocalizedStringResolver() {
	}

	public static String resolve(String bundle, String key) {
		return resolve(bundle, key, new String[0]);
	}

	public static String resolve(String bundle, String key, String[] args) {
		try {
			return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), (Object[]) args);
		} catch (MissingResourceException e) {
			return args.length == 0 ? key : key + " " + Arrays.asList(args);
		}
	}
}
