package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Java action of the packages made by UpdateKit. Prepare install keeps the old content of
 * config/kit.txt in the bean (which is serialised until the effect step) and prepares the file with
 * the "line" argument; prepare uninstall prepares the kept content again. Every step is logged to
 * logs/kit.log as "step oldContent"; the step named by the "fail" argument throws.
 */
public class KitAction extends ActionBean {
	private static final String FILE = "config/kit.txt";
	private String oldText;

	private UpdateFileService fs() throws UpdateException {
		return getActionContext().getUpdateContext().getFileService();
	}

	private void step(String name) throws UpdateException {
		try {
			FileWriter w = new FileWriter(new File(fs().getProductDir(), "logs/kit.log"), true);
			w.write(name + " " + oldText + "\n");
			w.close();
		} catch (IOException e) {
			throw new UpdateException("{0}", e);
		}
		if (name.equals(getActionContext().getArgs().getProperty("fail"))) {
			throw new UpdateException("KitAction failed in {0}", name);
		}
	}

	private void prepare(String text) throws UpdateException {
		try {
			Files.write(new File(fs().prepareFileForUpdate(FILE)).toPath(), text.getBytes());
		} catch (IOException e) {
			throw new UpdateException("{0}", e);
		}
	}

	public void prepareInstall() throws UpdateException {
		try {
			oldText = new String(Files.readAllBytes(new File(fs().getProductDir(), FILE).toPath())).trim();
		} catch (IOException e) {
			throw new UpdateException("{0}", e);
		}
		prepare(getActionContext().getArgs().getProperty("line") + "\n");
		step("prepareInstall");
	}

	public void install() throws UpdateException {
		step("install");
	}

	public void rollbackInstall() throws UpdateException {
		step("rollbackInstall");
	}

	public void prepareUninstall() throws UpdateException {
		prepare(oldText + "\n");
		step("prepareUninstall");
	}

	public void uninstall() throws UpdateException {
		step("uninstall");
	}

	public void rollbackUninstall() throws UpdateException {
		step("rollbackUninstall");
	}
}
