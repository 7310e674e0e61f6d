package com.ibm.wsam.update.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The key is used directly as the MessageFormat pattern, so single quotes in keys must be doubled
 * to show literally.
 */
public class Formatter {
	Locale locale;
	DateFormat dateFormat;
	ResourceBundle resourceBundle;

	public Formatter(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
		
		// The default-locale medium date-time style is captured once here and reused for every
		// line.
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	}

	public String format(int logLevel, String componentName, String className, String key, Object[] parameters,
			Throwable t) {
		StringBuffer logMessage = new StringBuffer();
		
		// Date
		Date now = new Date();
		logMessage.append("(" + dateFormat.format(now) +"), ");
		
		//Component name
		logMessage.append(componentName + ", ");

		String message;
		String pattern;

		// The key itself is used as the message pattern
		pattern = key;
		// With no parameters the pattern still passes through MessageFormat, so doubled quotes
		// collapse to one and placeholders stay as written. A text that is no valid pattern (such
		// as one holding "${VAR}") is written as it is.
		try {
			message = MessageFormat.format(pattern, parameters);
		} catch (IllegalArgumentException e) {
			message = pattern;
		}
		logMessage.append(" "+message);
		// A stack trace follows the message directly with no line break added between them.
		if(t != null){
			try{
				StringWriter w = new StringWriter();
				PrintWriter p = new PrintWriter(w);
				t.printStackTrace(p);
				p.close();

				logMessage.append(w.toString());
			}catch (Exception ex) {
				// better not throw an error
			}
		}
		return logMessage.toString();
	}
}
