/*
 * Checked exception carrying a message when security policy content is malformed.
 */
package com.valvalio.nemogo.installer.securitypolicy;

public class SecurityPolicyParseException extends Exception
{
    public SecurityPolicyParseException(String message)
    {
        super(message);
    }
}
