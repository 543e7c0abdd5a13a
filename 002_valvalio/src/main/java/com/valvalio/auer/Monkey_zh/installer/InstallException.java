/*
 * A checked exception that carries an integer install error code, which getErrorCode returns.
 */
package com.valvalio.auer.Monkey_zh.installer;

public class InstallException extends Exception {

    private static final long serialVersionUID = 1;

    private int mErrorCode;

    public InstallException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

}
