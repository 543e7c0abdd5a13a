/*
 * Checked exception carrying a message about a malformed policy file.
 */
package com.valvalio.auer.Monkey_zh.installer.securitypolicy;

public class SecurityPolicyParseException extends Exception 
{
    public SecurityPolicyParseException(String message) 
    {
	    super(message);
    }
}
