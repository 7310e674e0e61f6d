package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.updatefiles.BomOsName;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.UpdateContext;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Defines OS specific action includes. A user can specify either excludeOS or includeOS or none of them.
 * The excludeOS and includeOS list can contain several OSes, which should be comma separated
 *
 */
public class OsValidator {
    private static Logger logger = Logger.get(OsValidator.class);

    /**
     * Defines a comma separated list of OS identifiers
     */
    private static final String EXCLUDE_OS = "excludeOS";
    /**
     * Defines a comma separated list of OS identifiers
     */
    private static final String INCLUDE_OS = "includeOS";

    /** default value. */
    private boolean properOS = true;

    private String envOsName;

    public OsValidator(ActionContext ctx, UpdateContext context)
            throws UpdateException {

        Properties args = ctx.getArgs();
        ProductEnvironment env = context.getProductEnvironment();

        envOsName = env.getProperty("OS", "unknown");

        //Determine to exclude based on operating system

        //obtain our lists if set
        String excludeOS = args.getProperty(EXCLUDE_OS);
        String includeOS = args.getProperty(INCLUDE_OS);

        //if both exclude and include are null, go ahead and install on all OS's
        if ((excludeOS == null) && (includeOS == null)) {
            properOS = true;
        }

        // The exclude list is checked before the include list, so an OS named in both ends up
        // included.
        if (excludeOS != null) {
            StringTokenizer excludeList = new StringTokenizer(excludeOS, ", ");
            if (matchesEnvOS(excludeList)) {
                logger.info("Action was excluded for OS");
                properOS = false;
            }

        }
        // A non-matching include list sets properOS to false, so an OS not listed in includeOS is
        // rejected.
        if (includeOS != null) {
            StringTokenizer includeList = new StringTokenizer(includeOS, ", ");
            if (matchesEnvOS(includeList)) {
                logger.info("Action was included for OS");
                properOS = true;
            } else {
                properOS = false;
            }

        }
    }

    /**
     * Tokens are split on commas and spaces; the first entry matching the environment OS name
     * returns true, and an empty tokenizer returns false.
     */
    public boolean matchesEnvOS(StringTokenizer OsNames) {
        while (OsNames.hasMoreTokens()) {
            String os = OsNames.nextToken().trim();
            BomOsName osName = new BomOsName(os);

            // checks that OS name matches defined OS name.
            if (osName.matches(envOsName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isProperOS() {
        return properOS;
    }

}
