/*
 * Decides whether a class implements one configured interface and answers with the positive,
 * negative or no-match code of ClassSelectionBase. The public Implements field is filled from the
 * tag, and prepare() must run before testClass. prepare() derives interfaceName and negativeTest
 * from that field. Equality and hash use only the raw Implements text, so "!a.B" and "a.B" are
 * different tests.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

/**
 * &lt;Implements&gt; test of a class selection: the class implements the named interface. A
 * leading '!' makes it a negative test.
 */
public class SelectByInterface implements XMLParser.ParsableObject,
    ISingleStringFieldTag, ClassSelectionBase.ClassSelectionTest {

    public String Implements;

    private String interfaceName;

    private boolean negativeTest;

    public void prepare() throws Exception {
        if (Implements == null || Implements.length() == 0) {
            throw new XML2ObjectException("Interface name missing in Implements tag"); //$NON-NLS-1$
        }
        interfaceName = Implements.replace('.', '/');
        negativeTest = false;
        // A leading '!' is cut off before conversion, so "!a.B" gives interfaceName "a/B" and
        // negativeTest true.
        if (Implements.charAt(0) == '!') {
            interfaceName = Implements.substring(1).replace('.', '/');
            negativeTest = true;
        }
    }

    public boolean equals(Object o) {
        return (o instanceof SelectByInterface) && Implements != null
            && Implements.equals(((SelectByInterface) o).Implements);
    }

    public int hashCode() {
        return Implements == null ? 0 : Implements.hashCode();
    }

    public byte testClass(IClassInfo loadedClass, boolean bDirectOnly) {
        // Dotted names become slash form, so "java.lang.Runnable" is looked up as
        // "java/lang/Runnable". The second argument is the inverse of bDirectOnly.
        if (loadedClass.doesClassImplement(interfaceName, !bDirectOnly)) {
            return negativeTest ? ClassSelectionBase.FoundNegativeMatch : ClassSelectionBase.FoundPositiveMatch;
        }
        return ClassSelectionBase.NoMatchFound;
    }
}
