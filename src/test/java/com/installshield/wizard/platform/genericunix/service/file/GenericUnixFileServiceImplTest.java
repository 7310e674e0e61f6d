/*
 * Checks the generic-Unix file service against what java.nio reports for a temporary file. It
 * covers owner and group, how POSIX mode bits map to FileAttributes flags, adding execute bits,
 * the free space of a partition, and the error for a missing path. The service comes from a wizard
 * action's getService lookup, and setUp gives each test a new empty file.
 */
package com.installshield.wizard.platform.genericunix.service.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericUnixFileServiceImplTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FileService fileService;
	private Path file;

	@Before
	public void setUp() throws Exception {
		// as the installer gets it: from the framework stand-in's wizard action
		fileService = (FileService) new WizardAction() {
			// execute stays empty because the action serves only for its getService lookup.
			public void execute(WizardBeanEvent event) {
			}
		}.getService("fileService");
		file = tmp.newFile("a.txt").toPath();
	}

	@Test
	public void ownerAndGroupAreTheFilesOwn() throws Exception {
		assertTrue(fileService instanceof GenericUnixFileServiceImpl);
		PosixFileAttributes attrs = Files.readAttributes(file, PosixFileAttributes.class);
		assertEquals(attrs.owner().getName(), fileService.getFileOwner(file.toString()));
		assertEquals(attrs.group().getName(), fileService.getFileOwnerGroup(file.toString()));
	}

	@Test
	public void attributesAreTheModeBits() throws Exception {
		Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-r-----"));
		FileAttributes attrs = fileService.getFileAttributes(file.toString());
		// Three permissions in rw-r----- come back as three flags, 0x1|0x2|0x8 = 11; writing back
		// seven flags must yield the seven permissions of rwxr-xr-x.
		assertEquals(0x1 | 0x2 | 0x8, attrs.getAttributes());

		attrs.setAttributes(0x1 | 0x2 | 0x4 | 0x8 | 0x20 | 0x40 | 0x100);
		fileService.setFileAttributes(file.toString(), attrs);
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
	}

	@Test
	public void setFileExecutableAddsOnlyTheExecuteBits() throws Exception {
		Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-r-----"));
		((GenericUnixFileServiceImpl) fileService).setFileExecutable(file.toString());
		// Execute is added for owner, group and others, while read and write bits stay as they
		// were.
		assertEquals("rwxr-x--x", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
	}

	@Test
	public void freeSpaceOfThePartitionHoldingADirectory() throws Exception {
		String dir = tmp.getRoot().getPath();
		// The partition is chosen by passing the directory together with the full list of
		// partition names.
		String partition = fileService.getPartitionName(dir, fileService.getPartitionNames());
		long expected = Files.getFileStore(tmp.getRoot().toPath()).getUsableSpace();
		// The tolerance is 256 MiB, 268435456 bytes, either way.
		long free = fileService.getPartitionFreeSpace(partition, 1);
		// other programs write to the disk meanwhile
		assertTrue(free + " vs " + expected, Math.abs(free - expected) < 256L * 1024 * 1024);
	}

	@Test
	public void missingFileIsAServiceError() throws Exception {
		try {
			// A path under the temporary root that was never created.
			fileService.getFileOwner(tmp.getRoot() + "/missing");
			fail();
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no such file"));
		}
	}
}
