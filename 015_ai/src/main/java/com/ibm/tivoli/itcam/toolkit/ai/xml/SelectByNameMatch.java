/*
 * Matches a class name against a wildcard mask built from the Matches field and answers with the
 * positive, negative or no-match code. prepare() checks that Matches is present, sets negativeTest
 * from a leading '!', and builds the mask from getMaskText(), which a subclass can override to
 * rewrite the pattern. The mask is transient, so after deserialization it is null and testClass
 * rebuilds it on first use. negativeTest is not transient and keeps its value.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

/**
 * &lt;Matches&gt; test of a class selection: the class name matches a mask ('*' wildcards, dotted
 * names). A leading '!' makes it a negative test.
 */
public class SelectByNameMatch implements XMLParser.ParsableObject,
    ISingleStringFieldTag, ClassSelectionBase.ClassSelectionTest {

    public String Matches;

    private transient StringMask mask;

    private boolean negativeTest;

    public void prepare() throws Exception {
        if (Matches == null || Matches.length() == 0) {
            throw new XML2ObjectException("Class name mask missing in Matches tag"); //$NON-NLS-1$
        }
        String text = Matches;
        negativeTest = false;
        if (text.charAt(0) == '!') {
            text = text.substring(1);
            negativeTest = true;
        }
        mask = new StringMask(getMaskText(), true);
    }

    protected String getMaskText() {
        // Drops the same leading '!' that prepare() reads as negation, so "!com.x.*" gives the
        // mask text "com.x.*".
        return (Matches.length() > 0 && Matches.charAt(0) == '!') ? Matches.substring(1) : Matches;
    }

    public boolean equals(Object o) {
        return (o instanceof SelectByNameMatch) && Matches != null
            && Matches.equals(((SelectByNameMatch) o).Matches);
    }

    public int hashCode() {
        return Matches == null ? 0 : Matches.hashCode();
    }

    public byte testClass(IClassInfo loadedClass, boolean bDirectOnly) {
        if (mask == null) {
            mask = new StringMask(getMaskText(), true);
        }
        // Class names arrive in slash form and are matched in dotted form, so "a/b/C" is tested as
        // "a.b.C".
        if (mask.matches(loadedClass.getClassName().replace('/', '.'))) {
            return negativeTest ? ClassSelectionBase.FoundNegativeMatch : ClassSelectionBase.FoundPositiveMatch;
        }
        return ClassSelectionBase.NoMatchFound;
    }
}
