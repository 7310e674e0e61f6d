/*
 * Parses a BOM rules field into two flags, in any order or repetition: 'v'/'V' turns on the
 * version rule and 's'/'S' the substitution rule.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.exception.UpdateException;

public class Rules {

   public boolean isVersionRule = false;
   public boolean isSubstitutionRule = false;

   public Rules(String ruleFlags) throws UpdateException {
      // "-" means no flags; an empty string also gives none, since the loop does not run.
      if (ruleFlags.equals("-"))
         return;
      char[] flags = ruleFlags.toCharArray();
      for (int i = 0; i < flags.length; i++) {
         switch (flags[i]) {
            case 's':
            case 'S':
               isSubstitutionRule = true;
               break;
            case 'v':
            case 'V':
               isVersionRule = true;
               break;
            default:
            // Any other character, such as the 'x' in "vx", rejects the whole field.
            throw new UpdateException("Wrong BOM flag {0} in flags {1}", ruleFlags.substring(i, i + 1), ruleFlags);
         }
      }
   }
   boolean isVersionRule() {
      return isVersionRule;
   }
   boolean isSubstitutionRule() {
      return isSubstitutionRule;
   }

}
