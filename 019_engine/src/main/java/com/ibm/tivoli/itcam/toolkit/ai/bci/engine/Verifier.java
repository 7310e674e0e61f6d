package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.analysis.SimpleVerifier;

//--------------------------------------------------------------------------
//*********************************************************************
/**
 * This class is used during the java method customization process
 * because the merge routines in the asm library are unable to verify
 * the classes if the base class can only be determined by using the
 * bciHelper.  This class overrides methods of the SimpleVerifier
 * and answers them locally, consulting the bciHelper where needed.
 */
//*********************************************************************
//--------------------------------------------------------------------------
class Verifier extends SimpleVerifier {
	//	Current class Type
	private Type localCurrentClass;
	//	Current Super Type
	private Type localCurrentSuperClass;
	//	Helper used to load class nodes
	private BCIHelper bciHelper; 
	//	Java Object Type
	private static Type objectType = Type.getType(BCIHelper.objectType.getSignatureRepresentation());
	
	//	Standard IBM Fields
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public static final String ID = "@(#)36 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/Verifier.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:20";
    public static final String MAINT = "@(#) 179367,189922";
	
	//	Class Tracelogger for entry exit
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.Verifier";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	//--------------------------------------------------------------------------
	//	Constructor Section
	//--------------------------------------------------------------------------
	
	Verifier (final Type currentClass, final Type currentSuperClass, final boolean isInterface,  BCIHelper bciHelper) {
		// The parent constructor receives the same types; the local copies exist because the
		// overrides below need to compare against them.
		super(currentClass, currentSuperClass, isInterface);
		// Trace calls are guarded so the argument array is only built when the level is on.
		if (traceLogger.isLogging( LogLevel.DEBUG_MID)){
			traceLogger.entry(LogLevel.DEBUG_MID,this,"Verifier(final Type currentClass, final Type currentSuperClass, final boolean isInterface, BCIHelper bciHelper)",new Object[] {currentClass,currentSuperClass,new Boolean(isInterface), bciHelper});
		}
		localCurrentClass = currentClass;
		localCurrentSuperClass = currentSuperClass;
		this.bciHelper = bciHelper;
		if (traceLogger.isLogging( LogLevel.DEBUG_MID)){
			traceLogger.exit(LogLevel.DEBUG_MID,this,"Verifier(final Type currentClass, final Type currentSuperClass, final boolean isInterface, BCIHelper bciHelper)");
		}
	}
	
	//--------------------------------------------------------------------------
	Verifier (ClassNode cn, BCIHelper bciHelper)
	//--------------------------------------------------------------------------
	{
		// The interface flag comes from the ACC_INTERFACE bit of the node's access flags; a node
		// with no superName (java.lang.Object itself) would pass null to getTypeFor here.
		this(Type.getType(JavaType.getTypeFor(cn.name).getSignatureRepresentation()),
				Type.getType(JavaType.getTypeFor(cn.superName).getSignatureRepresentation()),
                (cn.access & Opcodes.ACC_INTERFACE) > 0,
				bciHelper);
	}

	//--------------------------------------------------------------------------
	//	New methods for the SimpleVerifier
	//--------------------------------------------------------------------------
	
	//	Treats every type as assignable
	protected boolean isAssignableFrom(final Type t, final Type u){
		// Every pair is reported assignable, so merging two reference types at a control-flow join
		// never needs to load either class; the verifier then cannot reject a mismatched
		// assignment.
		return true;
	}

	//	Returns the local superclass for the current class, otherwise java.lang.Object
	protected Type getSuperClass(final Type t){
		if (traceLogger.isLogging( LogLevel.DEBUG_MAX)){
			traceLogger.entry(LogLevel.DEBUG_MAX,this,"getSuperClass(Type t)",t);
		}
		Type returnObject = null;
		// Only the class being verified has a known superclass; any other type, including the
		// superclass itself, is reported as extending java.lang.Object, so hierarchy walks stop
		// after at most two steps.
		if(localCurrentClass != null && localCurrentClass.equals(t)){
			returnObject = localCurrentSuperClass;
		} else {
			returnObject = objectType;
		}
		
		if (traceLogger.isLogging( LogLevel.DEBUG_MAX)){
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"getSuperClass(Type t)",returnObject);
		}
		return returnObject;
	}
	
	//	First do an internal check for the interface
	//	Then load the class node through the bciHelper
	protected boolean isInterface(final Type t){
		if (traceLogger.isLogging( LogLevel.DEBUG_MAX)){
			traceLogger.entry(LogLevel.DEBUG_MAX,this,"isInterface(Type t)",t);
		}
		boolean bReturn = false;
		//	Internal check for the interface
		if(localCurrentClass != null && localCurrentClass.equals(t)){
			bReturn = false;
		} else if(localCurrentSuperClass != null && localCurrentSuperClass.equals(t)){
			bReturn = false;
		} else {    			
			
			try {
				// Every other type is loaded through the bciHelper, since SimpleVerifier's default
				// lookup may not see the classes the instrumented code refers to.
				ClassNode newCN = bciHelper.createClassNodeForClass(BCIHelper.internalizeClassName(t.getClassName()));
				// A null node means the class could not be found, and the type is then treated as
				// a class, not an interface.
				if(newCN != null){
					bReturn = (newCN.access & Opcodes.ACC_INTERFACE) > 0;
				}
			} catch (Throwable th){
				if (traceLogger.isLogging( LogLevel.ERROR)){
					traceLogger.exception(LogLevel.ERROR,this,"isInterface(Type t)",th);
				}
				//	If this didn't work, treat it as not an interface
				bReturn = false;
			}
		} 
		if (traceLogger.isLogging( LogLevel.DEBUG_MAX)){
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"isInterface(Type t)",bReturn);
		}
		return bReturn;
	}
}
