package com.valvalio.auer.Monkey_zh.installer.securitypolicy;

/**
 * A function group of the security policy: a named set of permissions that share one level.
 */
public class FunctionGroup {
	private String name;
	private String[] permissions;

	public FunctionGroup(String name, String[] permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public String[] getPermissions() {
		return permissions;
	}
}
