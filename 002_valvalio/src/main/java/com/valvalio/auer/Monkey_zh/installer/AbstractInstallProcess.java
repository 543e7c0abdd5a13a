/*
 * Base for install steps: runProgram stores the shared Control, then runs the subclass's process.
 */
package com.valvalio.auer.Monkey_zh.installer;

public abstract class AbstractInstallProcess {
	
	protected Control rootControl;
	
	public void runProgram(Control controlPtr) {
		this.rootControl = controlPtr;
		process();
	}
	
	protected abstract void process();

}
