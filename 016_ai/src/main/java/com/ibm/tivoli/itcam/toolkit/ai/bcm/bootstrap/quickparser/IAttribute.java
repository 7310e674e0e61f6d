package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser;

/**
 * An attribute of a quickly parsed class: its name and its raw value bytes.
 */
public interface IAttribute
{
   public String getAttributeName();

   public byte[] getValue();
}
