/*
 * Subclass of JAM with no members; JAMExternalLauncher starts it by this class name.
 */
package com.valvalio.auer.Monkey_zh.jam;

public class JAMLauncher extends JAM {
}
