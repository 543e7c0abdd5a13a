package com.valvalio.auer.Monkey_zh.installer;

import android.content.DialogInterface;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.installer.keystore.MIDPKeyStore;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class VerifyMIDletSuiteAttributeProcess extends AbstractInstallProcess implements
        DialogInterface.OnClickListener {

    private static final String TAG = "VerifyMIDletSuiteAttributeProcess";

    @Override
    protected void process() {
        Logger.setDebugLog(TAG, "Process is starting ...");
        
        // Every failure branch below shows an error alert and returns, so no later step runs and
        // the next step is never triggered.
        InstallProperty JADAttribute = rootControl.getJadProperty();
        Manifest manifest = rootControl.getManifest();
        
        if (manifest == null) {
        	rootControl.showAlertAndReset(R.string.title_error_install, 
                    R.string.MESSAGE_907_INFO_INVALID_JAR, R.string.btn_error_install);
        	return;
        }  
        
        else {
            Attributes attrs = manifest.getMainAttributes();
            
            
            /*
             * If the <MIDlet-Permissions> attribute value is not authorized then send the
             * message: "Authorization error".
             */
            String manifestPermissionString = attrs.getValue("MIDlet-Permissions");
            if (manifestPermissionString != null) {
                // The value is trimmed first so surrounding whitespace does not fail the
                // permission check.
                manifestPermissionString = manifestPermissionString.trim();
             
            	if (!InstallProperty.verifyPermission(manifestPermissionString)) {
                    Logger.setDebugLog(TAG, "manifestPermissionString=" + manifestPermissionString);
                    Logger.setErrorLog(TAG, "<MIDlet-Permissions> value is authorization failure");

                    rootControl.showAlertAndReset(
                            R.string.title_error_install,
                            R.string.MESSAGE_910_INFO_J2ME_AUTHORIZATION_ERROR,
                            R.string.btn_error_install);
                    return;
                }
            }

            /*
             * If installType equals InstallType.JAD it will do work below. <Start>
             */

            // Collect the well-formed MIDlet-Push-<n> entries from the JAD. The format of this
            // attribute is: MIDlet-Push-<n>: ConnectionURL, MIDletClassName, AllowedSender.
            if (rootControl.getType() == Control.InstallType.JAD) {
                String[] pushItems = JADAttribute.getMIDletPushRegist();
                if (pushItems.length > 0) {
                    ArrayList<String[]> itemArray = new ArrayList<String[]>(pushItems.length);
                    for (int counter = 0; counter < pushItems.length; counter++) {
                        /*
                         * Split on "," ignoring blank space in front of or behind it
                         */
                        String[] items = pushItems[counter].split("\\s*,\\s*");
                        // Entries that do not split into exactly three parts are dropped without
                        // an error, so a malformed push entry never fails the install; it is just
                        // not registered.
                        if (items == null || items.length != 3) {
                            continue;
                        }
                        itemArray.add(items);
                    }

                    // setMIDletPushs is only called when at least one entry survived, so it never
                    // receives an empty array.
                    if (itemArray.size() > 0) {
                        String[][] setItems = new String[itemArray.size()][];
                        itemArray.toArray(setItems);
                        rootControl.setMIDletPushs(setItems);
                    }
                }

                // Make sure the JAD attributes are the same as those in the manifest
                if (ManifestVerifier.verifyMandatoryAttributes(manifest, JADAttribute) != 0) {
                    Logger.setErrorLog(TAG, "Validate mandatory attribte of jar"
                    									+ ", It's invalid attribute of jar");
                    rootControl.showAlertAndReset(R.string.title_error_install,
                    				R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH, R.string.btn_error_install);
                    return;
                }

                // Make sure the JAD permissions are the same as those in the manifest
                if ((JADAttribute.getStringPermissions() != null)
                        && ManifestVerifier.verifyPermissionAttributes(manifest, JADAttribute) != 0) {
                    Logger.setErrorLog(TAG,"Validate permissions attribte of jar"
                    									+", It's invalid attribute of jar");
                  
                    rootControl.showAlertAndReset(R.string.title_error_install,
                    				R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH, R.string.btn_error_install);
                    return;
                }

                // Make sure optional permissions are the same as those in the manifest
                if ((JADAttribute.getStringPermissionsOpt() != null)
                        && ManifestVerifier.verifyPermissionOptAttributes(manifest, JADAttribute) != 0) {
                    Logger.setErrorLog(TAG,"Validate optional permissions attribte of jar"
                     									+", It's invalid attribute of jar");
				
                    rootControl.showAlertAndReset(R.string.title_error_install,
                    				R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH, R.string.btn_error_install);
                    return;
                }

                if (JADAttribute.getInstallNotify() != null){
                	// The install-notify check also needs the attribute in the manifest, so if
                	// only the JAD has it the values are never compared.
                	if (attrs.getValue("MIDlet-Install-Notify") != null){
	                    if (ManifestVerifier.verifyInstallNotifyAttribute(manifest,JADAttribute) != 0) {
	                        Logger.setErrorLog(TAG,"Validate install notify attribute of jar"
	                        									+", It's invalid attribute of jar");
	
	                        rootControl.showAlertAndReset(R.string.title_error_install,
	                        			R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH, R.string.btn_error_install);
	                        return;
	                    }
                	}
                }
            }
            /* <End> */

            /*
             * A suite installed from a JAR alone is never trusted.
             */
            if (rootControl.getType() == Control.InstallType.JAR) {
                // A JAR-only install has no JAD URL either, so the later signature step also
                // leaves the suite untrusted.
                rootControl.setMIDletSuiteTrusted(false);
            }

            /*
             * Verify the JAR signature against the keystore when a JAD URL and a signature are
             * present. On success the trusted CA and domain are recorded and the suite is
             * marked trusted.
             */

            Logger.setDebugLog(TAG, "Start PKI verifiy ...");
            // Without a JAD URL the suite stays untrusted even if a signature is present; this
            // must stay before the class-name step, which reads the trust flag.
            if( rootControl.getJadUrl() == null ) {
            	Logger.setDebugLog(TAG, "JAD URL null.");
                rootControl.setMIDletSuiteTrusted(false);
            } 
            else {
            	// An unsigned suite from a JAD is neither failed nor marked trusted here, so the
            	// trust flag keeps whatever value was set earlier.
            	if(rootControl.getSignature() != null){
            		
            		try {
            			// The keystore is parsed before validation, so a keystore parse failure is
            			// reported separately from an authentication failure.
            			MIDPKeyStore ksStore =  MIDPKeyStore.parse(Config.KEYSTORE_FILEPATH);
            		
            			try {
            				JarSecurity js = JarSecurity.validate(rootControl.getJarTmpFilePath(),
            							JADAttribute, ksStore);
            			
            				// The trusted CA and domain are recorded before the trust flag is set,
            				// and only when validation did not throw.
            				rootControl.setTrustedCAName(js.getTrustedCA());
            				rootControl.setTrustedDomain(js.getTrustedDomain());
            			
            				rootControl.setMIDletSuiteTrusted(true);
            				Logger.setDebugLog(TAG, "PKI verifiy passed.");
            			} catch (InstallException e) {
            				e.printStackTrace();
            			
            				rootControl.showAlertAndReset(R.string.title_error_install,
            						R.string.MESSAGE_909_INFO_AUTHENTICATION_FAILURE, R.string.btn_error_install);
            				return;
            			}
            		} catch (InstallParseException e) {
            			e.printStackTrace();
            			rootControl.showAlertAndReset(R.string.title_error_install,
            					R.string.message_error_install_parse_keystore_exception, R.string.btn_error_install);
            			return;
            		}
            	}
            	else{
            		Logger.setDebugLog(TAG, "No Signature found.");
            	}
            }

            /*
             * If installType equals InstallType.JAD it will do work below. <Start>
             */
            if (rootControl.getType() == Control.InstallType.JAD) {
            	Logger.setDebugLog(TAG, "InstallType.JAD, verify jad and jar");
                /*
                 * Make sure the Configuration and Profile are the same as those in the manifest If
                 * there is a significant difference between JAD and Manifest, the error
                 * MESSAGE_905_INFO_ATTRIBUTE_MISMATCH is reported.
                 */
                String profile = JADAttribute.getMicroEditionProfile();
                String configuration = JADAttribute.getMicroEditionConfiguration();

                // With no profile in the JAD the manifest alone must carry a valid profile; with
                // one, it must be one of the listed MIDP values and, when the manifest also has a
                // profile, match it.
                if(profile == null) {
                	if(ManifestVerifier.verifyProfile(manifest) != 0) {
                		 Logger.setErrorLog(TAG, "Verify profile of jar"
                					+", It's invalid profile of jar");
                		 
                		  rootControl.showAlertAndReset(R.string.title_error_install,
                          		R.string.message_error_install_Profile_error, R.string.btn_error_install);
                          return;
                	}
                }
                else {
                	// The match is exact and case-sensitive, so surrounding spaces or another MIDP
                	// version fail as a mismatch.
                	if (!profile.equals("MIDP-1.0")
                                && !profile.equals("MIDP-2.0")
                                && !profile.equals("MIDP-2.1")) {
                		 Logger.setErrorLog(TAG, "Verify profile of jad"
               					+", It's invalid profile of jad");
                		
                        rootControl.showAlertAndReset(R.string.title_error_install,
                        		R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH, R.string.btn_error_install);
                        return;
                	}
                	else {
                		String manifestProfile = manifest.getMainAttributes().getValue(
                                                        "MicroEdition-Profile");
                		if (manifestProfile != null) {
                        	if (ManifestVerifier.verifyProfile(manifest, JADAttribute) != 0) {
                        		Logger.setErrorLog(TAG, "Verify profile of jad and jar"
                               					+", the profile is not identical");
                        		
                                rootControl.showAlertAndReset(R.string.title_error_install,
                                			R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH, R.string.btn_error_install);
                                return;
                            }
                        }
           	
                	}
                }

                // Configuration follows the same rules as profile, with CLDC-1.0 and CLDC-1.1 as
                // the only accepted JAD values.
                if(configuration == null) {
                	if(ManifestVerifier.verifyConfiguration(manifest) != 0) {
                	
               		 Logger.setErrorLog(TAG, "Verify configuration of jar"
               					+", It's invalid configuration of jar");
               		 
               		 rootControl.showAlertAndReset(R.string.title_error_install,
                         		R.string.message_error_install_Configuration_error, R.string.btn_error_install);
                         return;
                	}
                }
                else {
                   	if (!configuration.equals("CLDC-1.0")
                               && !configuration.equals("CLDC-1.1")) {
                   		Logger.setErrorLog(TAG, "Verify profile of jad"
                					+", It's invalid configuration of jad");
                   		
                           rootControl.showAlertAndReset(R.string.title_error_install,
                           		R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH, R.string.btn_error_install);
                           return;
                	}
                	else {		
                		String manifestConf = manifest.getMainAttributes().getValue(
                                	"MicroEdition-Configuration");
                		if (manifestConf != null) {
                        	if (ManifestVerifier.verifyConfiguration(manifest, JADAttribute) != 0) {
                        		Logger.setErrorLog(TAG, "Verify configuration of jad and jar"
                               					+", the configuration is not identical");
                        		
                                rootControl.showAlertAndReset(R.string.title_error_install,
                                			R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH, R.string.btn_error_install);
                                return;
                            }
                        }
                	}
                }
            }
            else {
            	// A JAR-only install has no JAD to compare with, so only the manifest's own
            	// profile and configuration are checked.
            	Logger.setDebugLog(TAG, "InstallType.JAR, verify jar");
            	if(ManifestVerifier.verifyProfile(manifest) != 0) {               	
            		Logger.setErrorLog(TAG, "Verify profile of jar"
       					+", It's invalid profile of jar");
            		
                     rootControl.showAlertAndReset(R.string.title_error_install,
                     			R.string.message_error_install_Profile_error, R.string.btn_error_install);
                     return;
            	}
            	if(ManifestVerifier.verifyConfiguration(manifest) != 0) {
            		Logger.setErrorLog(TAG, "Verify configuration of jar"
           					+", It's invalid configuration of jar");
            		
                     rootControl.showAlertAndReset(R.string.title_error_install,
                             R.string.message_error_install_Configuration_error, R.string.btn_error_install);
                     return;
            	}
            }

            /*
             * Parse the MIDlet class names from the JAD and JAR.
             */
            String[] classnames = null;
            if (rootControl.getType() == Control.InstallType.JAD) {
                if (rootControl.isMIDletSuiteTrusted()) {

                    // check if trusted then contents in MIDlet-<n> need to
                    // verify
                    // jad info with manifest info

                    String[] jadClassnames = retrieveClassnames(JADAttribute
                            .getMIDletSuiteAttributes());
                    String[] maniClassnames = retrieveClassnames(attrs);

                    // verify jad classnames and manifest classnames
                    if (!Arrays.equals(jadClassnames, maniClassnames)) {
                    	Logger.setErrorLog(TAG, "Verify classnames of jar"
               					+", class count in jar missmatch with jad");
                   		
                        rootControl.showAlertAndReset(R.string.title_error_install,
                        		R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH, R.string.btn_error_install);
                        return;
                    }

                    // For a trusted suite the JAD and manifest lists were just shown to be equal,
                    // so taking the JAD copy loses nothing.
                    classnames = jadClassnames;
                } else {
                    // install the information in the JAD
                    classnames = retrieveClassnames(JADAttribute.getMIDletSuiteAttributes());
                }
            } else {
                classnames = retrieveClassnames(attrs);
            }
           
            
            // No MIDlet-<n> attribute was found
            if (classnames == null || classnames.length == 0) {
            	Logger.setErrorLog(TAG, "Verify classnames of jar"+
				":There is no MIDlet-<n> attribute value found.");          		
                
                rootControl.showAlertAndReset(R.string.title_error_install,
                		R.string.MESSAGE_905_INFO_ATTRIBUTE_MISMATCH, R.string.btn_error_install);
                return;
            }

            Logger.setDebugLog(TAG, "Verify midlet suite success..");
            
            // The progress message is changed only after every check has passed.
            rootControl.getTotalDialog().changeProgress(
        			R.string.message_write_setting_file_progress);
            
            rootControl.triggerNext(9);
     }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Close the error dialog and restart from the initial step.
    	rootControl.getTotalDialog().hide(MessageDialog.Type.ERROR);
        // Dismissing the error dialog restarts the install at step 0 instead of continuing to the
        // next step.
        rootControl.triggerNext(0);
    }

    /**
     * This retrieveClassnames private function parses the given attributes map for MIDlet-<n>
     * atrributes. Upon complete, it returns an array of classnames with .class appended, as in
     * <package>/<classname>.class.
     * 
     * @param jadAttrs
     *            the attribute map
     * 
     * @return array of classnames, empty if MIDlet-1 cannot be found (MIDlet-<n> must begin with
     *         MIDlet-1)
     */
    private String[] retrieveClassnames(Map<?, ?> jadAttrs) {
        Vector<String> classnamesVec = new Vector<String>();
        Attributes attrs = null;
        String tmp;
        int count = 1;
        List<String> tmpMidletInfo = new ArrayList<String>();

        if (jadAttrs instanceof Attributes) {
            attrs = (Attributes) jadAttrs;
        }

        while (true) {
            if (jadAttrs instanceof Attributes) {
                // Numbering must be contiguous from 1: a gap stops the scan, so with MIDlet-1,
                // MIDlet-2 and MIDlet-4 only the first two are returned. An empty result means
                // MIDlet-1 is absent.
                tmp = (attrs.getValue("MIDlet-" + count) == null ? null : attrs.getValue(
                                "MIDlet-" + count).trim());
            } else {
                // Values taken from a plain map are cast to String, so a non-String value under a
                // MIDlet-<n> key throws ClassCastException here.
                tmp = (jadAttrs.get("MIDlet-" + count) == null) ? null : ((String) jadAttrs
                                .get("MIDlet-" + count)).trim();
            }

            /*
             * If MIDlet-<n> does not exist (ie If MIDlet-1 does not exist, MIDlet-2 does not exist,
             * ...), MIDlet-1, MIDlet-2, ..., MIDlet-(n-1) exist. OR If MIDlet-<n> does not exist
             * (ie If MIDlet-1 does not exist, MIDlet-2 does not exist, ...), MIDlet-<n> must begin
             * with MIDlet-1. In this case, if we have not retrieved any classnames, then there is
             * an error. Otherwise, we can return the classnames retrieved from MIDlet-1,
             * MIDlet-2, ..., MIDlet-(n-1).
             */
            if (tmp == null) {
                // check to see if there is a MIDlet-1
                if (count == 1) {
                    Logger.setErrorLog(TAG,
                                    "Attribute MIDlet-1 cannot be found, MIDlet-<n> must begin with MIDlet-1.");
                }
                break;
            }

            tmpMidletInfo.add(tmp);

            String[] tmpTokens = tmp.split("\\s*,\\s*");

            // MIDlet-<n> is not in the correct format (ie, it doesn't have 3
            // parts); this is only logged and the last part is used as the class
            if (tmpTokens.length != 3) {
                Logger.setErrorLog(TAG,
                                "Attribute MIDlet-1 should have exactly 3 parts (MIDlet name, icon, class).");
            }

            // The class name is the last comma-separated token, so a one-part value such as
            // "com.x.Main" still yields "com/x/Main.class"; dots become slashes so the name
            // matches a JAR entry path. A value of only commas splits to an empty array and an
            // empty result is returned so the caller reports the missing MIDlet-<n> value.
            if (tmpTokens.length == 0) {
                return new String[0];
            }
            classnamesVec.add(tmpTokens[tmpTokens.length - 1].replace('.', '/') + ".class");

            count++;
        } // while(true)

        // construct an array from the collected classnames and return it
        String[] classnames = new String[classnamesVec.size()];
        classnamesVec.copyInto(classnames);
        return classnames;

    }

}
