/*
 * Checks the main attributes of a JAR manifest, either on their own or against the values held in
 * an InstallProperty, and reports the first failed check as an int code. A result of 0 means every
 * check in that method passed. Each method is static and reads only its arguments, so the methods
 * share no state and can be called in any order. The overloads that take an InstallProperty run
 * the same presence or allowed-value checks and then also require the manifest to match the
 * descriptor.
 */
package com.valvalio.auer.Monkey_zh.installer;

import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class ManifestVerifier {
	private static final String TAG = "ManifestVerifier";

	/**
	 * Checks presence only, in the order Name, Version, Vendor, so a manifest missing both Name
	 * and Vendor returns 13. An empty value counts as present.
	 */
	public static int verifyMandatoryAttributes(Manifest manifest) {

		Attributes manifestMainAttrs = manifest.getMainAttributes();
		if (manifestMainAttrs.getValue("MIDlet-Name") == null) {
			return 13;
		}
		if (manifestMainAttrs.getValue("MIDlet-Version") == null) {
			return 15;
		}
		if (manifestMainAttrs.getValue("MIDlet-Vendor") == null) {
			return 14;
		}
		return 0;

	}

	/**
	 * After the presence checks, each manifest value is trimmed and compared with the descriptor's
	 * value: name (25), version (26), then vendor (27). Only the manifest side is trimmed, so
	 * manifest "Foo " matches descriptor "Foo", but descriptor "Foo " would not match.
	 */
	public static int verifyMandatoryAttributes(Manifest manifest,
			InstallProperty JadAttrs) {
		Attributes manifestMainAttrs = manifest.getMainAttributes();

		if (manifestMainAttrs.getValue("MIDlet-Name") == null)
			return 13;

		if (manifestMainAttrs.getValue("MIDlet-Version") == null)
			return 15;

		if (manifestMainAttrs.getValue("MIDlet-Vendor") == null)
			return 14;

		String manifestMIDletName = manifestMainAttrs.getValue("MIDlet-Name")
				.trim();
		String jadMIDletName = JadAttrs.getName();
		if (!manifestMIDletName.equals(jadMIDletName))
			return 25;

		String manifestMIDletVersion = manifestMainAttrs.getValue(
				"MIDlet-Version").trim();
		// Versions are compared as parsed MIDletSuite.Version objects through equals, not as raw
		// text.
		com.valvalio.auer.Monkey_zh.installer.MIDletSuite.Version manifestMIDletVersionTmp = MIDletSuite
				.parseVersion(manifestMIDletVersion);
		com.valvalio.auer.Monkey_zh.installer.MIDletSuite.Version jadMIDletVersionTmp = JadAttrs
				.getVersion();
		if (!manifestMIDletVersionTmp.equals(jadMIDletVersionTmp)) {
			return 26;
		}

		String manifestMIDletVendor = manifestMainAttrs.getValue(
				"MIDlet-Vendor").trim();
		String jadMIDletVendor = JadAttrs.getVendor();
		if (!manifestMIDletVendor.equals(jadMIDletVendor)) {
			return 27;
		}
		return 0;
	}

	/**
	 * Matching is exact and case-sensitive with no trimming, so "midp-2.0" or "MIDP-2.0 " returns
	 * 1003. A missing attribute returns 42.
	 */
	public static int verifyProfile(Manifest manifest) {
		Attributes manifestMainAttrs = manifest.getMainAttributes();

		String manifestMIDletProfile = manifestMainAttrs
				.getValue("MicroEdition-Profile");

		if (manifestMIDletProfile == null)
			return 42;

		if (!manifestMIDletProfile.equals("MIDP-1.0")
				&& !manifestMIDletProfile.equals("MIDP-2.0")
				&& !manifestMIDletProfile.equals("MIDP-2.1")) {
			return 1003;
		}
		return 0;

	}

	/**
	 * A manifest profile that differs from the descriptor's returns 1003, the same code as an
	 * unsupported profile. If the descriptor profile is null while the manifest has one,
	 * equals(null) is false and the result is 1003.
	 */
	public static int verifyProfile(Manifest manifest,
			InstallProperty jadAttributes) {
		Attributes manifestMainAttrs = manifest.getMainAttributes();

		String manifestMIDletProfile = manifestMainAttrs
				.getValue("MicroEdition-Profile");

		String jadMIDletProfile = jadAttributes.getMicroEditionProfile();
		if (manifestMIDletProfile == null) {
			return 42;
		} else if (manifestMIDletProfile.equals(jadMIDletProfile)) {
			if (!manifestMIDletProfile.equals("MIDP-1.0")
					&& !manifestMIDletProfile.equals("MIDP-2.0")
					&& !manifestMIDletProfile.equals("MIDP-2.1")) {
				return 1003;
			}
		} else {
			return 1003;
		}
		return 0;
	}

	/**
	 * Only the exact strings "CLDC-1.0" and "CLDC-1.1" pass. Anything else returns 1004, and a
	 * missing attribute returns 41.
	 */
	public static int verifyConfiguration(Manifest manifest) {
		Attributes manifestMainAttrs = manifest.getMainAttributes();

		String manifestMIDletConfiguration = manifestMainAttrs
				.getValue("MicroEdition-Configuration");
		if (manifestMIDletConfiguration == null)
			return 41;

		if (!manifestMIDletConfiguration.equals("CLDC-1.0")
				&& !manifestMIDletConfiguration.equals("CLDC-1.1")) {
			return 1004;
		}
		return 0;

	}

	/**
	 * Follows the same pattern as the profile overload: a mismatch with the descriptor and an
	 * unsupported value both return 1004.
	 */
	public static int verifyConfiguration(Manifest manifest,
			InstallProperty jadAttributes) {
		Attributes manifestMainAttrs = manifest.getMainAttributes();

		String manifestMIDletConfiguration = manifestMainAttrs
				.getValue("MicroEdition-Configuration");
		String jadMIDletConfiguration = jadAttributes
				.getMicroEditionConfiguration();

		if (manifestMIDletConfiguration == null) {
			return 41;
		} else if (manifestMIDletConfiguration.equals(jadMIDletConfiguration)) {
			if (!manifestMIDletConfiguration.equals("CLDC-1.0")
					&& !manifestMIDletConfiguration.equals("CLDC-1.1")) {
				return 1004;
			}
		} else {
			return 1004;
		}
		return 0;
	}

	/**
	 * The attribute is trimmed, split on commas, and each entry is trimmed before comparison. The
	 * counts must be equal, otherwise the method returns 50, which is also returned when the
	 * attribute is absent. Every descriptor entry must then appear somewhere in the manifest list,
	 * otherwise it returns 25. Matches are not consumed, so manifest "a,b" against descriptor
	 * ["a","a"] passes, as does "a, b" against ["b","a"].
	 */
	public static int verifyPermissionAttributes(Manifest manifest,
			InstallProperty jadAttributes) {
		Attributes manifestMainAttrs = manifest.getMainAttributes();
		if (manifestMainAttrs == null) {
			return 50;
		}
		String manifestPermissionsString = manifestMainAttrs.getValue(
				"MIDlet-Permissions");
		Logger.setDebugLog(TAG, "manifestPermissionsString="
				+ manifestPermissionsString);
		if (manifestPermissionsString != null) {
			String[] manifestPermissionsArray = manifestPermissionsString
					.trim().split(",");
			String[] jadPermissionsArray = jadAttributes
					.getStringArrayPermissions();
			if (manifestPermissionsArray.length == jadPermissionsArray.length) {
				for (int i = 0; i < jadPermissionsArray.length; i++) {
					int j = 0;

					// A do-while is usable here because String.split always returns at least one
					// element, even for "". The variable j reaches the array length only when no
					// entry matched.
					do {
						if (jadPermissionsArray[i].trim().equals(manifestPermissionsArray[j].trim())) {
							break;
						}
						j++;
					} while (j != manifestPermissionsArray.length);
					if (j == manifestPermissionsArray.length) {
						return 25;
					}
				}

			} else {
				return 50;
			}
		}
		else
		{
			return 50;
		}
		return 0;
	}

	/**
	 * Uses the same count-then-lookup algorithm for MIDlet-Permissions-Opt. A missing attribute
	 * returns 50 rather than passing.
	 */
	public static int verifyPermissionOptAttributes(Manifest manifest,
			InstallProperty jadAttributes) {
		int nResult = 50;

		Attributes manifestMainAttrs = manifest.getMainAttributes();
		if (manifestMainAttrs == null) {
			return nResult;
		}
		String manifestPermissionsOptString = manifestMainAttrs
				.getValue("MIDlet-Permissions-Opt");
		Logger.setDebugLog(TAG, "manifestPermissionsOptString="
				+ manifestPermissionsOptString);
		if (manifestPermissionsOptString != null) {
			String[] manifestPermissionsOptArray = manifestPermissionsOptString
					.trim().split(",");
			String[] jadPermissionsOptArray = jadAttributes
					.getStringArrayPermissionsOpt();
			if (manifestPermissionsOptArray.length == jadPermissionsOptArray.length) {
				for (int i = 0; i < jadPermissionsOptArray.length; i++) {
					int j = 0;
					do {
						// As in the permissions check, entries are trimmed, so surrounding
						// whitespace does not make two entries differ.
						if (jadPermissionsOptArray[i].trim()
								.equals(manifestPermissionsOptArray[j].trim()))
							break;
						j++;
					} while (j != manifestPermissionsOptArray.length);
					if (j == manifestPermissionsOptArray.length) {
						return 25;
					}
				}

			} else
				return nResult;
		}
		else
			return nResult;
		return 0;
	}

	/**
	 * Requires an exact, untrimmed match with the descriptor's value. An absent manifest attribute
	 * returns 50 even if the descriptor has no value either.
	 */
	public static int verifyInstallNotifyAttribute(Manifest manifest,
			InstallProperty jadAttributes) {
		int nResult = 50;
		Attributes manifestMainAttrs = manifest.getMainAttributes();
		if (manifestMainAttrs == null) {
			return nResult;
		}
		String manifestInstallNotify = manifestMainAttrs
				.getValue("MIDlet-Install-Notify");
		String JadInstallNotify = jadAttributes.getInstallNotify();
		if (manifestInstallNotify == null
				|| !manifestInstallNotify.equals(JadInstallNotify)) {
			return nResult;
		}
		return 0;
	}

}
