package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.VersionNumber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents a possibly wild-carded and/or macro-expanded filename.
 */
public class BomFilename {
    private static final int SEGMENT_VALUE = 0;
    private static final int SEGMENT_VAR = 1;
    private static final int SEGMENT_STAR = 2;

    private ArrayList segments = new ArrayList();

    private String directory;

    private static final Logger logger = Logger.get(com.ibm.wsam.update.action.updatefiles.BomFilename.class);

    /**
    * Parses a filename from a bom file into BomFilename object.
    * @param s the location string from the bom.
    */
    BomFilename(String s) throws UpdateException {
        // Splits text into literal segments and {name} variable segments, for example
        // "lib/{OS}/a.jar" into "lib/", OS, "/a.jar".
        int prevIndex = 0;
        while (prevIndex < s.length()) {
            int openIndex = s.indexOf('{', prevIndex);
            if (openIndex == -1) {
                addSegment(s.substring(prevIndex), SEGMENT_VALUE);
                break;
            }
            int closeIndex = s.indexOf('}', openIndex);
            // An opening bracket without a closing one rejects the whole filename.
            if (closeIndex == -1)
                throw new UpdateException("No closing curly bracket in the filename");
            addSegment(s.substring(prevIndex, openIndex), SEGMENT_VALUE);
            addSegment(s.substring(openIndex + 1, closeIndex), SEGMENT_VAR);
            prevIndex = closeIndex + 1;
        }
        // Empty input, or only empty literals, yields no segments and is rejected.
        if (segments.isEmpty())
            throw new UpdateException("Filename is empty");
    }

    private void addSegment(String str, int segmentType) throws UpdateException {
        // Empty literals between adjacent variables are dropped, but "{}" is an error.
        if (str.length() == 0) {
            if (segmentType == SEGMENT_VAR)
                throw new UpdateException("No variable name in curly brackets");
            return;
        }
        segments.add(new Segment(str, segmentType));
    }

    /**
    * Substitutes all variables.  If the resulting string ends with *, 
    * transform the asterisk into asterisk segment.
    * However, if the segment happens to be just *, change it to asterisk segment.
    */
    void substituteVariables(Map props) throws UpdateException {
        ArrayList substList = new ArrayList();
        Segment last = null;
        for (Iterator iter = segments.iterator(); iter.hasNext();) {
            Segment segment = (Segment) iter.next();
            if (segment.segmentType == SEGMENT_VAR) {
                // Known variables become literal text, merged into a preceding literal; unknown
                // ones stay as variable segments for version matching in match.
                String subst = (String) props.get(segment.value);
                if (subst != null) {
                    if (last != null && last.segmentType == SEGMENT_VALUE) {
                        last.value = last.value + subst;
                        continue;
                    }
                    // An empty substitution with no literal before it adds nothing.
                    if (subst.length() == 0)
                        continue;
                    segment = new Segment(subst, SEGMENT_VALUE);
                }
            }
            substList.add(segment);
            last = segment;
        }

        segments = substList;
        if (last == null)
            throw new UpdateException("Filename is empty");

        //if ends with asterisk or just, change it to asterisk segment
        if (last.segmentType == SEGMENT_VALUE && last.value.endsWith("*")) {
            // A trailing "*" is split off into a star segment, so "a*" becomes literal "a" plus
            // star.
            if (last.value.length() == 0) {
                last.segmentType = SEGMENT_STAR;
            } else {
                last.value = last.value.substring(0, last.value.length() - 1);
                segments.add(new Segment("*", SEGMENT_STAR));
            }
        }

    }

    /**
    * Splits the first segment of the directory at the last slash and returns the
    * directory name part.
    *
    * Returns the directory or an empty string if there wasn't any directory part.
    * <p>The resulting object is a lighter-weight filename object, with first
    * segment trimmed at the last slash.
    */
    String splitDirectory() {
        // Only a leading literal can hold a directory; a filename starting with a variable or star
        // has none.
        Segment firstSegment = (Segment) segments.get(0);
        if (firstSegment.segmentType != SEGMENT_VALUE)
            return "";
        String s = firstSegment.value;
        int lastSlash = s.lastIndexOf('/');
        if (lastSlash == -1)
            return "";
        directory = s.substring(0, lastSlash);
        // If the literal ended in '/', only the directory remains, so the segment is removed.
        if (lastSlash + 1 < s.length()) {
            firstSegment.value = s.substring(lastSlash + 1);
        } else {
            // no base filename left, drop this segment
            segments.remove(0);
        }
        if (logger.isDebug()) {
            logger.debug("Segments:");
            for (Iterator iter = segments.iterator(); iter.hasNext();) {
                Segment segment = (Segment) iter.next();
                logger.debug("type {0} value {1}", new Integer(segment.segmentType), segment.value);
            }
        }
        return directory;
    }

    /**
    * Check if the filename matches the file in the updated container.
    */
    boolean match(String filename, Map minAndMax) throws UpdateException {
        int matchIndex = 0;
        // Every segment must match, and the whole filename must be used up unless a trailing
        // star accepts the rest.
        for (Iterator iter = segments.iterator(); iter.hasNext();) {
            Segment segment = (Segment) iter.next();
            switch (segment.segmentType) {
            case SEGMENT_VALUE:
                // This a regular string segment.
                int len = segment.value.length();
                if (!filename.regionMatches(matchIndex, segment.value, 0, len))
                    return false;
                matchIndex += len;
                break;
            case SEGMENT_VAR:
                // A version variable: read the digits and check them against the allowed range
                BomMinAndMax varMinAndMax = (BomMinAndMax) minAndMax.get(segment.value);
                if (varMinAndMax == null)
                    throw new UpdateException("Unknown filename variable {0}", segment.value);
                if (matchIndex == filename.length())
                    return false;
                // Consumes the longest run of ASCII digits and checks it as a version against the
                // variable's range.
                int endOfNumber = matchIndex;
                while (endOfNumber < filename.length() && isDigit(filename.charAt(endOfNumber)))
                    ++endOfNumber;
                VersionNumber vn = VersionNumber.parse4Digits(filename.substring(matchIndex, endOfNumber));
                logger.debug("Matching segment var {0} against minMax {1}-{2}", vn, varMinAndMax.getMin(),
                        varMinAndMax.getMax());
                if (!varMinAndMax.includes(vn))
                    return false;
                logger.debug("Match ok");
                matchIndex = endOfNumber;
                break;
            case SEGMENT_STAR:
                // Star segment: accept any remaining characters and terminate.
                return true;
            default:
                throw new InternalError();
            }
        }
        return matchIndex == filename.length();
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static class Segment {
        String value;
        int segmentType;

        Segment(String value, int segmentType) {
            this.value = value;
            this.segmentType = segmentType;
        }
    }

}
