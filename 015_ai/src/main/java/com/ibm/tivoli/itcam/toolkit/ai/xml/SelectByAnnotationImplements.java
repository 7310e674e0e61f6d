/*
 * A class-selection test on annotation implementation. prepare converts the dotted name into slash
 * form, and a leading '!' marks the test negative. testClass then reports a positive or negative
 * match when IClassInfo says the annotation is implemented.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

/**
 * &lt;annotationImplements&gt; test of a class selection (IClassInfo.doesAnnotationImplements). A leading
 * '!' makes it a negative test.
 */
public class SelectByAnnotationImplements implements XMLParser.ParsableObject,
    ISingleStringFieldTag, ClassSelectionBase.ClassSelectionTest {

    public String annotationImplements;

    /**
     * Name in slash form with any leading '!' removed, computed in prepare.
     */
    private String annotationName;

    private boolean negativeTest;

    public void prepare() throws Exception {
        if (annotationImplements == null || annotationImplements.length() == 0) {
            throw new XML2ObjectException("Annotation name missing in annotationImplements tag"); //$NON-NLS-1$
        }
        annotationName = annotationImplements.replace('.', '/');
        negativeTest = false;
        // "!x.y.Marker" becomes "x/y/Marker" with negativeTest true; without the '!' the same name
        // is kept with negativeTest false.
        if (annotationImplements.charAt(0) == '!') {
            annotationName = annotationImplements.substring(1).replace('.', '/');
            negativeTest = true;
        }
    }

    public boolean equals(Object o) {
        return (o instanceof SelectByAnnotationImplements) && annotationImplements != null
            && annotationImplements.equals(((SelectByAnnotationImplements) o).annotationImplements);
    }

    /**
     * Based on the raw attribute string, consistent with equals.
     */
    public int hashCode() {
        return annotationImplements == null ? 0 : annotationImplements.hashCode();
    }

    public byte testClass(IClassInfo loadedClass, boolean bDirectOnly) {
        // bDirectOnly is inverted before the call, so a non-direct request passes true. Classes
        // that do not implement the annotation give NoMatchFound whether or not the test is
        // negative.
        if (loadedClass.doesAnnotationImplement(annotationName, !bDirectOnly)) {
            return negativeTest ? ClassSelectionBase.FoundNegativeMatch : ClassSelectionBase.FoundPositiveMatch;
        }
        return ClassSelectionBase.NoMatchFound;
    }
}
