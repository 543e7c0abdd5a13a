/*
 * Callback interface that passes a built-in flag and a background color.
 */
package com.valvalio.nemogo.utility;

public interface WebViewHolder {
	
	void response(boolean bBuildIn, int bgColor);
}
