package com.valvalio.update;

import android.os.Environment;

/**
 * Shared locations of the player's own data.
 */
public class NemoConstant {
	/**
	 * Folder on the external storage for the player's data, such as a downloaded update.
	 */
	public static final String NEMOPLAYER_DATA_FOLDER = Environment
			.getExternalStorageDirectory().getPath() + "/NemoPlayer";
}
