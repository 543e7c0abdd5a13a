/*
 * Declares JAMLauncher as a subclass of JAM that adds no members.
 */
package com.valvalio.nemogo.jam;

public class JAMLauncher extends JAM
{
}
