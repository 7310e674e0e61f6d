/*
 * Inclusive version range, used both for a BOM line's version bounds and for matching AV/JV
 * filename variables.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.service.VersionNumber;

public class BomMinAndMax {

   BomMinAndMax(VersionNumber min, VersionNumber max) {
      this.min = min;
      this.max = max;
   }
   
   private VersionNumber min;
   private VersionNumber max;
   
   public boolean includes(VersionNumber ver) {
      return ver.compare(min) >= 0 && ver.compare(max) <= 0;
   }

   public VersionNumber getMax() {
      return max;
   }

   public VersionNumber getMin() {
      return min;
   }
   
   /**
    * True only when the bounds are exactly LOWEST and HIGHEST, as "-" in both slots produces.
    */
   public boolean isFullRange() {
      return max.equals(VersionNumber.HIGHEST) && min.equals(VersionNumber.LOWEST);
   }
}
