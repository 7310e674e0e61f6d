package com.ibm.wsam.update.action.updatefiles;

import java.util.Locale;

public class BomOsName {

   String bomOsName;
   int bomOsBitness = 0;

   /**
    * Create the OS name. A trailing 32 or 64 is taken as the bitness and
    * removed from the name.
    * 
    * @param name from BOM file
    */
   public BomOsName(String name) {
      // Example: "windows64" gives the name "windows" with bitness 64. A name with no suffix has
      // bitness 0, which matches any bitness.
      bomOsName = name.toLowerCase(Locale.US);
      if (bomOsName.endsWith("32")) {
         bomOsBitness = 32;
         bomOsName = bomOsName.substring(0,bomOsName.length()-2);
      }
      else if (bomOsName.endsWith("64")) {
         bomOsBitness = 64;
         bomOsName = bomOsName.substring(0,bomOsName.length()-2);
      }
   }
 
   boolean isAnyBit() {
      return bomOsBitness == 0;
   }

   public int getBitness() {
      return bomOsBitness;
   }

   boolean isWindows() {
      return bomOsName.startsWith("windows");
   }

   
   boolean isAny() {
      return bomOsName.equals("*") || bomOsName.equals("-");
   }
   boolean isNonWindows() {
      return bomOsName.startsWith("non-windows");
   }

   /**
    * @param osName OS name of the environment
    * @return true if the BOM OS name matches
    */
   public boolean matches(String osName) {
      osName = osName.toLowerCase(Locale.US);
      // This depends on the JVM that runs the update, not on the product environment.
      if (osName.equals("linux")) {
         //Tell Linux on Z and Linux on PPC apart by the architecture
         String arch = System.getProperty("os.arch").trim().toLowerCase(Locale.US);
         if (arch.indexOf("s390") != -1)
            osName = "zlinux";
         if (arch.indexOf("ppc") != -1)
            osName = "linux-ppc";
      }
      // "windows…" matches any Windows. "non-windows…" matches every OS except Windows and zLinux.
      // Any other name must match exactly after the Linux mapping.
      return isAny() ||
             isWindows() && osName.startsWith("windows") ||
             isNonWindows() && !osName.startsWith("windows") && !osName.startsWith("zlinux") ||
             osName.equals(bomOsName);
   }
   
   public boolean matchesBitness(int bitness) {
      return isAnyBit() || getBitness() == bitness;
   }

}
