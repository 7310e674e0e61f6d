package com.ibm.wsam.update.action.javaaction.custom.appendproperties;

import com.installshield.util.rex.RegExprSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Removes from a file's lines every line matched by one of the entries of a removing file. Each
 * non-blank entry is a regular expression that must match the whole line.
 */
public class FileCleaner {
	private ArrayList removeSpec;

	public FileCleaner(ArrayList removeSpec) {
		this.removeSpec = removeSpec;
	}

	public void clean(ArrayList lines) throws RegExprSyntaxException {
		ArrayList patterns = new ArrayList();
		for (Iterator i = removeSpec.iterator(); i.hasNext(); ) {
			String entry = (String)i.next();
			if (entry.trim().length() == 0) {
				continue;
			}
			try {
				patterns.add(Pattern.compile(entry));
			} catch (PatternSyntaxException e) {
				throw new RegExprSyntaxException(e.getMessage());
			}
		}
		for (Iterator i = lines.iterator(); i.hasNext(); ) {
			String line = (String)i.next();
			for (Iterator p = patterns.iterator(); p.hasNext(); ) {
				if (((Pattern)p.next()).matcher(line).matches()) {
					i.remove();
					break;
				}
			}
		}
	}
}
