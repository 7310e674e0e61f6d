package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser;

/**
 * What fields and methods of a quickly parsed class have in common
 */
public interface IFieldMethodBase
{
   public String getName();

   public String getDescriptor();
}
