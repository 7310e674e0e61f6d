/*
 * Maps XML element names and text onto Java objects by reflection. set writes a string value into
 * a public String field of that name or, failing that, through a setter taking one String.
 * getObject returns the object into which a child element should be read: primitive and String
 * fields give back the owner, array fields grow by one new element, Vector fields get a new
 * element whose class comes from get<name>ClassName, and other fields are created when null.
 * Without a public field it does the same through getter and setter methods. Element classes are
 * built with newInstance, so they need public no-argument constructors.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.common;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * Reflection helpers that map XML element names onto public fields and accessor methods of objects.
 *  - setterPrefix (typically set ) and getterPrefix (typically get) give the accessor name prefixes
 *  
 */
public class XML2ObjectUtil {
	public static final String COPYRIGHT = "<copyright notice>";
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.common.XML2ObjectUtil";
	private static final IExtendedLogger traceLogger =  LogUtil.getTraceLogger(TRACE_LOGGER);

	/**
	 * Public and mutable, so a change alters every later accessor lookup made by any caller of
	 * this class.
	 */
	public static String setterPrefix = "set";
	public static String getterPrefix = "get";
	
	/**
	 * Filled on first use by loadClass and used only for its name in trace output.
	 */
	static Class xml2ObjectClass;
	
	//Returns true if o is a String or a public String field called name was set, false otherwise
	protected static boolean setString ( Object o, String name,String value) 
	 throws XML2ObjectException  {
	     boolean found=false;
	     Class c;
	     Class fc;
	     Field fs[];
	     try {
	     	// A String owner reports success without setting anything, so set then skips the
	     	// setter.
	     	if ( o.getClass().getName()=="java.lang.String" ) return true;
	     	
	     	c = o.getClass();
	     	// getFields returns only public fields, inherited ones included.
	     	fs = c.getFields();
	     	for ( int i = 0 ; i < Array.getLength(fs); i ++ )  {
	     	 	if ( fs[i].getName().equals(name) ) {
	     		    fc = fs[i].getType();
	     		    // A matching field of another type is left alone and found stays false, so set
	     		    // falls back to the setter.
	     		    if ( fc.getName().equals("java.lang.String")) {
	     		    	fs[i].set(o,value);
	     		    	found = true;
	     		    }
	     	 	} 
	     	}
			return found;
		} catch(SecurityException se) {
			throw new XML2ObjectException(se.getMessage()+"\n"+"SetObject:setString - Cannot get field "+name + " in " +o.getClass().getName());
		} catch(IllegalArgumentException iae) {
			throw new XML2ObjectException(iae.getMessage() + "\n"+"SetObject:setString - Illegal Argument in setting field "+name );
		} catch(IllegalAccessException iae) {
			throw new XML2ObjectException(iae.getMessage() + "\n"+"SetObject:setString - Illegal Access occurs when setting field "+name );
		}
	}

	/**
	 * Looks up the public method setterPrefix+name taking exactly one String and invokes it; when
	 * no such method exists the NoSuchMethodException is caught and the call does nothing, so an
	 * unknown name is ignored.
	 */
	protected static void setMethod ( Object o, String name,String value) 
	 throws XML2ObjectException  {
		   
	     Class c;
	     Class[] pa;
	     Method m;
	     Object v[];
	     try {
	     	c = o.getClass();
	     	pa = new Class[1];  //setter takes a single String parameter
	     	pa[0] = Class.forName("java.lang.String"); 
	     	m =  c.getMethod(setterPrefix+name, pa);
	     	v = new Object[1];
	     	v[0] = value;
	     	m.invoke(o,v);
		} catch (ClassNotFoundException cnfe) {
			throw new XML2ObjectException(cnfe.getMessage() + "\n"+"SetObject:setMethod - Class java.lang.String not found");
		}catch (InvocationTargetException ite) {
			throw new XML2ObjectException(ite.getMessage() + "\n"+"SetObject:setMethod - Fail invocating method "+"set"+name + "(String)" );
		}
		catch ( NoSuchMethodException ferr ) { }
		catch( SecurityException se) {
			throw new XML2ObjectException(se.getMessage()+"\n"+"SetObject:setMethod - Cannot get Method "+"set"+name + " in " +o.getClass().getName());
		} 
		catch(IllegalArgumentException iae) {
			throw new XML2ObjectException(iae.getMessage() + "\n"+"SetObject:setMethod - Illegal Argument in invocating method "+"set"+name + "(String)" );
		} 
		catch(IllegalAccessException iae) {
			throw new XML2ObjectException(iae.getMessage() + "\nIllegal Access occurs when invocating method "+"set"+name + "(String)" );
		}
	}
	/**
	 * Replaces a one-dimensional object array field with a copy one slot longer, puts a new
	 * component instance in the last slot and returns it for filling; for example a field of type
	 * Item[] holding two entries becomes three with index 2 new, and a null field becomes a
	 * one-element array.
	 */
	protected static Object createObjectArrayElement(Object o, Field f, Class fc)
	throws XML2ObjectException {
		try {
			Class fc1;
			// Reference array class names look like "[Lcom.x.Item;"; primitive arrays such as "[I"
			// and nested arrays starting "[[" fail this test.
			if ( !fc.getName().startsWith("[L") )
				throw new XML2ObjectException("\nMulti dimensional array or primitive array not supported" );
			// Turns the trailing ";" into a space, trims it and drops the leading "[L", so
			// "[Lcom.x.Item;" gives "com.x.Item".
			fc1 = Class.forName((fc.getName()).replace(';',' ').trim().substring(2));
			Object oa = f.get(o);
			int length;
			if (oa == null)
				length=1;
			else
				length=Array.getLength(oa)+1;
			Object newArray=Array.newInstance(fc1,length);
			for ( int i=0;i<length-1;i++)
				Array.set(newArray,i,Array.get(oa,i));
			Object fo1 = fc1.newInstance();
			Array.set(newArray,length-1,fo1);
			// The field is given the grown array only after the new element is created.
			f.set(o, newArray);
			return fo1;
		} catch(ClassNotFoundException cnfe) {
			throw new XML2ObjectException(cnfe.getMessage());
		} catch (ArrayIndexOutOfBoundsException  aioobe){
			throw new XML2ObjectException(aioobe.getMessage());
		} catch (IllegalArgumentException  iae){
			throw new XML2ObjectException(iae.getMessage());
		} catch (IllegalAccessException iae) {
			throw new XML2ObjectException(iae.getMessage());
		} catch (InstantiationException ie){
			throw new XML2ObjectException(ie.getMessage());
		} catch (ClassCastException cce) {
			throw new XML2ObjectException(cce.getMessage());
		} 

	}
	/* Will return object of methodName/ return type is Vector and add object of className corresponding to the given method */
	protected static Object getObjectbyMethod(Object o, String name) throws XML2ObjectException {
		
		try {
				Class c = o.getClass();
			    // The getter must be public and take no arguments; when it is missing the
			    // NoSuchMethodException reaches the general handler below, which returns o.
			    Method gm = c.getMethod(getterPrefix+name,null);
			    Class rc = gm.getReturnType();
			    // Same growth as createObjectArrayElement, but the larger array is written back
			    // through a setter whose parameter type is exactly the returned array type.
			    if ( rc.isArray()) {
				    Object ro = gm.invoke(o,null);
				    Class rc1;
					if ( !rc.getName().startsWith("[L") )
						throw new XML2ObjectException("\nMulti dimensional array or primitive array not supported" );
					rc1 = Class.forName((rc.getName()).replace(';',' ').trim().substring(2));
					int length;
					if (ro == null)
						length=1;
					else
						length=Array.getLength(ro)+1;
					Object newArray=Array.newInstance(rc1,length);
					for ( int i=0;i<length-1;i++)
						Array.set(newArray,i,Array.get(ro,i));
					Object o1 = rc1.newInstance();
					Array.set(newArray,length-1,o1);
					Class[] pa = new Class[1]; 
					pa[0] = rc;
				    Method sm = c.getMethod(setterPrefix+name,pa);
				    Object[] po=new Object[1];
				    po[0]=newArray;
				    sm.invoke(o,po);
				    return o1;
					
			    }
			    
				Class ssc = rc;
				// Walks the superclass chain to see whether the return type is Vector or a
				// subclass of it; any other type returns o unchanged.
				while ( ssc != null) {
					if ( ssc.getName().equals("java.util.Vector"))
						break;
					ssc=ssc.getSuperclass();
				}
				// Return if super class of return type is not vector
				if ( ssc == null ) return o;
			    //ClassName is used reflect the different datatypes to be addressed in Vector.
				Method cn = c.getMethod("get"+name+"ClassName",null);
				String classname = (String) cn.invoke(o,null);
				Object vro = gm.invoke(o,null);
				// A null Vector is created with the return type's no-argument constructor and
				// stored through the setter before an element is added.
				if ( vro == null ) {
			    	Class[] spa = new Class[1];
					vro = rc.newInstance();
			     	spa[0] = rc;
			    	Method svm = c.getMethod("set"+name,spa);
			    	Object[] spo = new Object[1];
			    	spo[0]=vro;
			    	svm.invoke(o,spo);
				}
			    Class[] vpa = new Class[1];  //parameter type Object used to support other objects 
				vpa[0] = Class.forName("java.lang.Object"); 
			    Method vm = rc.getMethod("addElement", vpa);
			    Object[] vpo = new Object[1];
			    // The new element is appended with addElement and returned so the caller can fill
			    // it.
			    vpo[0]=Class.forName(classname).newInstance();
			    vm.invoke(vro,vpo);
			    return vpo[0];
		} catch(ClassNotFoundException cnfe) {
			throw new XML2ObjectException(cnfe.getMessage());
		} catch ( IllegalArgumentException iae) {
			throw new XML2ObjectException(iae.getMessage());
		} catch ( IllegalAccessException iae) {
			throw new XML2ObjectException(iae.getMessage());
		}catch (InstantiationException ie) {
			throw new XML2ObjectException(ie.getMessage());
		} catch(Exception e) {
			// The catch-all also receives InvocationTargetException and the exception thrown
			// above, which passes through unchanged.
			if ( e instanceof XML2ObjectException ) throw (XML2ObjectException) e;
			// Returns o only when the getter itself is missing; if the getter exists, a missing
			// setter or ClassName method becomes an error.
			if ( e instanceof NoSuchMethodException ) {
				try {
					o.getClass().getMethod(getterPrefix+name,null);
				} catch ( NoSuchMethodException gnf ) {
					return o;
				}
			}
			throw new XML2ObjectException(e.getMessage());
		}
		
	}
	/* Will return object of field name/ return type is Vector and add object of className corresponding to the given field */
	protected static Object createObjectVectorElement(Object o, Field f, Class fc, String name)
	throws XML2ObjectException {
		try {
				Class c = o.getClass();
				// Same Vector test as getObjectbyMethod, applied to the field's declared type.
				Class ssc = fc;
				Object fo = f.get(o);
				while ( ssc != null) {
					if ( ssc.getName().equals("java.util.Vector"))
						break;
					ssc=ssc.getSuperclass();
				}
				// A field that is not a Vector is created only when null; an existing non-Vector
				// value is returned as it is.
				if ( ssc == null ) {
					if ( fo == null ) {
						fo = fc.newInstance();
						f.set(o,fo);
					}
					return fo;
				}
			    // Only Vector fields reach here, so a missing get<name>ClassName becomes an
			    // XML2ObjectException.
			    Method cn = c.getMethod("get"+name+"ClassName",null);
				String classname = (String) cn.invoke(o,null);
				if ( fo == null ) {
					fo = fc.newInstance();
			     	f.set(o,fo);
				}
			    Class[] pa = new Class[1]; 
				pa[0] = Class.forName("java.lang.Object"); 
			    Method m = fc.getMethod("addElement",pa);
			    Object[] po=new Object[1];
			    // The element class comes from the owner's ClassName method, not from the Vector,
			    // so one Vector can hold any declared class.
			    po[0]=Class.forName(classname).newInstance();
			    m.invoke(fo,po);
			    return po[0];
		} 
		catch ( InvocationTargetException ite) {
			throw new XML2ObjectException(ite.getMessage() + "\n"+"SetObject:setMethod - Fail invocating method "+"set"+name + "(String)" );
		} 
		catch( NoSuchMethodException ferr) {
			throw new XML2ObjectException(ferr.getMessage() + "\n"+"SetObject:setMethod - Cannot find Method "+"set"+name + " in " +o.getClass().getName());
		}
		catch( SecurityException se) {
			throw new XML2ObjectException(se.getMessage()+"\n"+"SetObject:setMethod - Cannot get Method "+"set"+name + " in " +o.getClass().getName());
		} 
		catch ( IllegalArgumentException iae) {
			throw new XML2ObjectException(iae.getMessage());
		} catch ( IllegalAccessException iae) {
			throw new XML2ObjectException(iae.getMessage());
		}catch(ClassNotFoundException cnfe) {
			throw new XML2ObjectException(cnfe.getMessage());
		} catch (InstantiationException ie) {
			throw new XML2ObjectException(ie.getMessage()+"Error instantiating object");
		}
	}
	/*
	 * Will return object of field name/ return type is Vector and add object of className corresponding to the given field 
	 * Will return the object from the the method name using getterPrefix
	 *  
	 */
	public static Object getObject(Object o, String name) 
           throws XML2ObjectException {
		
		String method = "getObject(Object o, String name)";
		
        // The guard also means XML2Object is loaded only when this trace level is on.
        if ( traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
			traceLogger.entry( LogLevel.DEBUG_MAX, method, (xml2ObjectClass!= null? xml2ObjectClass: (xml2ObjectClass  = loadClass("com.ibm.tivoli.itcam.toolkit.jmxe.common.XML2Object"))).getName(),o, name );
		}
	    Class c,fc;
	    Field f;
		try {
			c = o.getClass();
			// Only public fields are found; otherwise NoSuchFieldException sends the lookup to the
			// accessor methods.
			f = c.getField(name);
			fc = f.getType();
			// Primitive and String fields return the owner itself rather than a new child object.
			if ( fc.isPrimitive()) return o;
			if ( fc.getName().equals("java.lang.String")) return o;
			if ( fc.isArray())
				return createObjectArrayElement(o,f,fc);
			return createObjectVectorElement(o,f,fc,name);
		} catch ( NoSuchFieldException ferr){ 
			if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
				traceLogger.log( LogLevel.DEBUG_MID, method, (xml2ObjectClass!= null? xml2ObjectClass: (xml2ObjectClass  = loadClass("com.ibm.tivoli.itcam.toolkit.jmxe.common.XML2Object"))).getName(),"No such field " + name +" in "+o.getClass().getName()+" , using get by method");
			}
			return getObjectbyMethod(o,name);
		} catch ( Exception e ) {
			throw new  XML2ObjectException("Exception at getObject " + e.getMessage());
		}
  } 


	/*
	 * Sets value on the public String field called name, or else through the setter using setterPrefix.
	 * The text "null" is set as null.
	 *  
	 */
	public static void set (Object o,String name,String value)
				throws XML2ObjectException {
			// The comparison is case sensitive, so "NULL" stays a string.
			if ( value.equals("null")) value = null;
			// The setter is tried only when o is not a String and no public String field named
			// name was set.
			if ( ! setString(o,name,value) )
				setMethod(o,name,value);
		} 

    /**
     * Turns ClassNotFoundException into an unchecked error, so the inline lookups in getObject
     * need no handler.
     */
    static Class loadClass(String className) {
    try {
       return Class.forName(className);
    } catch (ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
    }
 }
}
