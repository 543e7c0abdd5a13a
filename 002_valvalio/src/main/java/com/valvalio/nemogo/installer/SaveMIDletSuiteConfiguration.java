/*
 * Completes installation of a MIDlet suite by turning the downloaded temporary files and the
 * controller state into the suite's stored files under Config.MIDLET_Install_PATH. process drives
 * one linear sequence: it resolves the storage name, builds or reloads the security settings, and
 * registers push connections. It then backs up an earlier install, moves the JAR and JAD into
 * place, writes the side files and the .bin settings, and records the suite in suitesList.utf and
 * suiteDetail.utf. Every failure after the backup step calls operateMidletSuiteConfigFile to
 * delete the new files and, when rootControl.isPrevious() holds, to rename the backups back before
 * alerting through rootControl. The two boolean fields carry failures out of helpers that cannot
 * return them directly.
 */
package com.valvalio.nemogo.installer;

import android.content.DialogInterface;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.nemogo.installer.securitypolicy.Domain;
import com.valvalio.nemogo.installer.securitypolicy.FunctionGroup;
import com.valvalio.nemogo.installer.securitypolicy.Level;
import com.valvalio.nemogo.installer.securitypolicy.MIDletSuiteSettings;
import com.valvalio.nemogo.installer.securitypolicy.SecurityPolicy;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;
import com.valvalio.nemogo.view.MessageDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Runs as one step of the install sequence driven by rootControl, and also acts as the click
 * listener for its error dialog.
 */
public class SaveMIDletSuiteConfiguration extends AbstractInstallProcess implements DialogInterface.OnClickListener {

	private static final String TAG = "SaveMIDletSuiteConfiguration";

	/**
	 * Set true by the Backup branch of operateMidletSuiteConfigFile when a rename fails. process
	 * clears it before that call and reads it afterwards, because the helper returns nothing.
	 */
	private boolean backupFailed;

	/**
	 * Cleared at the start of getByteArrayFromZip and set when reading or closing the JAR fails.
	 * It lets genMIDletSuiteObject tell a failed read from an icon entry that is simply absent,
	 * since both give null.
	 */
	private boolean zipReadFailed;

	@Override
	protected void process() {
		Logger.setDebugLog(TAG, "Process is starting ...");

		//Prepare midlet storage name  
		MIDletSuiteDetail mSuiteDetail = this.rootControl.getMIDletSuiteDetail();
		try {
			// The storage name built from vendor and suite name is the base of every file written
			// below, e.g. <name>.jar or <name>.bin. A failure here stops the install before
			// anything on disk is touched.
			this.rootControl.setMIDletStorageName(mSuiteDetail.makeStorageName(this.rootControl.getMIDletVendor(), 
																			this.rootControl.getMIDletSuiteName()));
		} catch (DetailParseException e) {
			e.printStackTrace();
			rootControl.showAlertAndReset(R.string.title_error_install, 
										 R.string.message_error_install_make_storage_error, R.string.btn_error_install);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			rootControl.showAlertAndReset(R.string.title_error_install, 
					 R.string.message_error_install_make_storage_error, R.string.btn_error_install);
			return;
		}
		
		// Set before the InstallFileWriter calls below, which write the .duu, .ruu, .deu, .cau and
		// .dm files.
		InstallFileWriter.setEncoding("UTF-8");

		MIDletSuiteSettings settings = new MIDletSuiteSettings();
		SecurityPolicy policy;
		try {
			// Only a fresh install looks up domain levels in the policy, but the policy is loaded
			// in all cases, so an unreadable policy file also blocks a reinstall.
			policy = new SecurityPolicy(Config.SECURITY_POLICY);
		} catch (Exception e) {
			e.printStackTrace();
			rootControl.showAlertAndReset(R.string.title_error_install, 
					 					R.string.message_error_install_cannot_access_security_flie, R.string.btn_error_install);
			return;
		}
		
		// An untrusted new version may not replace a previous version that was trusted. An
		// untrusted update of an untrusted suite, or an untrusted fresh install, passes this
		// check.
		if(!this.rootControl.isMIDletSuiteTrusted()){
			Logger.setDebugLog(TAG, "Previous isTrusted:" + this.rootControl.isPreviousMIDletSuiteTrusted());
			if( (this.rootControl.getPreviousVersion() != null) && 
					  this.rootControl.isPreviousMIDletSuiteTrusted() ){
				Logger.setErrorLog(TAG, "Cannot update a trusted suite with an untrusted version.");
				rootControl.showAlertAndReset(R.string.title_error_install, 
													  R.string.message_error_install_update_midlet_error, R.string.btn_error_install);
				return;
			}
		}
		
		// For a reinstall the existing .bin is read now, before the Backup step renames it to its
		// tmp name; after that this path would no longer exist. The earlier settings are thus
		// carried over instead of being rebuilt from the policy.
		if(this.rootControl.isPrevious()){
			try {
				BufferedInputStream in = new BufferedInputStream(
						  new FileInputStream(new File(Config.MIDLET_Install_PATH + 
						  		 rootControl.getMIDletStorageName() + ".bin")), 8192);
				try {
					settings.load(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				rootControl.showAlertAndReset(R.string.title_error_install, 
						 R.string.message_error_install_cannot_find_midlet_bin, R.string.btn_error_install);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				rootControl.showAlertAndReset(R.string.title_error_install, 
						 R.string.message_error_install_cannot_access_midlet_bin, R.string.btn_error_install);
				return;
			}
		}else{
			FunctionGroup[] function_groups = policy.getFunctionGroups();
			
			Logger.setDebugLog(TAG,"suite domain " + this.rootControl.getTrustedDomain());
			// getDomain may return null for an unknown domain name; every function group then gets
			// a null level.
			Domain domain = policy.getDomain(this.rootControl.getTrustedDomain());
			for (FunctionGroup function_group : function_groups) {
				settings.setFunctionGroupLevel(function_group, (domain != null) ? domain.getFunctionGroupLevel(function_group)
																				: null);
			}
		
			// Permissions requested in the JAD are granted only outside the "untrusted" domain.
			if (!"untrusted".equals(this.rootControl.getTrustedDomain())) {
				String tmp = this.rootControl.getJadProperty().getStringPermissions();
				if (tmp != null) {
					// The split trims spaces around commas, so "a.b , c.d" gives "a.b" and "c.d".
					// An empty attribute gives one empty permission name, because split never
					// returns null or an empty array for an empty input.
					String[] permissions = tmp.split("\\s*,\\s*");
					if (permissions != null && permissions.length != 0) {
						for (String permission : permissions) {
							// Every listed permission gets the same Level(1, 1); the JAD does not
							// choose the level.
							Level permissionLevel = new Level(1, 1);
							settings.setPermissionLevel(permission, permissionLevel);
						}
					}
				}
			}
		}
		
		// Push connections are handled only for JAD installs, because the push entries come from
		// the JAD.
		if(this.rootControl.getType() == Control.InstallType.JAD){
			PushRegistry mPushRegistry = this.rootControl.getPushRegistry();
			Logger.setDebugLog(TAG, "start register push connections......");
			List<PushRegistry.RegistryMIDletEntry> vaildEntry = mPushRegistry.vaildMIDletPushRegistry(
								  this.rootControl.getMIDletPushs(), 
								  this.rootControl.getInstallFrom());
			// A null result means a connection is already registered or is not supported. Nothing
			// has been written yet at this point, so there is nothing to roll back.
			if(vaildEntry == null){
				Logger.setErrorLog(TAG, "The Connection is already registry or not supported in this device");
				this.rootControl.showAlertAndReset( 
						R.string.title_error_install, 
						R.string.MESSAGE_911_INFO_PUSH_REG_FAILURE, 
						R.string.btn_error_install);
				return;
			}
			// An update edits the stored push configuration for this storage name, while any other
			// install stores a new one. Only the new-install branch refreshes the connection list.
			if(this.rootControl.getInstallFrom() == Control.InstallFrom.Update){
				if(!mPushRegistry.editPushRegistryConnConfig(
								vaildEntry, 
								this.rootControl.getMIDletStorageName(), 
								this.rootControl.getMIDletSuiteName()
								)){
					this.rootControl.showAlertAndReset(  
							R.string.title_error_install, 
							R.string.message_error_install_edit_push_registry, 
							R.string.btn_error_install);
					return;
				}
			}else{
				if(!mPushRegistry.storePushRegistryConnConfig(
								vaildEntry, 
								this.rootControl.getMIDletStorageName(), 
								this.rootControl.getMIDletSuiteName()
								)){
					this.rootControl.showAlertAndReset(  
							R.string.title_error_install, 
							R.string.message_error_install_store_push_registry, 
							R.string.btn_error_install);
					return;
				}
				mPushRegistry.refreashConnectionList();
			}
		}
		// The backup renames the old files with the storage name to <name>tmp.<ext>. On a failed
		// rename the helper has already alerted, and Recover renames back those files that were
		// already moved.
		if(this.rootControl.isPrevious()){
			this.backupFailed = false;
			this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Backup);
			if(this.backupFailed){
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				return;
			}
		}
		
		Logger.setDebugLog(TAG, "Generate JAR_FILENAME !!");
		String jarFilepath = Config.MIDLET_Install_PATH + 
						   this.rootControl.getMIDletStorageName() + ".jar" ;
		File tempFile = new File(rootControl.getJarTmpFilePath());
		File renamedFile = new File(jarFilepath);
		// Moving the temporary JAR to <name>.jar is the first new file. Every later step,
		// including the icon lookup in genMIDletSuiteObject, reads from this path.
		if(tempFile.renameTo(renamedFile)){
			
			Logger.setDebugLog(TAG, "Generate MANIFEST_FILENAME !!");
			String mfFilepath = Config.MIDLET_Install_PATH + 
							  "/" + this.rootControl.getMIDletStorageName() + ".mf" ;
			// Copies META-INF/MANIFEST.MF from the moved JAR into <name>.mf in 256-byte chunks. If
			// the JAR has no such entry, the loop ends after the last entry and the .mf stays
			// empty, since FileOutputStream has already truncated it.
			try {

				File file = new File(mfFilepath);
				if (!file.exists()) {
					file.createNewFile();
				}
			
				FileOutputStream out = new FileOutputStream(file);

				try {
				ZipInputStream zipIn = new ZipInputStream(
						 new FileInputStream(jarFilepath));
				try {
				ZipEntry tmpEntry = null;
				byte[] buff;
			
				while( (tmpEntry = zipIn.getNextEntry() ) != null ){
					if(tmpEntry.getName().equals("META-INF/MANIFEST.MF")){
						buff = new byte[256];
						int len= 0;
						while ( ( len = zipIn.read(buff) ) != -1) {
							out.write(buff, 0, len);	
							out.flush();
							buff = new byte[256] ;
						}
						break;
					}
				}//while
				} finally {
					zipIn.close();
				}
				} finally {
					out.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
				//trigger reset event
				if(this.rootControl.isPrevious()){
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				}else{
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				this.rootControl.showAlertAndReset( 
						R.string.title_error_install, 
						R.string.message_error_install_rename_jar, R.string.btn_error_install);
				return;
			}
			
			// The .duu holds the JAD URL and exists only for JAD installs.
			if(this.rootControl.getType() == Control.InstallType.JAD){
				Logger.setDebugLog(TAG, "Generate JAD_URL_FILENAME !!");
				String duuFilepath = Config.MIDLET_Install_PATH + 
				  				   "/" + this.rootControl.getMIDletStorageName() + ".duu" ;
				try {
				
					InstallFileWriter.writeWithLength(this.rootControl.getJadUrl(), duuFilepath);
				} catch (IOException e) {
					e.printStackTrace();
					//trigger reset event
					if(this.rootControl.isPrevious()){
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
					}else{
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					}
					this.rootControl.showAlertAndReset( 
								R.string.title_error_install, 
									R.string.message_error_install_write_duu, R.string.btn_error_install);
					return;
				}
			}
			
			if(this.rootControl.getType() == Control.InstallType.JAD){
				Logger.setDebugLog(TAG, "Generate JAD_FILENAME !!");
				String jadFilepath = Config.MIDLET_Install_PATH + 
								   this.rootControl.getMIDletStorageName() + ".jad" ;
				File jadtempFile = new File(rootControl.getJadTmpFilePath());
				File jadrenamedFile = new File(jadFilepath);
			
				// A failed move of the temporary JAD rolls back the already placed JAR and .mf in
				// the same way as the write failures.
				if(!jadtempFile.renameTo(jadrenamedFile)){
					Logger.setErrorLog(TAG, "rename jad error." );
				
					//trigger reset event
					if(this.rootControl.isPrevious()){
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
					}else{
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					}
					this.rootControl.showAlertAndReset( 
							R.string.title_error_install, 
							R.string.message_error_install_rename_jad, R.string.btn_error_install);
					return;
				}
			}
			
			// The .ruu stores the JAR URL and the .deu stores the fixed name UTF-8, matching the
			// encoding set on InstallFileWriter above. Both are written for JAR and JAD installs
			// alike.
			Logger.setDebugLog(TAG, "Generate JAR_URL_FILENAME !!");
			String ruuFilepath = Config.MIDLET_Install_PATH + 
				   				 "/" + this.rootControl.getMIDletStorageName() + ".ruu" ;
			try {
				
				InstallFileWriter.writeWithLength(this.rootControl.getJarUrl(), ruuFilepath);
			} catch (IOException e) {
				e.printStackTrace();
				//trigger reset event
				if(this.rootControl.isPrevious()){
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				}else{
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				this.rootControl.showAlertAndReset( 
						R.string.title_error_install, 
						R.string.message_error_install_write_ruu, R.string.btn_error_install);
				return;
			}
			
			Logger.setDebugLog(TAG, "Generate JAD_ENCODING_FILENAME !!");
			String deuFilepath = Config.MIDLET_Install_PATH + 
				   				 "/" + this.rootControl.getMIDletStorageName() + ".deu" ;
			try {
			
				InstallFileWriter.writeWithLength("UTF-8", deuFilepath);
			} catch (IOException e) {
				e.printStackTrace();
				//trigger reset event
				if(this.rootControl.isPrevious()){
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				}else{
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				
				this.rootControl.showAlertAndReset( 
						R.string.title_error_install, 
						R.string.message_error_install_write_deu, R.string.btn_error_install);
				return;
			}
			
			// The .cau is written only when a CA name is known. The same name goes into the suite
			// record through setAuthorizedBy in genMIDletSuiteObject.
			if(this.rootControl.getTrustedCAName() != null){
				Logger.setDebugLog(TAG, "Generate CA_FILENAME !!");
				String cauFilepath = Config.MIDLET_Install_PATH + 
	   				 				 "/" + this.rootControl.getMIDletStorageName() + ".cau" ;
				try {
					
					InstallFileWriter.writeWithLength(this.rootControl.getTrustedCAName(), cauFilepath);
				} catch (IOException e) {
					e.printStackTrace();
					//trigger reset event
					if(this.rootControl.isPrevious()){
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
					}else{
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					}
					
					this.rootControl.showAlertAndReset( 
							R.string.title_error_install, 
							R.string.message_error_install_write_cau, R.string.btn_error_install);
					return;
				}
			}
			
			// Because "untrusted" is itself non-null, the .dm file is written whenever
			// getTrustedDomain returns any value, and skipped only when it is null.
			if( ("untrusted".equals(this.rootControl.getTrustedDomain())) || (this.rootControl.getTrustedDomain() != null) ){
				Logger.setDebugLog(TAG, "Generate DOMAIN_FILENAME !!");
				String dmFilepath = Config.MIDLET_Install_PATH + 
	   				 			 	"/" + this.rootControl.getMIDletStorageName() + ".dm" ;
				try {
					
					// Unlike the other side files, the domain goes through InstallFileWriter.write
					// rather than writeWithLength.
					InstallFileWriter.write(this.rootControl.getTrustedDomain(), dmFilepath);
				} catch (IOException e) {
					e.printStackTrace();
					//trigger reset event
					if(this.rootControl.isPrevious()){
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
					}else{
						this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					}
					
					this.rootControl.showAlertAndReset( 
							R.string.title_error_install, 
							R.string.message_error_install_write_dm, R.string.btn_error_install);
					return;
				}
			}
						
			Logger.setDebugLog(TAG, "Generate SETTINGS_FILENAME !!");
			String binFilepath = Config.MIDLET_Install_PATH + 
			  				   "/" + this.rootControl.getMIDletStorageName() + ".bin" ;
			// The trust flag is set just before storing, so a .bin reloaded from a reinstall takes
			// the current install's trust value, not the earlier one.
			settings.setTrusted(this.rootControl.isMIDletSuiteTrusted());
			try {
			
				File binFile = new File(binFilepath);
				if (!binFile.exists()) {
					binFile.createNewFile();
				}
			
				BufferedOutputStream out = new BufferedOutputStream(
						 new FileOutputStream(binFile), 8192);
				try {
					settings.store(out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				//trigger reset event
				if(this.rootControl.isPrevious()){
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				}else{
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				this.rootControl.showAlertAndReset( 
						R.string.title_error_install, 
						R.string.message_error_install_write_bin, R.string.btn_error_install);
				return;
			}
			boolean isFinished = false;
			// A null previous version adds new records. Otherwise the old list record is removed
			// and re-added, and the detail record is replaced. The && chains short-circuit, so the
			// first failing helper ends the sequence.
			if(this.rootControl.getPreviousVersion() == null){
				isFinished = (this.addInfoToSuiteDetailFile() &&
							  this.addInfoToSuiteListFile(this.rootControl.getMIDletStorageName(),
											   		  	  Config.MIDLET_Install_PATH));
			}else{
				/* If an update is being done, both the suiteDetail.utf and suitesList.utf
				 * files need to be modified because it is possible that the information 
				 * stored in these two files might have changed since the previous version 
				 * of the application.
				 */
				isFinished = (this.removeInfoFromSuiteListFile(this.rootControl.getMIDletStorageName()) &&
					   		this.addInfoToSuiteListFile(this.rootControl.getMIDletStorageName(),
					    		Config.MIDLET_Install_PATH) &&
					    		this.setInfoToSuiteDetailFile());
			}//if mPreviousVersion
			
			// When isFinished is false, the failing helper has already rolled back and alerted, so
			// process just ends. On success the tmp backups are deleted, since the new files are
			// now in place, before control moves on.
			if(isFinished){
				if(this.rootControl.isPrevious()){
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.DeleteBackupFile);
				}
				
				rootControl.triggerNext(14);
				return;
			}
		}else{//rename jar error
			// A failed JAR move rolls back like the later failures; for a reinstall, Recover puts
			// the renamed backups back under their plain names.
			Logger.setErrorLog(TAG, "rename jar error." );
			//return to previous action
			if(this.rootControl.isPrevious()){
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			}else{
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			
			this.rootControl.showAlertAndReset( 
					R.string.title_error_install, 
						R.string.message_error_install_rename_jar, R.string.btn_error_install);
			return;
		}//if tempFile
	}//process

	/**
	 * Hides the error dialog and calls triggerNext(0), the same call getByteArrayFromZip makes
	 * when closing the JAR fails.
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		rootControl.getTotalDialog().hide(MessageDialog.Type.ERROR);
		rootControl.triggerNext(0);
	}
	
	/**
	 * All four modes pick files by the part of the name before the first dot. With storage name
	 * S1, S1.jar matches the plain name, while S1tmp.jar matches only the tmp name. A name with no
	 * dot, or one starting with a dot, never matches, because indexOf must be greater than zero.
	 */
	private void operateMidletSuiteConfigFile(Control.HandleConfigFileType type){
        File storageDir = new File(Config.MIDLET_Install_PATH);
        File[] storageFiles = storageDir.listFiles();
        
        // Delete removes S1.jar, S1.bin and so on, but leaves S1tmp.jar, because its prefix S1tmp
        // differs from S1. That is why rollback runs Delete first and Recover second.
        if(type == Control.HandleConfigFileType.Delete){
            for(File f : storageFiles){
            	if( (f.getName().indexOf(".") > 0) && 
            			f.getName().subSequence(0, f.getName().indexOf("."))
            				.equals(this.rootControl.getMIDletStorageName()) ){
            		f.delete();
            	}
            }
        }
            
        // Renames S1.jar to S1tmp.jar, keeping everything from the first dot onward as the
        // extension. It stops at the first failed rename after alerting, leaving earlier files in
        // tmp form for process to restore.
        if(type == Control.HandleConfigFileType.Backup){
            for(File f : storageFiles){
            	if( (f.getName().indexOf(".") > 0) && 
            			f.getName().subSequence(0, f.getName().indexOf("."))
            				.equals(this.rootControl.getMIDletStorageName()) ){
					if(!f.renameTo(new File(Config.MIDLET_Install_PATH + 
							 this.rootControl.getMIDletStorageName() + "tmp" + 
							 f.getName().subSequence(f.getName().indexOf("."),
							 f.getName().length())))){
						this.rootControl.showAlertAndReset( 
								R.string.title_error_install, 
								R.string.message_error_install_build_tmp_config_file,
								R.string.btn_error_install);
						this.backupFailed = true;
						return;
					}
            	}
            }	
        }
        
        // Reverses Backup, so S1tmp.bin becomes S1.bin again. Callers run Delete first, so the new
        // files are gone before the backups take back their names. A failed rename alerts and
        // stops, leaving later backups in tmp form.
        if(type == Control.HandleConfigFileType.Recover){
            for(File f : storageFiles){
            	if( (f.getName().indexOf(".") > 0) && 
            			f.getName().subSequence(0, f.getName().indexOf(".")).
            				equals(this.rootControl.getMIDletStorageName() + "tmp") ){
					if(!f.renameTo(new File(Config.MIDLET_Install_PATH + 
							 this.rootControl.getMIDletStorageName() + f.getName().subSequence(
									 f.getName().indexOf("."), 
									 f.getName().length())))){
						this.rootControl.showAlertAndReset( 
								R.string.title_error_install, 
								R.string.message_error_install_recover_config_file,
								R.string.btn_error_install);
						return;
					}
            	}
            }	
        }
        
        // Removes the tmp copies once a reinstall has succeeded.
        if(type == Control.HandleConfigFileType.DeleteBackupFile){
            for(File f : storageFiles){
            	if( (f.getName().indexOf(".") > 0) && 
            			f.getName().subSequence(0, f.getName().indexOf(".")).
            				equals(this.rootControl.getMIDletStorageName() + "tmp") ){
            		f.delete();
            	}
            }
        }
	}
	
	/**
	 * suitesList.utf is a run of records, each a two-byte big-endian length followed by that many
	 * bytes (name, a zero byte, then root path), closed by the end bytes that
	 * addInfoToSuiteListFile writes.
	 */
	private boolean removeInfoFromSuiteListFile(String midletStorageName){
		try {
			File listFile = new File(Config.MIDLET_Install_PATH + 
					"suitesList.utf");

			// The whole list is read into memory, with the file length narrowed to int. A short
			// read is turned into an IOException and handled as a failure below.
			byte[] inBuf = new byte[(int) listFile.length()];
			FileInputStream in = new FileInputStream(listFile);
            if(in.read(inBuf) != listFile.length()){
            	in.close();
            	throw new IOException("The number of bytes read is not match with the expected file size.");
            }
            in.close();
            
            /***************After the end of this 'for' loop currentIndex indicates the
             				index of the field separator as defined in the fileformat****************/
            int tmpLen = 0;
                    
            // The walk starts at offset 0 and jumps 2 + tmpLen bytes per record. It stops when the
            // next two bytes are the first two end bytes, E4 D8.
            for(int currentIndex = 0; 
            	   !( (inBuf[currentIndex] & 0xFF) == 0xE4 && 
                          (inBuf[currentIndex + 1] & 0xFF) == 0xD8 ); 
                      currentIndex += 2 + tmpLen){
                          // The two bytes form the record length, high byte first, e.g. 0x00 0x0A
                          // gives 10.
                          tmpLen =   (inBuf[currentIndex] & 0xFF) << 8 | 
			                         (inBuf[currentIndex + 1] & 0xFF);
                    	byte[] tmpBuf = new byte[tmpLen];
			            System.arraycopy(inBuf, currentIndex + 2, tmpBuf, 0, tmpBuf.length);
			            
			            // The name is the bytes before the first zero byte. If a body has no zero
			            // byte, zeroIndex stays 0 and the name is empty, so it never matches a
			            // non-empty storage name.
			            int zeroIndex = 0;
			            for(int i = 0; i < tmpBuf.length; i++){
			            	if(tmpBuf[i] == 0){
			            		zeroIndex = i;
			            		break;
			            	}
			            }
			    
				        byte[] nameBuf = new byte[zeroIndex];
				        System.arraycopy(tmpBuf, 0, nameBuf, 0, nameBuf.length);
				        
				        // new String(nameBuf) decodes with the platform default charset, the same
				        // one getBytes uses in addInfoToSuiteListFile.
				        if(new String(nameBuf).equals(midletStorageName)){
				        	// The matching record is cut out. For a 44-byte list with a 10-byte
				        	// body at offset 16, bytes 0 to 15 are kept and bytes 28 to 43 move to
				        	// 16 to 31, giving 32 bytes.
				        	byte[] outBuf = new byte[inBuf.length - 2 - tmpLen];
				        	System.arraycopy(inBuf, 0, outBuf, 0, currentIndex);
				        	System.arraycopy(inBuf, currentIndex + 2 + tmpLen, outBuf, currentIndex, 
				        							inBuf.length - tmpLen - 2 - currentIndex);
				        	FileOutputStream out = new FileOutputStream(listFile);
				        	try {
					        	out.write(outBuf);
						        out.flush();
				        	} finally {
						        out.close();
				        	}
                            // Only the first match is removed. If the end bytes are reached with
                            // no match, the loop exits and true is still returned. A list without
                            // the end bytes makes the indexing run past the buffer, and the
                            // resulting exception is handled below as a failure.
                            return true;
				        }//if new String
			}//for
		}catch (Exception e) {
			e.printStackTrace();
			if(this.rootControl.isPrevious()){
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			}else{
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			this.rootControl.showAlertAndReset( 
					R.string.title_error_install, 
					R.string.message_error_install_remove_suite_list_file, 
					R.string.btn_error_install);
			return false;
		}//try
		return true;
	}//removeInfoFromSuiteListFile
	
	/**
	 * Appends one record (name, zero byte, root path) in front of the list's four end bytes,
	 * creating the list if it is missing.
	 */
	private boolean addInfoToSuiteListFile(String midletStorageName, 
										   String midletRootPath){

		try {
			File listFile = new File(Config.MIDLET_Install_PATH + "suitesList.utf");
			if (!listFile.exists()) {
				listFile.createNewFile();
			}
			// Since the file was just created if missing, a first install reads an empty buffer
			// here and takes the else branch below.
			byte[] inBuf = new byte[(int) listFile.length()];
			FileInputStream in = new FileInputStream(listFile);
            if(in.read(inBuf) != listFile.length()){
            	in.close();
            	throw new IOException("The number of bytes read is not match with the expected file size.");
            }
            in.close();
        
			int delimLen = 4;
			// These four bytes close the list; removeInfoFromSuiteListFile stops on the first two
			// of them.
			byte[] listEndBuf = { (byte) 0xE4, (byte) 0xD8, (byte) 0xAB, (byte) 0x9E };
            byte[] nameBuf = midletStorageName.getBytes();
            byte[] pathBuf = midletRootPath.getBytes();
            
            // lengthBuf counts name, separator and path, e.g. name S1 and path /x/ give 2 + 1 + 3
            // = 6, stored below as high byte 0 and low byte 6. Only values up to 65535 fit the two
            // bytes.
            int lengthBuf = nameBuf.length + 1 + pathBuf.length;
            
            byte[] outBuf = inBuf.length > 0?
            			new byte[inBuf.length + 2 + nameBuf.length + 1 + pathBuf.length ] :
            			new byte[nameBuf.length + 6 + 1 + pathBuf.length];
			
	        //right shift 8 bits and get the high byte
	        int tmpInt = (lengthBuf >> 8) & 0xFF;
	        byte lengthHigh = (byte) tmpInt;
	        
	        //get the lower eight bits
	        tmpInt = lengthBuf & 0xFF;
	        byte lengthLow = (byte) tmpInt;
	        
            // The new record overwrites the old end bytes, starting at inBuf.length - 4, and fresh
            // end bytes follow it. For a 20-byte list and lengthBuf 6, outBuf has 20 + 2 + 6 = 28
            // bytes: the record sits at 16 to 23 and the end bytes at 24 to 27.
            if(inBuf.length > 0){
            	System.arraycopy(inBuf, 0, outBuf, 0, inBuf.length);
            	outBuf[inBuf.length - delimLen] = lengthHigh;
            	outBuf[inBuf.length - delimLen + 1] = lengthLow;
            	System.arraycopy(nameBuf, 0, outBuf, inBuf.length - delimLen + 2, nameBuf.length);
            	outBuf[inBuf.length - delimLen + 2 + nameBuf.length] = 0;
            	System.arraycopy(pathBuf, 0, outBuf, inBuf.length - delimLen + 3 + nameBuf.length,
            						  pathBuf.length);
            	System.arraycopy(listEndBuf, 0, outBuf, inBuf.length - delimLen + 2 + lengthBuf,
						  listEndBuf.length);
			}else{
	        	// An empty list becomes just the record plus the end bytes: 2 + lengthBuf + 4
	        	// bytes.
	        	outBuf[0] = lengthHigh;
				outBuf[1] = lengthLow;
				System.arraycopy(nameBuf, 0, outBuf, 2, nameBuf.length);
				outBuf[2 + nameBuf.length] = 0;
				System.arraycopy(pathBuf, 0, outBuf, 3 + nameBuf.length, pathBuf.length);
				System.arraycopy(listEndBuf, 0, outBuf, 2 + lengthBuf, listEndBuf.length);
		    }
				
			FileOutputStream out = new FileOutputStream(listFile);
            try {
                out.write(outBuf);
                out.flush();
            } finally {
                out.close();
            }
            in.close();
			
		}catch (Exception e) {
			e.printStackTrace();
			//trigger reset event
			if(this.rootControl.isPrevious()){
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			}else{
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			
			this.rootControl.showAlertAndReset( 
					R.string.title_error_install, 
					R.string.message_error_install_add_suite_list_file, 
					R.string.btn_error_install);
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces this suite's entry in suiteDetail.utf on an update. If setMIDletSuite returns
	 * false, the new files are rolled back, the alert is shown and false is returned.
	 */
	private boolean setInfoToSuiteDetailFile(){
		try {
			MIDletSuite suite = genMIDletSuiteObject();
			// A null suite means getByteArrayFromZip has already rolled back and alerted, so no
			// second alert is shown here.
			if(suite == null){
				return false;
			}
			MIDletSuiteDetail mSuiteDetail = rootControl.getMIDletSuiteDetail();
			if(!mSuiteDetail.setMIDletSuite(suite)){
				Logger.setErrorLog(TAG, "Can't set midlet suite to suiteDetail.utf");
				//trigger reset event
				if(this.rootControl.isPrevious()){
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				}else{
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				this.rootControl.showAlertAndReset( 
							  R.string.title_error_install, 
							  R.string.message_error_install_set_info_to_suite_detail_file,
							  R.string.btn_error_install);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			//trigger reset event
			if(this.rootControl.isPrevious()){
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			}else{
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			
			this.rootControl.showAlertAndReset( 
							  R.string.title_error_install, 
							  R.string.message_error_install_set_info_to_suite_detail_file,
							  R.string.btn_error_install);
			return false;
		}
		return true;
	}
	
	/**
	 * Adds a new record through MIDletSuiteDetail. On refusal or exception it rolls back, alerts
	 * and returns false, so process skips its success step.
	 */
	private boolean addInfoToSuiteDetailFile(){
		try {
			MIDletSuite suite = genMIDletSuiteObject();
			// Null handling is the same as in setInfoToSuiteDetailFile.
			if(suite == null){
				return false;
			}
			MIDletSuiteDetail mSuiteDetail = rootControl.getMIDletSuiteDetail();
			if(!mSuiteDetail.addMIDletSuite(suite)){
				Logger.setErrorLog(TAG, "can't add midlet suite to suiteDetail.utf");
				//trigger reset event
				if(this.rootControl.isPrevious()){
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				}else{
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				
				this.rootControl.showAlertAndReset( 
									R.string.title_error_install, 
									R.string.message_error_install_add_info_to_suite_detail_file,
									R.string.btn_error_install);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			//trigger reset event
			if(this.rootControl.isPrevious()){
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			}else{
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			
			this.rootControl.showAlertAndReset( 
								R.string.title_error_install, 
								R.string.message_error_install_add_info_to_suite_detail_file,
								R.string.btn_error_install);
			return false;
		}//try
		return true;
	}//addInfoToSuiteDetailFile
	
	/**
	 * Builds the suite record from controller state. It reads the icon from the installed
	 * <name>.jar, so it must run after the JAR has been moved into place.
	 */
	private MIDletSuite genMIDletSuiteObject() throws FileNotFoundException{
		MIDletSuite suite = new MIDletSuite();
		suite.setName( rootControl.getMIDletSuiteName());
		suite.setRoot( rootControl.getMIDletStorageName());
		suite.setJadURL( rootControl.getJadUrl());
		suite.setJarURL( rootControl.getJarUrl());
		suite.setWebSite( rootControl.getHost());
		Logger.setDebugLog(TAG, "Write Jad URL:" + rootControl.getJadUrl() + ", Write Jar URL:" + rootControl.getJarUrl());
		String iconFileName = rootControl.getMIDletIcon();
		
		if(iconFileName == null || iconFileName.length() == 0){
			//Fall back to the icon of a MIDlet when the suite has none
			MIDletSuite.MIDletInfo midletInfo[] = rootControl.getMIDlets();
			// All MIDlets are scanned with no break, so the last MIDlet with a non-empty icon
			// wins.
			for(int counter=0; counter < midletInfo.length; counter++){
				String strIcon = midletInfo[counter].getStrIcon();
				if(strIcon!=null && strIcon.length()>0){
					iconFileName = strIcon;
				}
			}
		}
	
		Logger.setDebugLog(TAG, "Load Icon:" + iconFileName);
		
		if(iconFileName == null || iconFileName.length() == 0){
			suite.setIcon(null);
		} else{
			// ZIP entry names carry no leading slash, so /icons/a.png is looked up as icons/a.png.
			if(iconFileName.indexOf('/') == 0){
				iconFileName = iconFileName.substring(1);
			}
			
			File jarFile = new File(Config.MIDLET_Install_PATH, 
					rootControl.getMIDletStorageName() + ".jar");
			// A missing entry gives null, and the suite is then stored without an icon; only
			// zipReadFailed turns the null into a failure.
			byte[] iconBytes = getByteArrayFromZip(jarFile, iconFileName);
			if(zipReadFailed){
				return null;
			}
			suite.setIcon(iconBytes);
		}
		
		suite.setUnknownValue((long)22);
		// The suite size is narrowed to int.
		suite.setDataSize((int)rootControl.getMidletSuiteSize());
		
		suite.setVersion(rootControl.getMIDletVersion());
		suite.setVendor(rootControl.getMIDletVendor());
		suite.setDescription(rootControl.getMIDletDescription());
		suite.setMIDlets(rootControl.getMIDlets());
		// Authorization is stored as 1 for a trusted suite and 2 otherwise.
		suite.setAuthorized(rootControl.isMIDletSuiteTrusted() ? 1 : 2);
		suite.setAuthorizedBy(rootControl.getTrustedCAName());
		Logger.setDebugLog(TAG, "Is Trust:" + rootControl.isMIDletSuiteTrusted());
		return suite;
	}//genMIDletSuiteObject
	
	/**
	 * Returns the bytes of the named entry, null if it is absent, or null after rolling back and
	 * alerting on a read or close error.
	 */
	private byte[] getByteArrayFromZip(File zipFile, String fileNameInZip) 
			throws FileNotFoundException {
		byte[] arrayBytes = null;
		zipReadFailed = false;

		// A missing JAR throws FileNotFoundException here, before the try, so this method does no
		// rollback for it; the catch in the calling helper does.
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile));
		
		try {
			ZipEntry tmpEntry = null;
			
			//reads the matching entry; null is kept when no entry matches
			while( true ){
				tmpEntry = zipIn.getNextEntry();
				if(tmpEntry == null){
					break;
				}
				if(tmpEntry.getName().equals(fileNameInZip)){
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[256];
					int count;
					while ( (count = zipIn.read(buf)) != -1) {
						bos.write(buf, 0, count);
					}
					arrayBytes = bos.toByteArray();
					break;
				}
			}//while
		} catch (IOException e) {
			// A read error rolls back, alerts and marks zipReadFailed; the finally block still
			// closes the stream afterwards.
			e.printStackTrace();
			//trigger reset event
			if(this.rootControl.isPrevious()){
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
			}else{
				this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
			}
			
			rootControl.showAlertAndReset( R.string.title_error_install, 
							   R.string.message_error_install_get__byte_array_from_zip, R.string.btn_error_install);
			zipReadFailed = true;
			return null;
		}finally{
			// A return inside finally replaces any earlier result, so a failed close discards
			// bytes already read and yields null. This path calls triggerNext(0) instead of
			// showing an alert.
			try {
				zipIn.close();
			} catch (IOException e) {
				e.printStackTrace();
				
				//trigger reset event
				if(this.rootControl.isPrevious()){
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Recover);
				}else{
					this.operateMidletSuiteConfigFile(Control.HandleConfigFileType.Delete);
				}
				
				rootControl.triggerNext(0);
				zipReadFailed = true;
				return null;
			}
		}
		return arrayBytes;
	}
}
