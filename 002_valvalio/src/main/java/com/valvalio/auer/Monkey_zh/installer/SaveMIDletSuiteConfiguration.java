/*
 * Finishes installing a MIDlet suite by placing its files in the install directory and recording
 * it in the suite list and suite detail records. process() works in a fixed order. It derives the
 * storage name and builds permission settings, either from the security policy for a new suite or
 * from the saved .bin for a reinstall. JAD installs then register push connections, and existing
 * files are backed up when isPrevious() is true. After that it renames the downloaded JAR and JAD
 * and writes the .mf, .duu, .ruu, .deu, .cau, .dm and .bin files. A failed step deletes the files
 * named after the storage name, restores the "tmp" backups on reinstall, shows an alert and
 * returns, while full success deletes the backups and calls triggerNext(14).
 */
package com.valvalio.auer.Monkey_zh.installer;

import android.content.DialogInterface;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.Domain;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.FunctionGroup;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.Level;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.MIDletSuiteSettings;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.SecurityPolicy;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Install step driven by rootControl from AbstractInstallProcess; it also acts as the click
 * listener for its error dialog, and that click only hides the dialog and moves on with
 * triggerNext(0).
 */
public class SaveMIDletSuiteConfiguration extends AbstractInstallProcess
		implements DialogInterface.OnClickListener {

	private final static String TAG = "SaveMIDletSuiteConfiguration";

	/**
	 * Set only by the Backup branch of operateMidletSuiteConfigFile when a rename fails; process()
	 * clears it before each backup so a value left from an earlier run cannot trigger a recovery.
	 */
	private boolean backupFailed;

	@Override
	protected void process() {

		Logger.setDebugLog(TAG, "Process is starting ...");

		MIDletSuiteDetail detail = rootControl.getMIDletSuiteDetail();
		try {
			// The storage name must be set first, because every file path below and every match in
			// operateMidletSuiteConfigFile is built from it.
			rootControl.setMIDletStorageName(detail.makeStorageName(
					rootControl.getMIDletVendor(), rootControl
							.getMIDletSuiteName()));
		} catch (DetailParseException e) {
			e.printStackTrace();
			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_make_storage_error,
					R.string.btn_error_install);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_make_storage_error,
					R.string.btn_error_install);
			return;
		}

		// Static setting shared by the later InstallFileWriter calls, so it must come before the
		// first write; the .deu file below records the same "UTF-8".
		InstallFileWriter.setEncoding("UTF-8");

		// Filled by one of the two branches below and written out as the .bin file near the end of
		// process().
		MIDletSuiteSettings settings = new MIDletSuiteSettings();
		SecurityPolicy policy = null;

		// Load the security policy
		try {
			// A policy failure aborts before any install file is renamed or written, which is why
			// this path shows the alert without running any cleanup.
			policy = new SecurityPolicy(Config.SECURITY_POLICY);
		} catch (Exception e) {
			e.printStackTrace();
			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_cannot_access_security_flie,
					R.string.btn_error_install);
			return;
		}

		// Alert the user if they are going to update a trusted suite
		// with an untrusted version.
		if (!rootControl.isMIDletSuiteTrusted()) {
			Logger.setDebugLog(TAG, "Previous isTrusted:"
					+ rootControl.isPreviousMIDletSuiteTrusted());
			// Blocks only the case where an earlier version exists and that earlier version was
			// trusted; an untrusted suite replacing an untrusted one passes.
			if (rootControl.getPreviousVersion() != null
					&& rootControl.isPreviousMIDletSuiteTrusted()) {
				Logger.setErrorLog(TAG,
						"Cannot update a trusted suite with an untrusted version.");
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.message_error_install_update_midlet_error,
						R.string.btn_error_install);
				return;
			}
		}

		// A first install takes its levels from the policy, while a reinstall reuses the levels
		// already saved in <storage>.bin.
		if (!rootControl.isPrevious()) {
			FunctionGroup[] funcGroups = policy.getFunctionGroups();
			Logger.setDebugLog(TAG, "suite domain "
					+ rootControl.getTrustedDomain());
			// getDomain may return null for a domain name the policy does not hold; every function
			// group then gets a null level from the loop below.
			Domain domain = policy.getDomain(rootControl.getTrustedDomain());

			for (FunctionGroup funcGroup : funcGroups) {
				settings.setFunctionGroupLevel(funcGroup,
						((domain != null) ? domain
								.getFunctionGroupLevel(funcGroup) : null));
			}

			// Untrusted suites get no requested permissions.
			if (!"untrusted".equals(rootControl.getTrustedDomain())) {
				final String tmp = rootControl.getJadProperty()
						.getStringPermissions();
				if (tmp != null) {
					// Splits on commas with any surrounding whitespace, so "a , b,c" gives "a",
					// "b" and "c"; an empty string gives one empty name.
					String[] requestedPerms = tmp.split("\\s*,\\s*");

					if (requestedPerms != null && requestedPerms.length != 0) {
						for (String permission : requestedPerms) {
							// Each requested permission gets the same Level(1, 1), whatever it
							// names.
							Level level = new Level(1, 1);
							settings.setPermissionLevel(permission, level);
						}
					}
				}
			}
		} else {

			try {
				// Reads the settings that the earlier install stored under the same storage name;
				// if the file is missing, the FileNotFoundException handler below stops the
				// install.
				BufferedInputStream in = new BufferedInputStream(
						new FileInputStream(new File(Config.MIDLET_Install_PATH
								+ rootControl.getMIDletStorageName() + ".bin")),
						8192);

				try {
					settings.load(in);
					// The explicit close lets a close error reach the IOException handler, and
					// closeQuietly in finally still closes the stream when load throws.
					in.close();
				} finally {
					closeQuietly(in);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.message_error_install_cannot_find_midlet_bin,
						R.string.btn_error_install);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.message_error_install_cannot_access_midlet_bin,
						R.string.btn_error_install);
				return;
			}
		}
		/**
		 * Distinguish the JAD or the JAR files. Registry connection is declared
		 * in JAD.
		 */
		if (rootControl.getType() == Control.InstallType.JAD) {
			// Registry midlet's connection
			PushRegistry mPushRegistry = rootControl.getPushRegistry();
			List<PushRegistry.RegistryMIDletEntry> vaildEntry;

			Logger.setDebugLog(TAG, "start register push connections......");
			// A null result counts as failure and stops the install before any file is touched.
			vaildEntry = mPushRegistry.vaildMIDletPushRegistry(rootControl
					.getMIDletPushs(), rootControl.getInstallFrom());

			if (vaildEntry == null) {
				Logger
						.setErrorLog(TAG,
								"The Connection is already registry or not supported in this device");
				// The push connection is already registry.
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.MESSAGE_911_INFO_PUSH_REG_FAILURE,
						R.string.btn_error_install);
				return;
			}

			// store connection.
			if (rootControl.getInstallFrom() == Control.InstallFrom.Update) {

				if (!mPushRegistry.editPushRegistryConnConfig(vaildEntry,
						rootControl.getMIDletStorageName(), rootControl
								.getMIDletSuiteName())) {
					rootControl.showAlertAndReset(R.string.title_error_install,
							R.string.message_error_install_edit_push_registry,
							R.string.btn_error_install);
					return;
				}

			} else {

				if (!mPushRegistry.storePushRegistryConnConfig(vaildEntry,
						rootControl.getMIDletStorageName(), rootControl
								.getMIDletSuiteName())) {
					rootControl
							.showAlertAndReset(
									R.string.title_error_install,
									R.string.message_error_install_store_push_registry,
									R.string.btn_error_install);
					return;
				}
				// refresh.
				mPushRegistry.refreashConnectionList();

			}
		}

		// Backup renames each file whose base name equals the storage name to that name plus
		// "tmp", for example "abc.jar" to "abctmp.jar". If a rename fails, Recover moves the
		// renamed ones back and the install stops, with the alert already shown inside Backup.
		if (rootControl.isPrevious()) {
			backupFailed = false;
			operateMidletSuiteConfigFile(Control.HandleConfigFileType.Backup);
			if (backupFailed) {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				return;
			}
		}

		Logger.setDebugLog(TAG, "Generate JAR_FILENAME !!");
		String jarFilepath = Config.MIDLET_Install_PATH
				+ rootControl.getMIDletStorageName() + ".jar";

		/* Rename the temp jar file */
		File tempFile = new File(rootControl.getJarTmpFilePath());
		File renamedFile = new File(jarFilepath);
		// On failure, Delete must run before Recover. Delete only removes files whose base name is
		// exactly the storage name, so "abctmp.*" backups survive it, and running Recover first
		// would let Delete remove the restored files.
		if (!tempFile.renameTo(renamedFile)) {
			Logger.setErrorLog(TAG, "rename jar error.");

			if (rootControl.isPrevious()) {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			} else {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}

			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_rename_jar,
					R.string.btn_error_install);
			return;
		}

		// Generate MANIFEST_FILENAME !!
		Logger.setDebugLog(TAG, "Generate MANIFEST_FILENAME !!");
		String mfFilepath = Config.MIDLET_Install_PATH + "/"
				+ rootControl.getMIDletStorageName() + ".mf";

		try {
			// Copies the bytes of the JAR's META-INF/MANIFEST.MF entry into the .mf file.
			// FileOutputStream truncates the file, so a JAR without that entry leaves an empty
			// .mf.
			File file = new File(mfFilepath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(file);
			ZipInputStream zipIn = null;
			try {
				zipIn = new ZipInputStream(new FileInputStream(
						jarFilepath));

				ZipEntry tmpEntry;
				while ((tmpEntry = zipIn.getNextEntry()) != null) {
					if (tmpEntry.getName().equals("META-INF/MANIFEST.MF")) {
						// Copies in 256-byte chunks until the entry reports end of data (-1).
						byte[] buff = new byte[256];
						int read = 0;

						while ((read = zipIn.read(buff)) != -1) {
							out.write(buff, 0, read);
							out.flush();
							buff = new byte[256];
						}
						break;
					}
				}
				// Closing inside the try lets close errors reach the catch below, and the finally
				// closes both streams quietly when an earlier step threw.
				zipIn.close();
				out.close();
			} finally {
				closeQuietly(zipIn);
				closeQuietly(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (rootControl.isPrevious()) {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			} else {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_rename_jar,
					R.string.btn_error_install);
			return;
		}

		/**
		 * For new install or upgrade, generate JAD_URL_FILENAME.
		 */
		if (rootControl.getType() == Control.InstallType.JAD) {
			Logger.setDebugLog(TAG, "Generate JAD_URL_FILENAME !!");
			String duuFilepath = Config.MIDLET_Install_PATH + "/"
					+ rootControl.getMIDletStorageName() + ".duu";

			try {

				// The .duu file holds the JAD URL in InstallFileWriter's length-prefixed form;
				// only the .dm file below uses the plain write.
				InstallFileWriter.writeWithLength(rootControl.getJadUrl(),
						duuFilepath);

			} catch (IOException e) {
				e.printStackTrace();
				if (rootControl.isPrevious()) {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				} else {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.message_error_install_write_duu,
						R.string.btn_error_install);
				return;
			}

		}

		/**
		 * Distinguish the JAD or the JAR files. Since, there is no JAD file for
		 * JAR file!!!!!
		 */
		if (rootControl.getType() == Control.InstallType.JAD) {
			// Only a JAD install has a downloaded JAD temp file to rename; a JAR-only install
			// skips this step.
			Logger.setDebugLog(TAG, "Generate JAD_FILENAME !!");
			String jadFilepath = Config.MIDLET_Install_PATH
					+ rootControl.getMIDletStorageName() + ".jad";

			/* Rename the temp jad file */
			File jadtempFile = new File(rootControl.getJadTmpFilePath());
			File jadrenamedFile = new File(jadFilepath);
			if (!jadtempFile.renameTo(jadrenamedFile)) {
				Logger.setErrorLog(TAG, "rename jad error.");
				if (rootControl.isPrevious()) {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				} else {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.message_error_install_rename_jad,
						R.string.btn_error_install);
				return;
			}
		}

		Logger.setDebugLog(TAG, "Generate JAR_URL_FILENAME !!");
		// The JAR URL is written for both install types, unlike the JAD URL above.
		String ruuFilepath = Config.MIDLET_Install_PATH + "/"
				+ rootControl.getMIDletStorageName() + ".ruu";
		try {

			InstallFileWriter
					.writeWithLength(rootControl.getJarUrl(), ruuFilepath);

		} catch (IOException e) {
			e.printStackTrace();
			if (rootControl.isPrevious()) {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			} else {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_write_ruu,
					R.string.btn_error_install);
			return;
		}

		Logger.setDebugLog(TAG, "Generate JAD_ENCODING_FILENAME !!");
		String deuFilepath = Config.MIDLET_Install_PATH + "/"
				+ rootControl.getMIDletStorageName() + ".deu";
		try {

			InstallFileWriter.writeWithLength("UTF-8", deuFilepath);

		} catch (IOException e) {
			e.printStackTrace();
			if (rootControl.isPrevious()) {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			} else {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_write_deu,
					R.string.btn_error_install);
			return;
		}

		// The .cau file is written only when a trusted CA name exists, so an unsigned suite has
		// none.
		if (rootControl.getTrustedCAName() != null) {
			Logger.setDebugLog(TAG, "Generate CA_FILENAME !!");
			String cauFilepath = Config.MIDLET_Install_PATH + "/"
					+ rootControl.getMIDletStorageName() + ".cau";
			try {
				InstallFileWriter.writeWithLength(rootControl
						.getTrustedCAName(), cauFilepath);

			} catch (IOException e) {
				e.printStackTrace();
				if (rootControl.isPrevious()) {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				} else {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.message_error_install_write_cau,
						R.string.btn_error_install);
				return;
			}
		}

		// True for any non-null domain name, "untrusted" included, so a .dm file is written
		// whenever a domain is set.
		if ("untrusted".equals(rootControl.getTrustedDomain())
				|| (rootControl.getTrustedDomain() != null)) {
			Logger.setDebugLog(TAG, "Generate DOMAIN_FILENAME !!");
			String dmFilepath = Config.MIDLET_Install_PATH + "/"
					+ rootControl.getMIDletStorageName() + ".dm";

			try {
				InstallFileWriter.write(rootControl.getTrustedDomain(),
						dmFilepath);

			} catch (IOException e) {
				e.printStackTrace();
				if (rootControl.isPrevious()) {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				} else {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.message_error_install_write_dm,
						R.string.btn_error_install);
				return;
			}

		}

		Logger.setDebugLog(TAG, "Generate SETTINGS_FILENAME !!");
		String binFilepath = Config.MIDLET_Install_PATH + "/"
				+ rootControl.getMIDletStorageName() + ".bin";

		// Stores the current trust flag together with the permission levels, so a later reinstall
		// that loads this .bin gets both.
		settings.setTrusted(rootControl.isMIDletSuiteTrusted());
		try {
			File binFile = new File(binFilepath);
			if (!binFile.exists()) {
				binFile.createNewFile();
			}
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(binFile), 8192);

			try {
				// Closing inside the try lets a flush or close error reach the IOException
				// cleanup; the finally only closes quietly when store throws.
				settings.store(out);
				out.close();
			} finally {
				closeQuietly(out);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (rootControl.isPrevious()) {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			} else {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_write_bin,
					R.string.btn_error_install);
			return;
		}

		/**
		 * They are different procedure between install a new MIDlet and
		 * upgrade.
		 */
		if (rootControl.getPreviousVersion() != null) {
			// A snapshot taken before the list is changed, so the whole file can be written back
			// if a later step fails; a read failure gives null and no restore is attempted.
			byte[] oldSuiteList = readSuiteListFile();

			// The && chain stops at the first failing step, and each helper has already cleaned up
			// and shown its alert. Removing the old entry before adding the new one keeps a single
			// record per storage name.
			if (removeInfoFromSuiteListFile(rootControl
					.getMIDletStorageName())
					&& addInfoToSuiteListFile(rootControl
							.getMIDletStorageName(),
							Config.MIDLET_Install_PATH)
					&& setInfoToSuiteDetailFile()) {

			} else {
				// The list file is put back as it was before the upgrade.
				if (oldSuiteList != null) {
					try {
						writeSuiteListFile(oldSuiteList);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return;
			}

		} else {
			// A new install adds the detail record first; if that fails, the list file is never
			// touched.
			if (!(addInfoToSuiteDetailFile() && addInfoToSuiteListFile(
					rootControl.getMIDletStorageName(),
					Config.MIDLET_Install_PATH))) {
				return;
			}
		}
		// The "tmp" backups are removed only here, after every step has succeeded, so any earlier
		// failure can still restore them.
		if (rootControl.isPrevious()) {
			operateMidletSuiteConfigFile(Control.HandleConfigFileType.DeleteBackupFile);
		}

		rootControl.triggerNext(14);
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Hides the error dialog and moves on with triggerNext(0).
		rootControl.getTotalDialog().hide(MessageDialog.Type.ERROR);
		rootControl.triggerNext(0);
	}

	/**
	 * Matches files by base name, the text before the first '.', which must not be empty, so ".x"
	 * never matches. With storage name "abc", Delete and Backup take "abc.jar" and "abc.bin".
	 * Recover and DeleteBackupFile take "abctmp.jar". The two sets never overlap.
	 */
	private void operateMidletSuiteConfigFile(Control.HandleConfigFileType type) {
		File StorageFileSpace = new File(Config.MIDLET_Install_PATH);
		File StorageFileList[] = StorageFileSpace.listFiles();

		if (type == Control.HandleConfigFileType.Delete) {
			for (File f : StorageFileList) {
				if (f.getName().indexOf(".") > 0
						&& (f.getName().subSequence(0, f.getName().indexOf(
								"."))).equals(rootControl.getMIDletStorageName()))
					f.delete();
			}
		}
		if (type == Control.HandleConfigFileType.Backup) {
			for (File f : StorageFileList) {
				if (f.getName().indexOf(".") > 0
						&& (f.getName().subSequence(0, f.getName().indexOf(
								"."))).equals(rootControl.getMIDletStorageName())) {
					// Keeps the extension from the first '.', so "abc.bin" becomes "abctmp.bin" in
					// the install path.
					if (!f.renameTo(new File(Config.MIDLET_Install_PATH
							+ rootControl.getMIDletStorageName()
							+ "tmp"
							+ f.getName().subSequence(f.getName().indexOf("."),
									f.getName().length())))) {
						rootControl.showAlertAndReset(
								R.string.title_error_install,
								R.string.message_error_install_build_tmp_config_file,
								R.string.btn_error_install);
						// A failed rename stops the loop and leaves the files already renamed in
						// place. Control returns to process(), which renames them back and stops.
						backupFailed = true;
						// Files not yet reached by the loop keep their original names, and Recover
						// only touches the "tmp" ones.
						return;
					}
				}
			}
		}
		if (type == Control.HandleConfigFileType.Recover) {
			for (File f : StorageFileList) {
				if (f.getName().indexOf(".") > 0
						&& (f.getName().subSequence(0, f.getName().indexOf("."))).equals(rootControl
								.getMIDletStorageName()
								+ "tmp")) {
					// Strips the "tmp" suffix by rebuilding the name from the storage name and the
					// extension, so "abctmp.jar" becomes "abc.jar".
					if (!f
							.renameTo(new File(
									Config.MIDLET_Install_PATH
											+ rootControl.getMIDletStorageName()
											+ f
													.getName()
													.subSequence(
															f.getName()
																	.indexOf(
																			"."),
															f.getName()
																	.length())))) {
						rootControl.showAlertAndReset(
								R.string.title_error_install,
								R.string.message_error_install_recover_config_file,
								R.string.btn_error_install);
						// A failed rename stops the loop, so any later backups stay under their
						// "tmp" names.
						return;
					}
				}
			}
		}
		if (type == Control.HandleConfigFileType.DeleteBackupFile) {
			for (File f : StorageFileList) {
				if (f.getName().indexOf(".") > 0
						&& (f.getName().subSequence(0, f.getName().indexOf("."))).equals(rootControl
								.getMIDletStorageName()
								+ "tmp")) {

					// Discards the backups of the previous version once the new files are in
					// place.
					f.delete();
				}
			}
		}
	}

	/**
	 * Remove the MIDlet information from the suiteList.utf file only if it is
	 * in the old file.
	 */
	private boolean removeInfoFromSuiteListFile(String suiteName) {
		// Reads the whole list into memory and walks its records. Each record is a 2-byte
		// big-endian length N followed by N bytes: the name, a 0 byte, then the path. The walk
		// stops at the two marker bytes, so a name that is not present leaves the file unchanged
		// and returns true.
		try {
			File listFile = new File(Config.MIDLET_Install_PATH
					+ "suitesList.utf");
			byte[] inBuf = new byte[(int) listFile.length()];
			FileInputStream in = new FileInputStream(listFile);
			int readBytes = in.read(inBuf);

			if (readBytes != listFile.length()) {
				in.close();
				throw new IOException(
						"The number of bytes read is not match with the expected file size.");
			}
			in.close();

			int i = 0;

			while (true) {
				// Stop at the end-of-list marker
				if (((inBuf[i] & 0xff) == 0xe4) && ((inBuf[i + 1] & 0xff) == 0xd8))
				{
					return true;
				} else {
					// Big-endian length, so bytes 0x00 0x07 give 7, and 0x01 0x02 give 258.
					int nameAndPathLen = ((inBuf[i] & 0xff) << 8) | (inBuf[i + 1] & 0xff);
					byte[] nameAndPathBuf = new byte[nameAndPathLen];

					System.arraycopy(inBuf, i + 2, nameAndPathBuf, 0,
							nameAndPathBuf.length);

					int namePathSepIndex = 0;

					// Finds the 0 byte that ends the name; with no 0 byte the index stays 0 and
					// the name is empty.
					for (int j = 0; j < nameAndPathBuf.length; j++) {
						if (nameAndPathBuf[j] == 0) {
							namePathSepIndex = j;
							break;
						}
					}
					byte[] nameBytes = new byte[namePathSepIndex];
					System.arraycopy(nameAndPathBuf, 0, nameBytes, 0,
							nameBytes.length);

					// Decoded with the default charset, the same one addInfoToSuiteListFile uses
					// for getBytes, so the names compare alike.
					String name = new String(nameBytes);
					if (name.equals(suiteName)) {
						// Drops one record of N + 2 bytes. For a 20-byte file with a record at i =
						// 0 and N = 7, the result is 11 bytes: bytes 9 to 19 of the old file.
						byte[] outBuf = new byte[inBuf.length
								- (nameAndPathLen + 2)];
						System.arraycopy(inBuf, 0, outBuf, 0, i);
						System.arraycopy(inBuf, i + 2 + nameAndPathLen, outBuf,
								i, inBuf.length - nameAndPathLen - 2 - i);

						writeSuiteListFile(outBuf);
						break;
					}
					// Steps over the 2 length bytes and the N record bytes to reach the next
					// record.
					i = i + 2 + nameAndPathLen;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// An empty or truncated list makes an index run past the buffer; that exception also
			// ends up here, so this step fails with cleanup.
			if (rootControl.isPrevious()) {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			} else {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_remove_suite_list_file,
					R.string.btn_error_install);
			return false;
		}

		return true;
	}

	/**
	 * Add the MIDlet information to the suiteList.utf file^^
	 */
	private boolean addInfoToSuiteListFile(String suiteName, String installPath) {
		try {
			File listFile = new File(Config.MIDLET_Install_PATH
					+ "suitesList.utf");
			byte[] inBuf;
			byte[] outBuf;
			// Creating a missing file makes its length 0, which sends the code into the fresh-list
			// branch below.
			if (!listFile.exists()) {
				listFile.createNewFile();
			}
			inBuf = new byte[(int) listFile.length()];
			FileInputStream in = new FileInputStream(listFile);
			int readBytes = in.read(inBuf);

			if (readBytes != listFile.length()) {
				in.close();
				throw new IOException(
						"The number of bytes read is not match with the expected file size.");
			}
			in.close();

			// The marker that closes the list; removeInfoFromSuiteListFile checks its first two
			// bytes.
			final byte[] listEndBytes = { (byte) 0xe4, (byte) 0xd8,
					(byte) 0xab, (byte) 0x9e };

			byte[] nameBytes = suiteName.getBytes();
			byte[] pathBytes = installPath.getBytes();
			// Record length N is name + 1 separator byte + path. For name "xy" and path "/p/", N =
			// 2 + 1 + 3 = 6.
			int nameAndPathLen = nameBytes.length + 1 + pathBytes.length;
			int offWrite = 0;
			// An empty list gets N + 2 + 4 bytes: the record and then the marker. Otherwise the
			// new record starts where the old marker began, and the marker is written again after
			// it, so the file grows by N + 2. For a 13-byte list and N = 6, the result is 21 bytes
			// with the record at 9 and the marker at 17.
			if (inBuf.length <= 0) {
				outBuf = new byte[nameAndPathLen + 2 + listEndBytes.length];
				offWrite = 0;
			} else {
				// [Content][len][content][sep][content][end]
				// The new entry overwrites the old end marker.
				outBuf = new byte[inBuf.length + 2 + nameBytes.length + 1
						+ pathBytes.length];
				offWrite = inBuf.length - 4;
			}
			System.arraycopy(inBuf, 0, outBuf, 0, inBuf.length);
			// Length is written big-endian over two bytes, the same layout the reader in
			// removeInfoFromSuiteListFile expects.
			outBuf[offWrite] = (byte) ((nameAndPathLen >> 8) & 0xff);
			outBuf[offWrite + 1] = (byte) (nameAndPathLen & 0xff);
			System
					.arraycopy(nameBytes, 0, outBuf, offWrite + 2,
							nameBytes.length);
			outBuf[offWrite + 2 + nameBytes.length] = 0;
			System.arraycopy(pathBytes, 0, outBuf, offWrite + 3
					+ nameBytes.length, pathBytes.length);
			System.arraycopy(listEndBytes, 0, outBuf,
					offWrite + 2 + nameAndPathLen, listEndBytes.length);
			// The whole file is rewritten in one pass by writeSuiteListFile.
			writeSuiteListFile(outBuf);
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (rootControl.isPrevious()) {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			} else {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_add_suite_list_file,
					R.string.btn_error_install);
			return false;
		}

		return true;
	}

	/**
	 * Only used in upgrade procedure to replace the old suiteDetail.utf
	 */
	private boolean setInfoToSuiteDetailFile() {

		try {

			// getByteArrayFromZip's catch or finally ran cleanup before this null came back, so
			// this method returns false without repeating it.
			MIDletSuite suite = genMIDletSuiteObject();
			if (suite == null) {
				return false;
			}

			MIDletSuiteDetail detail = rootControl.getMIDletSuiteDetail();

			// A false return removes the new files, restores the backup, shows an alert and
			// stops the install.
			if (!detail.setMIDletSuite(suite)) {
				Logger.setErrorLog(TAG,
						"Can't set midlet suite to suiteDetail.utf");
				if (rootControl.isPrevious()) {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				} else {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				rootControl
						.showAlertAndReset(
								R.string.title_error_install,
								R.string.message_error_install_set_info_to_suite_detail_file,
								R.string.btn_error_install);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (rootControl.isPrevious()) {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			} else {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			rootControl
					.showAlertAndReset(
							R.string.title_error_install,
							R.string.message_error_install_set_info_to_suite_detail_file,
							R.string.btn_error_install);
			return false;
		}

		return true;
	}

	/***
	 * Add the MIDlet information to the suiteDetail.utf file
	 */
	private boolean addInfoToSuiteDetailFile() {
		try {

			// Same null rule as in setInfoToSuiteDetailFile; a FileNotFoundException from opening
			// the JAR reaches the catch below.
			MIDletSuite suite = genMIDletSuiteObject();
			if (suite == null) {
				return false;
			}
			MIDletSuiteDetail detail = rootControl.getMIDletSuiteDetail();
			if (!detail.addMIDletSuite(suite)) {
				Logger.setErrorLog(TAG,
						"can't add midlet suite to suiteDetail.utf");
				if (rootControl.isPrevious()) {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				} else {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				rootControl
						.showAlertAndReset(
								R.string.title_error_install,
								R.string.message_error_install_add_info_to_suite_detail_file,
								R.string.btn_error_install);
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (rootControl.isPrevious()) {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			} else {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			rootControl
					.showAlertAndReset(
							R.string.title_error_install,
							R.string.message_error_install_add_info_to_suite_detail_file,
							R.string.btn_error_install);
			return false;
		}

		return true;
	}

	/**
	 * Generate MIDletSuite object from the MIDlet parameters witch are already
	 * set.
	 */
	private MIDletSuite genMIDletSuiteObject() throws FileNotFoundException {
		// Must run after the JAR rename, because the icon is read from <storage>.jar in the
		// install path.
		MIDletSuite suite = new MIDletSuite();
		// Suite name and storage name
		suite.setName(rootControl.getMIDletSuiteName());
		suite.setRoot(rootControl.getMIDletStorageName());

		// JAD URL, JAR URL, Download Path, etc.
		suite.setJadURL(rootControl.getJadUrl());
		suite.setJarURL(rootControl.getJarUrl());
		suite.setWebSite(rootControl.getHost());

		Logger.setDebugLog(TAG, "Write Jad URL:" + rootControl.getJadUrl()
				+ ", Write Jar URL:" + rootControl.getJarUrl());

		// Icon's short cut path
		String iconFileName = rootControl.getMIDletIcon();

		// If have no jad file, or jad file not specify icon path, load icon
		// path from every midlet.
		if (iconFileName == null || iconFileName.length() == 0) {
			MIDletSuite.MIDletInfo[] midletInfo = rootControl.getMIDlets();
			// The loop does not break, so the last MIDlet with a non-empty icon wins.
			for (int counter = 0; counter < midletInfo.length; counter++) {
				String strIcon = midletInfo[counter].getStrIcon();
				if (strIcon != null && strIcon.length() > 0) {
					iconFileName = strIcon;
				}
			}
		}

		Logger.setDebugLog(TAG, "Load Icon:" + iconFileName);

		if (iconFileName != null && iconFileName.length() != 0) {
			// Zip entry names carry no leading slash, so "/icons/a.png" is looked up as
			// "icons/a.png".
			if (iconFileName.indexOf('/') == 0) {
				iconFileName = iconFileName.substring(1);
			}
			File jarFile = new File(Config.MIDLET_Install_PATH, rootControl
					.getMIDletStorageName()
					+ ".jar");
			byte[] iconBytes = getByteArrayFromZip(jarFile, iconFileName);
			// Null only comes from a read or close failure that has already cleaned up; a missing
			// entry yields an empty array instead.
			if (iconBytes == null) {
				return null;
			}
			suite.setIcon(iconBytes);
		} else {
			suite.setIcon(null);
		}
		// Unknown value 22.
		suite.setUnknownValue(22L);
		suite.setDataSize((int) rootControl.getMidletSuiteSize());
		suite.setVersion(rootControl.getMIDletVersion());
		suite.setVendor(rootControl.getMIDletVendor());
		suite.setDescription(rootControl.getMIDletDescription());
		suite.setMIDlets(rootControl.getMIDlets());
		// Trusted suites get 1 and all others 2.
		suite
				.setAuthorized(rootControl.isMIDletSuiteTrusted() ? 1
						: 2);
		suite.setAuthorizedBy(rootControl.getTrustedCAName());

		Logger.setDebugLog(TAG, "Is Trust:" + rootControl.isMIDletSuiteTrusted());

		return suite;
	}

	/**
	 * Given a zip file and a valid entry name, get the entry and return it as
	 * an array of bytes.
	 */
	private byte[] getByteArrayFromZip(File zipFile, String fileNameInZip)
			throws FileNotFoundException {

		// Skips entries until one matches the name. If none matches, the stream sits at its end
		// and the read loop returns an empty array rather than null.
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile));

		try {
			ZipEntry tmpEntry;
			while ((tmpEntry = zipIn.getNextEntry()) != null) {

				if (tmpEntry.getName().equals(fileNameInZip))
					break;
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] buf = new byte[256];
			int count;

			while ((count = zipIn.read(buf)) != -1) {
				bos.write(buf, 0, count);
			}

			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			if (rootControl.isPrevious()) {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			} else {
				operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			rootControl.showAlertAndReset(R.string.title_error_install,
					R.string.message_error_install_get__byte_array_from_zip,
					R.string.btn_error_install);
			return null;
		} finally {
			// A return in this finally overrides any value returned above, so a close failure
			// always yields null after cleanup and triggerNext(0).
			try {
				zipIn.close();
			} catch (IOException e) {
				e.printStackTrace();
				if (rootControl.isPrevious()) {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				} else {
					operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				rootControl.triggerNext(0);
				return null;
			}
		}
	}

	/**
	 * Accepts null, so callers can pass a stream that was never opened; close errors are only
	 * logged.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the whole list file, or null on an IOException, a missing file or a short read. An
	 * empty file gives an empty array, because reading into a zero-length buffer returns 0.
	 */
	private byte[] readSuiteListFile() {
		File listFile = new File(Config.MIDLET_Install_PATH
				+ "suitesList.utf");
		FileInputStream in = null;
		try {
			byte[] buf = new byte[(int) listFile.length()];
			in = new FileInputStream(listFile);
			if (in.read(buf) != buf.length) {
				return null;
			}
			return buf;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Truncates the list file and writes the full content given, passing errors on to the caller,
	 * which decides whether to restore.
	 */
	private void writeSuiteListFile(byte[] content) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(Config.MIDLET_Install_PATH
				+ "suitesList.utf"));
		try {
			out.write(content);
			out.flush();
			out.close();
		} finally {
			closeQuietly(out);
		}
	}

}
