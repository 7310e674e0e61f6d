package com.ibm.wsam.update.action.javaaction;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

import java.util.ArrayList;

/**
 * Definition of a Java action.
 *
 */
public class JavaActionDefinition implements ActionDefinition {

  static final long serialVersionUID = -2069393000232062447L;

  /**
   * Get the name of the Java action.
   * @return name of the Java action
   */
  public String getName() { return name; }

  /**
   * Set the name of the Java action.
   * @param name name of the Java action
   */
  public void setName(String name) { this.name = name; }

  /**
   * Get the arguments to be passed to the Java action.
   * @return arguments to be passed to the Java action
   */
  public ArrayList getArgList() { return argList; }

  /**
   * Set the arguments to be passed to the Java action.
   * @param al arguments to be passed to the Java action
   */
  public void setArgList(ArrayList al) { argList = al; }

  /* (non-Javadoc)
   * @see com.ibm.wsam.update.pkg.ActionDefinition#createPreparePerformer(com.ibm.wsam.update.action.PreparePerformerContext)
   */
  public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException {
    // Each call builds a new performer, which creates a class loader and instantiates the action
    // bean immediately, so loading failures surface here.
    return new JavaActionPrepareInstallPerformer(cxt,this);
  }

  /* (non-Javadoc)
   * @see com.ibm.wsam.update.pkg.ActionDefinition#getActionName()
   */
  public String getActionName() {
    // Fixed identifier for this action type; changing it separates the type from anything that
    // looks it up by this name.
    return "javaAction";
  }

  private String name ;
  /**
   * Starts empty rather than null, so a definition with no arguments still returns a usable list.
   */
  private ArrayList argList = new ArrayList();

  /**
   * Class name of the argument elements, exposed so callers can refer to the argument type by
   * name.
   */
  public static String argClassName = JavaActionArg.class.getName();
  
}
