package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser;

/**
 * A method of a quickly parsed class
 */
public interface IMethod extends IFieldMethodBase
{
   /**
    * The length in bytes of the method's code, 0 for a method without code
    */
   public int getCodeSize();
}
