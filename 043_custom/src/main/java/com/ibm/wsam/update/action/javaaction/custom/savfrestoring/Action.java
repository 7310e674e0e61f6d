/*
 * Restores service programs from the save files listed in savfList.txt, on OS/400 hosts only.
 * prepareInstall stores the first server's properties from Dc in dcInputs. install then uses the
 * OS400_VERSION property to pick matching rules from the list. For each match it marks the file
 * for update and runs a fixed sequence of CL commands through execOS400Cmd. Uninstall and both
 * rollbacks reuse these two methods, so every phase repeats the same restore.
 */
package com.ibm.wsam.update.action.javaaction.custom.savfrestoring;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CommandCall;
import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Action extends ActionBean
{
  private static Logger logger= Logger.get( Action.class );
  /**
   * Set only by prepareInstall, and only when at least one server exists; while it is null,
   * install uses an empty release, so only "*" rules match.
   */
  private Properties dcInputs;

  /**
   * One parsed rule line: the save file path relative to the product directory, the library and
   * service program as saved, the target library and name, and a release prefix.
   */
  private class Savf
  {
    String path;
    String savLib;
    String savSRVPGM;
    String rstLib;
    String rstSRVPGM;
    int jdkVersion;
    String os400VR;
  }

  public void prepareInstall() throws UpdateException
  {
    if ( !System.getProperty( "os.name" ).equalsIgnoreCase( "OS/400" ) )
    {
      logger.info( "Javaaction 'savfrestoring', doesnt support non-os/400 systems" );
      return;
    }

    Server[] servers= Dc.getServers( getActionContext() );
    if ( servers.length > 0 )
      dcInputs= servers[0].getProperties();
  }

  public void install() throws UpdateException
  {
    if ( !System.getProperty( "os.name" ).equalsIgnoreCase( "OS/400" ) )
    {
      logger.info( "Javaaction 'savfrestoring', doesnt support non-os/400 systems" );
      return;
    }

    Vector savfList= new Vector();

    UpdateContext updateContext= getActionContext().getUpdateContext();
    UpdateFileService fs= updateContext.getFileService();

    String os400VR= "";
    if ( dcInputs!= null )
      os400VR= dcInputs.getProperty( "OS400_VERSION" );

    logger.info( "os400VR "+ os400VR );

    BufferedReader reader= null;
    try
    {
      String savfFileList= getActionContext().getActionDir()+ File.separator+ "savfList.txt";
      FileReader fileStream= new FileReader( savfFileList );
      reader= new BufferedReader( fileStream );
      String line= null;

      logger.info( "os/400 VnRn is {0}", os400VR );
      logger.info( "Path to savfList.txt file is {0}", savfFileList );

      while ( (line= reader.readLine())!= null )
      {
        // Ignore comments, if any.
        if ( line.startsWith( "#" ) || line.length()== 0 )
          continue;

        Savf savf= new Savf();
        // Tokens are separated by whitespace and read in a fixed order (path, saved library, saved
        // program, restore library, restore name, release); extra tokens are ignored.
        StringTokenizer s= new StringTokenizer( line );
        savf.path= s.nextToken();
        savf.savLib= s.nextToken();
        savf.savSRVPGM= s.nextToken();
        savf.rstLib= s.nextToken();
        savf.rstSRVPGM= s.nextToken();
        savf.os400VR= s.nextToken();

        // Keep only rules for the current OS/400 release or the "*" wildcard
        if ( os400VR.startsWith( savf.os400VR ) || savf.os400VR.equals( "*" ) )
        {
          // The match is a prefix match: with OS400_VERSION V5R3M0, a rule tagged V5R3 or V5
          // matches but V5R4 does not.
          logger.info( "Matched rule: {0}", line );
          savfList.addElement( savf );
          fs.prepareFileForUpdate( savf.path );
        }
      }
    }
    catch ( IOException e )
    {
      throw new UpdateException( "Problems while parsing file {0}: {1}",
        getActionContext().getActionDir()+ File.separator+ "savfList.txt", e );
    }
    finally
    {
      if ( reader!= null )
      {
        try
        {
          reader.close();
        }
        catch ( IOException e )
        {
          logger.info( "Could not close savfList.txt" );
        }
      }
    }

    // Commands run only after the whole list has been read and the reader closed, so an
    // IOException while reading stops the action before any object is deleted.
    Enumeration s= savfList.elements();
    while ( s.hasMoreElements() )
    {
      Savf savf= (Savf)s.nextElement();

      // The old target is deleted and QGPL/TMPSAVF is recreated empty for each rule; a failing
      // command is only logged, so a missing object does not stop the sequence.
      String cmdstr= "DLTSRVPGM "+ savf.rstLib + "/" + savf.rstSRVPGM;
      execOS400Cmd( cmdstr );

      cmdstr= "DLTF QGPL/TMPSAVF";
      execOS400Cmd( cmdstr );

      cmdstr= "CRTSAVF QGPL/TMPSAVF";
      execOS400Cmd( cmdstr );

      // QShell cp copies the shipped stream file into the save file through its IFS path.
      cmdstr= "STRQSH CMD('/usr/bin/cp "+ getActionContext().getUpdateContext().getProductDir()
        + File.separator+ savf.path+ " /QSYS.LIB/QGPL.LIB/TMPSAVF.FILE')";
      execOS400Cmd( cmdstr );

      // The object is restored under its saved name into rstLib, which is why UPDSRVPGM and MOV
      // below refer to savSRVPGM in rstLib.
      cmdstr= "RSTOBJ OBJ("+ savf.savSRVPGM+ ") SAVLIB("+ savf.savLib+ ") DEV(*SAVF) SAVF(QGPL/TMPSAVF) "
        + "OBJTYPE(*SRVPGM) RSTLIB("+ savf.rstLib+ ")";
      execOS400Cmd( cmdstr );

      cmdstr= "UPDSRVPGM SRVPGM("+ savf.rstLib+ "/"+ savf.savSRVPGM+ ") MODULE(*NONE)";
      execOS400Cmd( cmdstr );

      // If srv pgm was restored to a different name, move new pgm to original file name
      if ( !savf.savSRVPGM.equals( savf.rstSRVPGM ) )
      {
        // Renames the restored object in rstLib from the saved name to rstSRVPGM.
        cmdstr= "MOV OBJ('/qsys.lib/" + savf.rstLib+ ".lib/"+ savf.savSRVPGM+ ".srvpgm') " +
          "TOOBJ('/qsys.lib/"+ savf.rstLib+ ".lib/"+ savf.rstSRVPGM+ ".srvpgm')";
        execOS400Cmd( cmdstr );
      }

    }
  }

  public void rollbackInstall() throws UpdateException
  {
    install();
  }

  public void prepareUninstall() throws UpdateException
  {
    prepareInstall();
  }

  public void uninstall() throws UpdateException
  {
    install();
  }

  public void rollbackUninstall() throws UpdateException
  {
    install();
  }

  /**
   * Opens a new connection per command and always disconnects in finally; a false result from run
   * is only logged, while exceptions become UpdateException.
   */
  void execOS400Cmd( String cmd ) throws UpdateException
  {
    logger.info( "Executing: {0}", cmd );
    AS400 system = null;
    try
    {
      system = new AS400();
      CommandCall command = new CommandCall(system);

      if ( !command.run( cmd ) )
        logger.info( "ERROR while executing os/400 command: {0}", cmd );
    }
    catch ( Exception e )
    {
      throw new UpdateException( "Problems while executing: {0}", e );
    }
    finally
    {
      if ( system != null )
        system.disconnectAllServices();
    }
  }
}
