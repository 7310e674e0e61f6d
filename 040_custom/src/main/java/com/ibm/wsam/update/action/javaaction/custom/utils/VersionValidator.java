package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.appendproperties.Action;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is used to validate if the current version
 * of product requires patch to be installed. It is useful when
 * patches contain a fix for one of the patches available in current version.
 * In such a case it is useful to suppress installation of
 * such a patch. To use it one must provide the 'ignoredVersions'
 * argument, which should be a set of versions separated with 'space' characters.
 * If one of the versions is detected - it means no need for 
 * installation and the {@link #isProperVersion()} returns false.
 */
public class VersionValidator {

	private static Logger logger = Logger.get(Action.class);
	private static final String IGNORED_VERSIONS = "ignoredVersions";

	private boolean properVersion;

	/**
	 * properVersion ends up false only when an installed fix equals one of the space-separated
	 * ignored versions; a missing or blank argument leaves it true.
	 */
	public VersionValidator(ActionContext ctx) throws UpdateException {
		// Read arguments
		Properties args = ctx.getArgs();
		String sIgnoredVersions = args.getProperty(IGNORED_VERSIONS);

		ArrayList fixes = ctx.getUpdateContext().getProductVersion().getFixes(); 
		
		logger.info(new StringBuffer().append("ignored versions: ").
				append(sIgnoredVersions).toString());
		
		// prepare ignored versions
		ArrayList ignoredVersions = new ArrayList();
		// A null argument is tokenized as an empty string, so the ignored list is simply empty.
		StringTokenizer tk = new StringTokenizer(sIgnoredVersions == null ? "" : sIgnoredVersions);
		while (tk.hasMoreTokens()) {
			ignoredVersions.add(new UpdateVersion(tk.nextToken()));
		}
		
		// preset the default value
		properVersion = true;
		
		// no ignored versions means proper version
		if (sIgnoredVersions == null || sIgnoredVersions.trim().length() == 0) {
			return;
		}
		
		for (Iterator iter=fixes.iterator(); iter.hasNext();) {
			UpdateVersion version = (UpdateVersion)iter.next();
			// if a match found - this means this patch is not needed anymore
			for (Iterator iterator=ignoredVersions.iterator(); iterator.hasNext();) {
				UpdateVersion ignoredVersion = (UpdateVersion)iterator.next();
				// Matching uses compareTo, so versions that compare equal match even if written
				// differently.
				if (version.compareTo(ignoredVersion) == 0) {
					logger.info(new StringBuffer().
							append(version.toString()).
							append(" detected. No need for update.").toString());
					// The first match is enough; the remaining fixes aren't checked.
					properVersion = false;
					return;
				}
			}
		}
	}

	public boolean isProperVersion() {
		return properVersion;
	}
}
