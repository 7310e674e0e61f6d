package com.ibm.wsam.update.action.updatefiles;

/**
 * The pair holds the source file in the update package, the target
 * file and whether the substitution rule applies.
 */
class FilePair {
   
   /**
    * Both paths use '/' separators. The source is relative to the package root.
    */
   FilePair(String sourceFile, String targetFile, boolean isSubstRule) {
      this.sourceFile = sourceFile;
      this.targetFile = targetFile;
      this.isSubstRule = isSubstRule;
   }
   
   private String sourceFile;
   
   private String targetFile;
   
   private boolean isSubstRule = false;
   
   String getSourceFile() {
      return sourceFile;
   }
   
   String getTargetFile() {
      return targetFile;
   }
   
   boolean isSubstitutionRule() {
      return isSubstRule;
   }
}
