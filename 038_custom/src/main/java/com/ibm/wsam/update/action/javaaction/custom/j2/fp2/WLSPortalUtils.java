/*
 * Switches the lines inside an instance's marked block between two preprocessor setups.
 * modifyScript8 and modifyScript9 rewrite the preprocessor class value, and the 9 variant also
 * edits the platform option and policy file names; the rollback methods undo those edits. Each of
 * the four methods splits the content on line.separator, tracks whether it is between the begin
 * and end marker lines, and edits only lines inside. getRunitimeDir joins SERVER_UNAME, a nodename
 * parsed from the instance's part of the content, and WLINST with dots.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class WLSPortalUtils {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n"
            + "5724-N95\n\n"
            + "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."
            + "\n\n";

    public static final String ID = "@(#)90 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/WLSPortalUtils.java, am_installer, itcam61, 20070903071903 5/24/07 07:02:48";

    public static final String MAINT = "@(#)";
    
   

    /**
     * 替换script中标识部分关于预处理的内容<br />
     * 并修改为WebLogic Portal相应内容
     * @param content 文件中内容
     * @param instName InstName
     * @return 修改后的内容
     */
    public static String modifyScript8(String content,String instName){
        StringBuffer sb=new StringBuffer("");
        StringTokenizer st=new StringTokenizer(content,System.getProperty("line.separator"));
        boolean isBegin=false;    
        // instName must not be null, since it is trimmed before the marker patterns are built from
        // it.
        instName=instName.trim();
        String beginPatternStr=instName 
                        + "\\*+"
                        + StringUtil.replace(
                                "*************DC for Weblogic support--begin*************", 
                                "\\*", 
                                "\\\\*"); 
        
        String endPatternStr = instName 
                        + "\\*+"
                        + StringUtil.replace(
                                "**********DC for Weblogic support--end *****************", 
                                "\\*", 
                                "\\\\*"); 
        PatternCompiler compiler = new Perl5Compiler();
        Pattern beginPattern=null;
        Pattern endPattern=null;
		try {
			beginPattern = compiler.compile(beginPatternStr);
			endPattern = compiler.compile(endPatternStr);
		} catch (MalformedPatternException e1) {
		} 
		PatternMatcher matcher=new Perl5Matcher();
		// The begin line sets the flag before the edit test and so is edited itself, while the end
		// line clears it first and is copied as is. Empty lines give no token and are dropped from
		// the output.
		while (st.hasMoreTokens()){            
            String temp=st.nextToken();            
            if(matcher.contains(temp, beginPattern)){                
                isBegin=true;                
            }
                
            if (matcher.contains(temp, endPattern)){                
                isBegin=false;
            }
                
            if (isBegin){
            	// Every occurrence of the server preprocessor value on a line inside the block is
            	// replaced by the portal one.
            	temp=temp.replaceAll("weblogic.classloader.preprocessor=com.ibm.tivoli.itcam.wls.sdc.PreProcessor","weblogic.classloader.preprocessor=com.ibm.tivoli.itcam.wlp.sdc.PortalPreProcessor");
                sb.append(temp).append(System.getProperty("line.separator")); 
            }else{
            	sb.append(temp).append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }
    
    public static String modifyScript9(String content,String instName){
        // Block tracking matches modifyScript8, and inside the block up to three edits apply to
        // each line.
        StringBuffer sb=new StringBuffer("");
        StringTokenizer st=new StringTokenizer(content,System.getProperty("line.separator"));
        boolean isBegin=false;    
        instName=instName.trim();
        String beginPatternStr=instName 
                        + "\\*+"
                        + StringUtil.replace(
                                "*************DC for Weblogic support--begin*************", 
                                "\\*", 
                                "\\\\*");
        
        String endPatternStr = instName 
                        + "\\*+"
                        + StringUtil.replace(
                                "**********DC for Weblogic support--end *****************", 
                                "\\*", 
                                "\\\\*"); 
        PatternCompiler compiler = new Perl5Compiler();
        Pattern beginPattern=null;
        Pattern endPattern=null;
		try {
			beginPattern = compiler.compile(beginPatternStr);
			endPattern = compiler.compile(endPatternStr);
		} catch (MalformedPatternException e1) {
		} 
		PatternMatcher matcher=new Perl5Matcher();
		while (st.hasMoreTokens()){            
            String temp=st.nextToken();            
            if(matcher.contains(temp, beginPattern))                
                isBegin=true;               
                
            if (matcher.contains(temp, endPattern))
                isBegin=false;
                
            if (isBegin){
            	// The indexOf checks run each replaceAll only on lines that hold the target text.
            	if (temp.indexOf("weblogic.classloader.preprocessor=com.ibm.tivoli.itcam.wls.sdc.PreProcessor")!=-1){
            		temp=temp.replaceAll("weblogic\\.classloader\\.preprocessor=com\\.ibm\\.tivoli\\.itcam\\.wls\\.sdc\\.PreProcessor","weblogic.classloader.preprocessor=com.ibm.tivoli.itcam.wlp.sdc.PortalPreProcessor");
            	}
            	// The platform option changes from wls9 to wlsp9.
            	if (temp.indexOf("-Dappserver.platform=wls9")!=-1){
            		temp=temp.replaceAll("-Dappserver\\.platform=wls9","-Dappserver.platform=wlsp9");
            	}
            	// This edit applies only to a line holding DC_OPTIONS, datacollector.policy and
            	// -Djava.security.policy. On such a line every wls9. becomes wlsp9., e.g.
            	// wls9.datacollector.policy becomes wlsp9.datacollector.policy. The platform edit
            	// runs first, so its new wlsp9 value is not touched again.
            	if (temp.indexOf("DC_OPTIONS")!=-1 && temp.indexOf("datacollector.policy")!=-1 && temp.indexOf("-Djava.security.policy")!=-1){
            		temp=temp.replaceAll("wls9\\.", "wlsp9.");
            	}
            	sb.append(temp).append(System.getProperty("line.separator")); 
            }else{
            	sb.append(temp).append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }
    
    
    /**
     * 将script中标识部分关于预处理的内容恢复为WebLogic Server相应内容
     * 
     * @param content content
     * @param instName InstName
     * @return 恢复后的内容
     */
    public static String rollbackScript8(String content,String instName){
        StringBuffer sb=new StringBuffer("");
        // This reverses modifyScript8 with the same block tracking, turning the portal
        // preprocessor value back into the server one on lines inside the block.
        StringTokenizer st=new StringTokenizer(content,System.getProperty("line.separator"));
        boolean isBegin=false;  
        instName=instName.trim();
        String beginPatternStr=instName 
                                + "\\*+"
                                + StringUtil.replace(
                                        "*************DC for Weblogic support--begin*************", 
                                        "\\*", 
                                        "\\\\*"); 
                
        String endPatternStr = instName 
                        + "\\*+"
                        + StringUtil.replace(
                                "**********DC for Weblogic support--end *****************", 
                                "\\*", 
                                "\\\\*"); 
        PatternCompiler compiler = new Perl5Compiler();
        Pattern beginPattern=null;
        Pattern endPattern=null;
		try {
			beginPattern = compiler.compile(beginPatternStr);
			endPattern = compiler.compile(endPatternStr);		 
		} catch (MalformedPatternException e1) {
		}
		PatternMatcher matcher=new Perl5Matcher();
		while (st.hasMoreTokens()){            
            String temp=st.nextToken();  
            
            if(matcher.contains(temp, beginPattern)){                
                isBegin=true;                
            }
                
            if (matcher.contains(temp, endPattern)){                
                isBegin=false;
            }
                
            if (isBegin){
            	temp=temp.replaceAll("weblogic\\.classloader\\.preprocessor=com\\.ibm\\.tivoli\\.itcam\\.wlp\\.sdc\\.PortalPreProcessor","weblogic.classloader.preprocessor=com.ibm.tivoli.itcam.wls.sdc.PreProcessor");
                sb.append(temp).append(System.getProperty("line.separator"));
            }else{
            	sb.append(temp).append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }
    
    public static String rollbackScript9(String content,String instName){
        // This reverses modifyScript9 with the same block tracking and the same three guarded
        // edits.
        StringBuffer sb=new StringBuffer("");
        StringTokenizer st=new StringTokenizer(content,System.getProperty("line.separator"));
        boolean isBegin=false;        
        instName=instName.trim();
        String beginPatternStr=instName 
                        + "\\*+"
                        + StringUtil.replace(
                                "*************DC for Weblogic support--begin*************", 
                                "\\*", 
                                "\\\\*"); 
        
        String endPatternStr = instName
                        + "\\*+"
                        + StringUtil.replace(
                                "**********DC for Weblogic support--end *****************", 
                                "\\*", 
                                "\\\\*"); 
        PatternCompiler compiler = new Perl5Compiler();
        Pattern beginPattern=null;
        Pattern endPattern=null;
		try {
			beginPattern = compiler.compile(beginPatternStr);
			endPattern = compiler.compile(endPatternStr);		 
		} catch (MalformedPatternException e1) {
		}
		PatternMatcher matcher=new Perl5Matcher();
		while (st.hasMoreTokens()){            
            String temp=st.nextToken();            
            if(matcher.contains(temp, beginPattern)){                
                isBegin=true;                
            }                
            if (matcher.contains(temp, endPattern)){                
                isBegin=false;
            }                
            if (isBegin){
            if (temp.indexOf("weblogic.classloader.preprocessor=com.ibm.tivoli.itcam.wlp.sdc.PortalPreProcessor")!=-1){
            		temp=temp.replaceAll("weblogic\\.classloader\\.preprocessor=com\\.ibm\\.tivoli\\.itcam\\.wlp\\.sdc\\.PortalPreProcessor","weblogic.classloader.preprocessor=com.ibm.tivoli.itcam.wls.sdc.PreProcessor");
            	}
            	// The platform option changes back from wlsp9 to wls9.
            	if (temp.indexOf("-Dappserver.platform=wlsp9")!=-1){
            		temp=temp.replaceAll("-Dappserver\\.platform=wlsp9","-Dappserver.platform=wls9");
            	}
            	if (temp.indexOf("DC_OPTIONS")!=-1 && temp.indexOf("datacollector.policy")!=-1 && temp.indexOf("-Djava.security.policy")!=-1){
            		// On a policy line this replaces every wlsp9, with or without a following dot,
            		// so wlsp9.datacollector.policy returns to wls9.datacollector.policy.
            		temp=temp.replaceAll("wlsp9","wls9");
            	}
                sb.append(temp).append(System.getProperty("line.separator"));
            }else{
            	sb.append(temp).append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }
    
    /**
     * 由服务器名、节点名和实例名组成运行时目录名
     * @param content 文件内容 
     * @param env 配置参数
     * @return 运行时目录名
     */
    public static String getRunitimeDir(String content,Properties env){
    	// Example: SERVER_UNAME host1, nodename nodeA and WLINST inst1 give host1.nodeA.inst1. A
    	// missing property or nodename is appended by StringBuffer as the word null.
    	String dir=null;
    	String uname=env.getProperty("SERVER_UNAME");
    	String inst= env.getProperty("WLINST");
    	// The nodename is searched only in the text that J2Utils.getWebLogicContent returns for
    	// inst, not in the whole content.
    	String instContent=com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils.getWebLogicContent(content,inst);
    	String nodeName=getNodename(instContent);
    	dir=new StringBuffer().append(uname).append(".").append(nodeName).append(".").append(inst).toString();
    	return dir;
    }
    
    private static String getNodename(String content){
    	String name=null;
    	// The value runs up to the next whitespace, quote or the end of the text; null is returned
    	// when the option is absent.
    	java.util.regex.Pattern p=java.util.regex.Pattern.compile("-Dam\\.nodename=[^\\s\"]+");
    	// Only the first occurrence counts; for example "-Dam.nodename=nodeA -Dx=1" yields nodeA.
    	Matcher m=p.matcher(content);
    	if (m.find()){    		
    		String temp=m.group();
    		//名称之前的内容'-Dam.nodename='长度为14
    		name=temp.substring(14).trim();
    	}
    	return name;
    }
    
}
