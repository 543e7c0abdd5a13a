package com.valvalio.nemogo.installer;

import com.valvalio.nemogo.utility.Logger;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Used to verify the format of manifest.
 */
public class ManifestVerifier {   
   private static final String TAG="ManifestVerifier";
   
   /**
     * Method of prototype for manifest mandatory Attributes checking.
     * 
     * @param manifest
     * @return 0 if verify successfully,otherwise return corresponding error code.
     */
    public static int verifyMandatoryAttributes(Manifest manifest){
        // The checks run in a fixed order, so when several attributes are missing only the first
        // one in the order Name, Version, Vendor is reported.
        int verifyResult = 0;
        int resultCode = 0;
        Attributes manifestAttributes = manifest.getMainAttributes();
        if(manifestAttributes.getValue("MIDlet-Name") == null)
            resultCode = 13;
        else if(manifestAttributes.getValue("MIDlet-Version") == null)
            resultCode = 15;
        else if(manifestAttributes.getValue("MIDlet-Vendor") == null)
            resultCode = 14;
        else
            resultCode = 0;
        verifyResult = resultCode;
        return verifyResult;
    }
    
     /**
     * Method of prototype for manifest mandatory Attributes checking,
     * also matching them against the JAD attributes.
     * 
     * @param manifest,jadAttributes
     * @return 0 if verify successfully,otherwise return corresponding error code.
     */
    public static int verifyMandatoryAttributes(Manifest manifest,InstallProperty jadAttributes){
        int resultCode = 0;
        Attributes manifestAttributes = manifest.getMainAttributes();
        // A missing attribute is reported before any comparison with the JAD, so a manifest
        // lacking MIDlet-Name returns 13 and never 25.
        if (manifestAttributes.getValue("MIDlet-Name") == null)
            resultCode = 13;
        else if (manifestAttributes.getValue("MIDlet-Version") == null)
            resultCode = 15;
        else if (manifestAttributes.getValue("MIDlet-Vendor") == null)
            resultCode = 14;
        else {
            // Check the Manifest whether matching the JAD or not.
            String manifestMIDletName = manifestAttributes.getValue(
                    "MIDlet-Name").trim();
            // The manifest value is trimmed but the JAD name is compared as returned, so
            // surrounding spaces on the JAD side cause a mismatch and a result of 25.
            String jadMIDletName = jadAttributes.getName();
            if (!manifestMIDletName.equals(jadMIDletName)) {
                resultCode = 25;
            } else {
                // Parse the MIDlet-Version.
                String manifestMIDletVersion = manifestAttributes.getValue(
                        "MIDlet-Version").trim();
                // Versions are compared as parsed values rather than as strings, so the outcome
                // depends on how MIDletSuite.parseVersion normalises the text and on
                // Version.equals.
                MIDletSuite.Version manifestVersion = MIDletSuite
                        .parseVersion(manifestMIDletVersion);

                MIDletSuite.Version jadVersion = jadAttributes.getVersion();
                if (!manifestVersion.equals(jadVersion)) {
                    resultCode = 26;
                } else {
                    // Check the MIDLet-Vendor
                    String manifestMIDletVendor = manifestAttributes.getValue(
                            "MIDlet-Vendor").trim();
                    String jadMIDletVendor = jadAttributes.getVendor();

                    if (!manifestMIDletVendor.equals(jadMIDletVendor))
                        resultCode = 27;
                    else
                        resultCode = 0;
                }
            }
        }
        return resultCode;
    }
    
    /**
     * check the "MicroEdition-Profile" attribute.
     * @param manifest
     * @return 0 if verify successfully,otherwise return corresponding error code.
     */
    public static int verifyProfile(Manifest manifest){
        Attributes mainAttributes = manifest.getMainAttributes();
        String value = mainAttributes.getValue("MicroEdition-Profile");
        
        // The match is exact and case-sensitive: "midp-2.0" or "MIDP-2.0 " with a trailing space
        // returns 1003.
        if (value == null)
            return 42;
        else if (!value.equals("MIDP-1.0") && !value.equals("MIDP-2.0") &&!value.equals("MIDP-2.1"))
            return 1003;
        else
            return 0;        
    }   
    
    /**
     * check the "MicroEdition-Profile" attribute and that it matches the JAD one.
     * @param manifest,jadAttributes
     * @return 0 if verify successfully,otherwise return corresponding error code.
     */
    public static int verifyProfile(Manifest manifest,InstallProperty jadAttributes){
        int resultCode = 0;
        Attributes mainAttributes = manifest.getMainAttributes();
        String manifestProfile = mainAttributes.getValue("MicroEdition-Profile");
        String jadProfile = jadAttributes.getMicroEditionProfile();
        // A mismatch with the JAD and an unsupported profile both give 1003, so a caller cannot
        // tell them apart. A null JAD profile with a non-null manifest value also gives 1003.
        if (manifestProfile == null)
            resultCode = 42;
        else if (!manifestProfile.equals(jadProfile))
            resultCode = 1003;
        else if (!manifestProfile.equals("MIDP-1.0")
                && !manifestProfile.equals("MIDP-2.0")
                && !manifestProfile.equals("MIDP-2.1"))
            resultCode = 1003;
        else
            resultCode = 0;

        return resultCode;
    }
    
    /**
     * Check that the "MicroEdition-Configuration" attribute is present in the
     * Application Manifest and that its value is supported.
     * @param manifest
     * @return 
     * 0: successful
     * 41: No "MicroEdition-Configuration" present in the Application Manifest 
     * 1004: The configuration not supported.
     */
    public static int verifyConfiguration(Manifest manifest) {

        Attributes mainAttributes = manifest.getMainAttributes();
        String value = mainAttributes.getValue("MicroEdition-Configuration");

        // Only CLDC-1.0 and CLDC-1.1 are accepted, with exact and case-sensitive matching. There
        // is no trimming.
        if (value == null)
            return 41;
        else if (!value.equals("CLDC-1.0") && !value.equals("CLDC-1.1"))
            return 1004;
        else
            return 0;

    }
    
    /**
     * Check that the "MicroEdition-Configuration" attribute is present in the
     * Application Manifest and check that the value of
     * "MicroEdition-Configuration" property in the JAD matches the value of
     * "MicroEdition-Configuration" attribute.
     * @param manifest,jadAttributes
     * @return 
     * 0: successful
     * 41: No "MicroEdition-Configuration" present in the Application Manifest 
     * 1004: The configuration not supported or not matching.
     */
    public static int verifyConfiguration(Manifest manifest,InstallProperty jadAttributes) {
        int resultCode = 0;

        Attributes mainAttributes = manifest.getMainAttributes();
        String manifestConfiguration = mainAttributes.getValue("MicroEdition-Configuration");
        String jadConfiguration = jadAttributes.getMicroEditionConfiguration();
        // A mismatch with the JAD is checked before support, and both cases return 1004.
        if (manifestConfiguration == null)
            resultCode = 41;
        else if (!manifestConfiguration.equals(jadConfiguration))
            resultCode = 1004;
        else if (!manifestConfiguration.equals("CLDC-1.0")
                && !manifestConfiguration.equals("CLDC-1.1"))
            resultCode = 1004;
        else
            resultCode = 0;

        return resultCode;

    }

    /**
     * Check that the manifest "MIDlet-Permissions" attribute matches the JAD
     * permissions.
     * 
     * @param manifest, jadAttrs
     * @return 0 if verify successfully, 25 if a JAD permission is missing from
     *         the manifest, otherwise 50.
     */
    public static int verifyPermissionAttributes(Manifest manifest,
            InstallProperty jadAttrs) {
        Attributes manifestAttrs = null;
        String manifestPermissionsStr = null;
        String[] manifestPermissions = null;
        String[] jadPermissions = null;
        // The result starts at 50, so when the counts differ the loop is skipped and 50 is
        // returned rather than 25.
        int returnResult = 50;

        manifestAttrs = manifest.getMainAttributes();
        if (manifestAttrs == null) {
            return 50;
        }
        
        manifestPermissionsStr = manifestAttrs.getValue("MIDlet-Permissions");
        if (manifestPermissionsStr != null) {
            manifestPermissionsStr = manifestPermissionsStr.trim();
        }
        Logger.setDebugLog(TAG, "manifestPermissionsString="+manifestPermissionsStr);
        // A missing attribute gives 50 even when the JAD has no permissions. An empty value after
        // trimming instead splits into one empty entry.
        if( manifestPermissionsStr == null) {
            return 50;
        }
        
        // Entries are split on commas only. Each entry is trimmed during the comparison below, so
        // "a, b" matches a JAD list of "a" and "b".
        manifestPermissions = manifestPermissionsStr.split(",");
        jadPermissions = jadAttrs.getStringArrayPermissions();

        // Equal counts plus every JAD entry being found gives 0, but duplicates are not detected.
        // For example, JAD {a,a} against manifest {a,b} passes.
        if (manifestPermissions.length == jadPermissions.length) {
            for (int i = 0; i < jadPermissions.length; i++) {
                for (int j = 0; j < manifestPermissions.length; j++) {
                    if (jadPermissions[i].trim()
                            .equals(manifestPermissions[j].trim())) {
                        returnResult = 0;
                        break;
                    }
                    // This resets the result on each miss. It only stays 0 if the break on a match
                    // fires, so after the inner loop 50 means the current JAD entry was not found.
                    returnResult = 50;
                }
                // no matched
                if(returnResult == 50) {
                    // Once the counts are equal, a JAD permission with no match in the manifest
                    // gives 25.
                    return 25;
                }
            }
        }
        return returnResult;
    }

    /**
     * Check that the manifest "MIDlet-Permissions-Opt" attribute matches the
     * JAD optional permissions.
     * 
     * @param manifest, jadAttrs
     * @return 0 if verify successfully, 25 if a JAD permission is missing from
     *         the manifest, otherwise 50.
     */
    public static int verifyPermissionOptAttributes(Manifest manifest,
            InstallProperty jadAttrs) {
        Attributes manifestAttrs = null;
        String manifestPermissionsOptStr = null;
        String[] manifestPermissionsOpt = null;
        String[] jadPermissionsOpt = null;
        int returnResult = 50;

        manifestAttrs = manifest.getMainAttributes();
        if (manifestAttrs == null) {
            return 50;
        }
        
        manifestPermissionsOptStr = manifestAttrs.getValue("MIDlet-Permissions-Opt");
        if (manifestPermissionsOptStr != null) {
            manifestPermissionsOptStr = manifestPermissionsOptStr.trim();
        }

        Logger.setDebugLog(TAG, "manifestPermissionsOptString="+manifestPermissionsOptStr);
        if( manifestPermissionsOptStr == null) {
            return 50;
        }
        
        manifestPermissionsOpt = manifestPermissionsOptStr.split(",");
        jadPermissionsOpt = jadAttrs.getStringArrayPermissionsOpt();

        if (manifestPermissionsOpt.length == jadPermissionsOpt.length) {
            for (int i = 0; i < jadPermissionsOpt.length; i++) {
                for (int j = 0; j < manifestPermissionsOpt.length; j++) {
                    // As with the mandatory permissions, each entry is trimmed during the
                    // comparison, so "a, b" matches a JAD list of "a" and "b".
                    if (jadPermissionsOpt[i].trim()
                            .equals(manifestPermissionsOpt[j].trim())) {
                        returnResult = 0;
                        break;
                    }
                    returnResult = 50;
                }
                // no matched
                if(returnResult == 50) {
                    return 25;
                }
            }
        }
        
        return returnResult;
    }

    /**
     * Check that the manifest "MIDlet-Install-Notify" attribute is present and
     * matches the JAD one.
     * 
     * @param manifest, jadAttrs
     * @return 0 if verify successfully,otherwise 50.
     */
    public static int verifyInstallNotifyAttribute(Manifest manifest,
            InstallProperty jadAttrs) {
        Attributes manifestAttrs = null;
        String manifestInstallNotify = null;
        String jadInstallNotify = null;
        int returnResult = 50;

        manifestAttrs = manifest.getMainAttributes();
        if (manifestAttrs == null) {
            return 50;
        }

        // Match the Manifest install notify value with the JAD one.
        manifestInstallNotify = manifestAttrs.getValue("MIDlet-Install-Notify");
        jadInstallNotify = jadAttrs.getInstallNotify();
        // A missing manifest value always gives 50, even when the JAD has no install-notify value
        // either.
        if (manifestInstallNotify != null
                && manifestInstallNotify.equals(jadInstallNotify)) {
            returnResult = 0;
        }

        return returnResult;
    }   
}
