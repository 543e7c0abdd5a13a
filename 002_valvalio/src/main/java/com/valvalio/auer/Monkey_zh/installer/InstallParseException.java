/*
 * A checked exception that holds an integer error code, fixed at construction, which getErrorCode
 * returns unchanged.
 */
package com.valvalio.auer.Monkey_zh.installer;

public class InstallParseException extends Exception {

    private static final long serialVersionUID = 1;

    private int mErrorCode;

    public InstallParseException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

}
