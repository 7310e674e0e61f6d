/*
 * Stand-in for the portal's content model node (com.ibm.portal.content.ContentNode): a page or
 * label with its title per locale.
 */
package com.ibm.portal.content;

import java.util.Locale;

public interface ContentNode {
	String getTitle(Locale locale);
}
