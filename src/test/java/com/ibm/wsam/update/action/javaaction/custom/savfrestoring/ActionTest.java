/*
 * Checks that install restores service programs from the save files listed in savfList.txt for the
 * release named in dcInputs.txt. os.name and a command journal path are passed as JVM options to
 * the installer, so the CL commands it issues land in commands.log for comparison.
 */
package com.ibm.wsam.update.action.javaaction.custom.savfrestoring;

import static org.junit.Assert.assertEquals;

import com.ibm.wsam.update.action.javaaction.custom.ActionRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** On OS/400 (os.name of the installer's JVM) the CL commands go to the AS400 stand-in's journal. */
public class ActionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installRestoresTheServiceProgramsOfTheRelease() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		// OS400_VERSION V5R4M0 selects the V5R4 row of the list, so the V6R1 row and its absent
		// v6.savf are never used.
		run.write("config_dc/dcInputs.txt", "APP_SERVER_NAMES=cells/c1/nodes/n1/servers/s1\nOS400_VERSION=V5R4M0\n");
		run.write("lib/os400/v5r4.savf", "savf");
		File journal = new File(tmp.getRoot(), "commands.log");
		run.jvmOption("-Dos.name=OS/400");
		run.jvmOption("-Das400.commandLog=" + journal);
		run.action("savfrestoring", Action.class.getName(), null, null, new String[] { "savfList.txt",
				"# path savlib savsrvpgm rstlib rstsrvpgm release\nlib/os400/v5r4.savf QGPL AMSRV ITCAM AMSRVNEW V5R4\nlib/os400/v6.savf QGPL AMSRV ITCAM AMSRV V6R1\n" });
		run.build("7.1.0.1");
		run.install(null);
		// The commands run in this order: delete the program under its new name, recreate the
		// temporary save file and copy the .savf into it, restore and update the program, then
		// move it to the rstsrvpgm name.
		assertEquals("DLTSRVPGM ITCAM/AMSRVNEW\nDLTF QGPL/TMPSAVF\nCRTSAVF QGPL/TMPSAVF\n"
				+ "STRQSH CMD('/usr/bin/cp " + run.product + "/lib/os400/v5r4.savf /QSYS.LIB/QGPL.LIB/TMPSAVF.FILE')\n"
				+ "RSTOBJ OBJ(AMSRV) SAVLIB(QGPL) DEV(*SAVF) SAVF(QGPL/TMPSAVF) OBJTYPE(*SRVPGM) RSTLIB(ITCAM)\n"
				+ "UPDSRVPGM SRVPGM(ITCAM/AMSRV) MODULE(*NONE)\n"
				+ "MOV OBJ('/qsys.lib/ITCAM.lib/AMSRV.srvpgm') TOOBJ('/qsys.lib/ITCAM.lib/AMSRVNEW.srvpgm')\n",
				new String(Files.readAllBytes(journal.toPath())));
	}
}
