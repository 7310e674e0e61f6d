/*
 * An update action whose prepareInstall edits two XML files under etc, as returned by the file
 * service. deletesingletable.xml gets a new serverid line, and its commit count goes from 2000 to
 * 5000. deleterelatedtables.xml has its starttime and start_time column names swapped for
 * requestid and request_id, and gets the same commit count change. Each edit keeps the lines
 * before the first line that is exactly </tableinfo>, then that line, and drops anything after it.
 * prepareUninstall only asks the service to prepare the same two files, and the other phases do
 * nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.setdatatrimxml;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.TextFile;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.util.ArrayList;

public class SetDatatrimXml extends ActionBean {

    public void prepareInstall() throws UpdateException
    {
        UpdateContext updateContext = getActionContext().getUpdateContext();
        UpdateFileService fs = updateContext.getFileService();
        
        TextFile deletesingletable = new TextFile( fs.prepareFileForUpdate(new StringBuffer().append("etc").append(File.separator).append("deletesingletable.xml").toString()) );
        ArrayList oldLines  = deletesingletable.readLines();        
        ArrayList newLines = new ArrayList();
        // indexOf compares whole lines, so </tableinfo> must stand alone with no indentation or
        // trailing spaces; when it is absent the index is -1, the loop is skipped and the get
        // below throws.
        int lastbutone = oldLines.indexOf("</tableinfo>");
        for(int i=0; i<lastbutone; i++)
        {
            String str = (String) oldLines.get(i);
            
            // The whole line is replaced, with fixed indentation, so any other text on that line
            // is lost.
            if (str.indexOf("<serverid>id</serverid>") != -1)
            {
                str = "    <serverid>probe_id</serverid>";  
            }
            if (str.indexOf("<commitcount>2000</commitcount>") != -1)
            {
                str = "  <commitcount>5000</commitcount>"; 
            }
            
            newLines.add(str);            
        }
        newLines.add(oldLines.get(lastbutone));
        deletesingletable.writeLines(newLines);
        oldLines.clear(); newLines.clear();
        
        TextFile deleterelatedtables = new TextFile( fs.prepareFileForUpdate(new StringBuffer().append("etc").append(File.separator).append("deleterelatedtables.xml").toString()) );        
        oldLines  = deleterelatedtables.readLines();        
        newLines = new ArrayList();
        lastbutone = oldLines.indexOf("</tableinfo>");
        for(int i=0; i<lastbutone; i++)
        {
            String str = (String) oldLines.get(i);           
            // The column tag test picks the line; TokenFinder then swaps the name inside it.
            if (str.indexOf("<columnname>starttime</columnname>") != -1)
            {
                str =  TokenFinder.replaceToken(str, "starttime","requestid"); 
            }
            if (str.indexOf("<columnname>start_time</columnname>") != -1)
            {
                str =  TokenFinder.replaceToken(str, "start_time","request_id");
            }
            if (str.indexOf("<commitcount>2000</commitcount>") != -1)
            {
                str = "  <commitcount>5000</commitcount>"; 
            }
            newLines.add(str);            
        }
        // The closing tag is written back as read, and the file ends there.
        newLines.add(oldLines.get(lastbutone));
        deleterelatedtables.writeLines(newLines);        
    }

    public void install() throws UpdateException {
        // All edits happen in prepareInstall, so install has nothing left to do.
        return;
    }

    public void rollbackInstall() throws UpdateException {

    }


    /**
     * Prepares the two files without editing them, unlike prepareInstall.
     */
    public void prepareUninstall() throws UpdateException
    {
        UpdateContext updateContext = getActionContext().getUpdateContext();
        UpdateFileService fs = updateContext.getFileService();
        fs.prepareFileForUpdate(new StringBuffer().append("etc").append(File.separator).append("deletesingletable.xml").toString());
        fs.prepareFileForUpdate(new StringBuffer().append("etc").append(File.separator).append("deleterelatedtables.xml").toString());
    }
   
    public void uninstall() throws UpdateException {

    }

    public void rollbackUninstall() throws UpdateException {

    }

}
