/*
 * A class-selection test on annotation extension. prepare turns the dotted name into slash form,
 * removing a leading '!' that marks the test as negative. testClass asks IClassInfo whether the
 * annotation is extended and reports a positive or negative match accordingly.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

/**
 * &lt;annotationExtends&gt; test of a class selection (IClassInfo.doesAnnotationExtends). A leading
 * '!' makes it a negative test.
 */
public class SelectByAnnotationExtends implements XMLParser.ParsableObject,
    ISingleStringFieldTag, ClassSelectionBase.ClassSelectionTest {

    public String annotationExtends;

    /**
     * Slash-separated form of the name without the '!', set by prepare.
     */
    private String annotationName;

    private boolean negativeTest;

    public void prepare() throws Exception {
        if (annotationExtends == null || annotationExtends.length() == 0) {
            throw new XML2ObjectException("Annotation name missing in annotationExtends tag"); //$NON-NLS-1$
        }
        annotationName = annotationExtends.replace('.', '/');
        negativeTest = false;
        // For example, "!a.b.Ann" gives annotationName "a/b/Ann" with negativeTest true, while
        // "a.b.Ann" gives "a/b/Ann" with negativeTest false.
        if (annotationExtends.charAt(0) == '!') {
            annotationName = annotationExtends.substring(1).replace('.', '/');
            negativeTest = true;
        }
    }

    public boolean equals(Object o) {
        return (o instanceof SelectByAnnotationExtends) && annotationExtends != null
            && annotationExtends.equals(((SelectByAnnotationExtends) o).annotationExtends);
    }

    /**
     * Hashes the raw attribute string, the same value equals compares.
     */
    public int hashCode() {
        return annotationExtends == null ? 0 : annotationExtends.hashCode();
    }

    public byte testClass(IClassInfo loadedClass, boolean bDirectOnly) {
        // The second argument is !bDirectOnly, so a direct-only request passes false. A negative
        // test changes only which match is reported; a class that does not match yields
        // NoMatchFound either way.
        if (loadedClass.doesAnnotationExtend(annotationName, !bDirectOnly)) {
            return negativeTest ? ClassSelectionBase.FoundNegativeMatch : ClassSelectionBase.FoundPositiveMatch;
        }
        return ClassSelectionBase.NoMatchFound;
    }
}
