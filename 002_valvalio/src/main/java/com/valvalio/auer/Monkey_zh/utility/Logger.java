/*
 * Builds bracket-tagged log lines in one shared StringBuilder, so createLog("Net", "a", "b") gives
 * "[Net] ab".
 */
package com.valvalio.auer.Monkey_zh.utility;

public class Logger {
  public static final String PROJECT_NAME = "ValvalioVM-Android";

  private static StringBuilder buffer = new StringBuilder();

  public static String ByteToHex(byte [] b) {
	return "";
  }

	/**
	 * Synchronized because every call clears and reuses the single static buffer. msg must hold at
	 * least one element, the tag.
	 */
	private static synchronized String createLog(String...msg) {
		buffer.setLength(0);
		buffer.append("[").append(msg[0]).append("] ");

		for(int counter=1; counter < msg.length; counter++) {
			buffer.append(msg[counter]);
		}
		return buffer.toString();
	}

	public static void setDebugLog(String...debugMessage) {
	}

	public static void setInformationLog(String... informationMessage) {
	}

	public static void setErrorLog(String errorTag, String errorMessage) {
	}
	
	
}
