package com.valvalio.nemogo.installer;

public abstract class AbstractInstallProcess {

	protected Control rootControl;

	/**
	 * keeps the install control and runs this process step
	 */
	public void runProgram(Control control) {
		// Control must be set before process runs, since subclasses read it.
		this.rootControl = control;
		process();
	}

	protected abstract void process();
}
