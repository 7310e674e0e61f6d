package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.VersionNumber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class BomFilename {

   private static final int SEGMENT_VALUE = 0;
   private static final int SEGMENT_VAR = 1;
   private static final int SEGMENT_STAR = 2;

   private ArrayList segments = new ArrayList();
   private String directory;

   static Class bomFilenameClass;

   /**
    * The class is resolved by name once and cached in the static field; the logger is keyed by
    * that class.
    */
   private static final Logger logger = Logger.get(bomFilenameClass == null ? (bomFilenameClass = classForName("com.ibm.wsam.update.action.updatefiles.BomFilename")) : bomFilenameClass );

   /**
    * Splits the name into literal and {var} segments. Example: "lib/x{AV}.jar" gives VALUE
    * "lib/x", VAR "AV", VALUE ".jar". Empty literal parts are dropped.
    */
   BomFilename(String fileName) throws UpdateException {
      //Put the filename without variables into segments
      //Put the variable names into segments as well
      for (int index = 0; index < fileName.length();) {
         int openIndex = fileName.indexOf('{',index);
         if (openIndex == -1) {
            //No opening bracket. The rest is the filename
            addSegment(fileName.substring(index),SEGMENT_VALUE);
            break;
         }
         //Opening bracket found
         int closeIndex = fileName.indexOf('}',openIndex);
         if (closeIndex == -1)
            throw new UpdateException("No closing curly bracket in the filename");
         //Found closing bracket. Parts are plain filename (from the index until the
         //opening bracket) and the variable (between the brackets).
         addSegment(fileName.substring(index,openIndex),SEGMENT_VALUE);
         addSegment(fileName.substring(openIndex+1,closeIndex),SEGMENT_VAR);
         index = closeIndex + 1;
      }
      if (segments.isEmpty())
         throw new UpdateException("Filename is empty");
   }

   /**
    * Empty literal parts are skipped silently, but an empty variable "{}" is an error.
    */
   private void addSegment(String value, int segmentType) throws UpdateException {
      if (value.length() == 0)
         if (segmentType == SEGMENT_VAR)
            throw new UpdateException("No variable name in curly brackets");
         else
            return;
      segments.add(new Segment(value,segmentType));
   }

   /**
    * Substitute the variables in BOM filename with real values, using the props
    * map. After substitution, if the last segment ends with a star, the star is
    * removed from its value and a SEGMENT_STAR segment is appended.
    * @param props
    * @throws UpdateException
    */
   void substituteVariables(Map props) throws UpdateException {
      ArrayList substList = new ArrayList();
      Segment last = null;
      for (Iterator iter = segments.iterator(); iter.hasNext();) {
         Segment segment = (Segment) iter.next();
         if (segment.segmentType == SEGMENT_VAR) {
            // A variable missing from props stays a VAR segment, to be matched later as a version
            // number in match.
            String subst = (String) props.get(segment.value);
            if (subst != null) {
               //Append the substituted value to last value segment if possible
               if (last == null || last.segmentType != SEGMENT_VALUE) {
                  if (subst.length() == 0)
                     //Skip empty-string segments
                     continue;
                  segment = new Segment(subst,SEGMENT_VALUE);
               }
               else {
                  last.value += subst;
                  continue;
               }
            }
         }
         substList.add(segment);
         last = segment;
      }
      segments = substList;
      if (last == null)
         throw new UpdateException("Filename is empty");
      //Now check the last segment if it's a starred string
      if (last.segmentType == SEGMENT_VALUE && last.value.endsWith("*")) {
         if (last.value.length() == 0)
            last.segmentType = SEGMENT_STAR;
         else {
            last.value = last.value.substring(0,last.value.length()-1); 
            segments.add(new Segment("*",SEGMENT_STAR));
         }
      }
   }

   /**
    * Split the BOM filename to directory name and filename without directory.
    * The directory is removed from the first segment.
    * @return the directory name, or an empty string if there is none
    */
   String splitDirectory() {
      Segment firstSegment = (Segment) segments.get(0);
      if (firstSegment.segmentType != SEGMENT_VALUE)
         return "";
      String firstSegmentValue = firstSegment.value;
      int lastIndex = firstSegmentValue.lastIndexOf('/');
      if (lastIndex == -1)
         return "";
      directory = firstSegmentValue.substring(0,lastIndex);
      if (lastIndex + 1 < firstSegmentValue.length())
         firstSegment.value = firstSegmentValue.substring(lastIndex + 1);
      else
         segments.remove(0);
      if (logger.isDebug()) {
         logger.debug("Segments:");
         for (Iterator iter = segments.iterator(); iter.hasNext();) {
            Segment segment = (Segment) iter.next();
            logger.debug("type {0} value {1}",new Integer(segment.segmentType),segment.value);
         }
      }
      return directory;
   }

   /**
    * This method should be called only after calling substituteVariables.
    * @param fileName
    * @param minAndMax
    * @return true if fileName entry matches
    * @throws UpdateException
    */
   boolean match(String fileName,Map minAndMax) throws UpdateException {
      int matchIndex = 0;
      Iterator iter = segments.iterator();
      for (; iter.hasNext() && matchIndex < fileName.length();) {
         Segment segment = (Segment) iter.next();
         switch (segment.segmentType) {
            case SEGMENT_VALUE:
               //Must match the string
               int len = segment.value.length();
               if (!fileName.regionMatches(matchIndex,segment.value,0,len))
                  return false;
               matchIndex += len;
               break;
            case SEGMENT_VAR:
               //A variable that matches with a version-range
               BomMinAndMax varMinAndMax = (BomMinAndMax) minAndMax.get(segment.value);
               if (varMinAndMax == null)
                  throw new UpdateException("Unknown filename variable {0}",segment.value);
               //Find the longest substring from matchIndex that only contains digits
               int endOfNumber = matchIndex;
               // The version is the longest run of ASCII digits only, with no dots. Example:
               // "x6105.jar" after "x" yields "6105".
               while (endOfNumber < fileName.length() && isDigit(fileName.charAt(endOfNumber)))
                  endOfNumber++;
               VersionNumber vn = VersionNumber.parse4Digits(fileName.substring(matchIndex,endOfNumber));
               logger.debug("Matching segment var {0} against minMax {1}-{2}",vn,varMinAndMax.getMin(),varMinAndMax.getMax());
               if (!varMinAndMax.includes(vn))
                  return false;
               logger.debug("Match ok");
               matchIndex = endOfNumber;
               break;
            case SEGMENT_STAR:
               //Star matches everything from here on
               return true; //NOTE THIS RETURN

            default:
               throw new InternalError();
         }
      }
      //At this point either the match-pattern or the filename is ended.
      //The filename must be used up, and only a star may remain in the pattern.
      if (matchIndex < fileName.length())
         return false;
      return !iter.hasNext() || ((Segment) iter.next()).segmentType == SEGMENT_STAR;
   }

   private static boolean isDigit(char c) {
      return c >= '0' && c <= '9';
   }
   private static class Segment {
      String value;
      int segmentType;
      Segment (String value, int segmentType) {
         this.value = value;
         this.segmentType = segmentType;
      }
   }
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
                                  
   
}
