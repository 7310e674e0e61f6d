/*
 * A class-selection test on annotation matching. prepare stores the annotation name in slash form
 * and drops a leading '!', which marks the test negative. testClass turns IClassInfo's answer into
 * a positive match, a negative match or no match.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

/**
 * &lt;annotationMatches&gt; test of a class selection (IClassInfo.doesAnnotationMatches). A leading
 * '!' makes it a negative test.
 */
public class SelectByAnnotationMatches implements XMLParser.ParsableObject,
    ISingleStringFieldTag, ClassSelectionBase.ClassSelectionTest {

    public String annotationMatches;

    /**
     * The annotation name with dots replaced by slashes and no leading '!', filled in by prepare.
     */
    private String annotationName;

    private boolean negativeTest;

    public void prepare() throws Exception {
        if (annotationMatches == null || annotationMatches.length() == 0) {
            throw new XML2ObjectException("Annotation name missing in annotationMatches tag"); //$NON-NLS-1$
        }
        annotationName = annotationMatches.replace('.', '/');
        negativeTest = false;
        // "!p.Tag" yields annotationName "p/Tag" and negativeTest true; "p.Tag" yields the same
        // name with negativeTest false.
        if (annotationMatches.charAt(0) == '!') {
            annotationName = annotationMatches.substring(1).replace('.', '/');
            negativeTest = true;
        }
    }

    public boolean equals(Object o) {
        return (o instanceof SelectByAnnotationMatches) && annotationMatches != null
            && annotationMatches.equals(((SelectByAnnotationMatches) o).annotationMatches);
    }

    /**
     * Uses the raw attribute string, matching what equals compares.
     */
    public int hashCode() {
        return annotationMatches == null ? 0 : annotationMatches.hashCode();
    }

    public byte testClass(IClassInfo loadedClass, boolean bDirectOnly) {
        // bDirectOnly is inverted when passed on. A non-matching class always yields NoMatchFound;
        // the negative flag only decides which kind of match is reported.
        if (loadedClass.doesAnnotationMatch(annotationName, !bDirectOnly)) {
            return negativeTest ? ClassSelectionBase.FoundNegativeMatch : ClassSelectionBase.FoundPositiveMatch;
        }
        return ClassSelectionBase.NoMatchFound;
    }
}
