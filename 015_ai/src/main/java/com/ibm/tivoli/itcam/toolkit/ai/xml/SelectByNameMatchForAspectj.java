package com.ibm.tivoli.itcam.toolkit.ai.xml;

/**
 * &lt;Matches&gt; test written in AspectJ type-pattern form: ".." (any sub-package) is read as
 * the '*' wildcard and a trailing '+' (the type and its subtypes) is dropped.
 */
public class SelectByNameMatchForAspectj extends SelectByNameMatch {

    protected String getMaskText() {
        String text = super.getMaskText().replaceAll("\\.\\.", ".*"); //$NON-NLS-1$ //$NON-NLS-2$
        if (text.endsWith("+")) { //$NON-NLS-1$
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    public void prepare() throws Exception {
        super.prepare();
    }
}
