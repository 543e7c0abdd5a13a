package com.valvalio.auer.Monkey_zh.installer.securitypolicy;

import java.util.Hashtable;

/**
 * A named security domain mapping function group names to their Level.
 */
public class Domain {

	public static final String MANUFACTURER = "manufacturer";
	public static final String OPERATOR = "operator";
	public static final String IDENTIFIED_THIRD_PARTY = "thirdparty";
	public static final String UNTRUSTED = "untrusted";

	/**
	 * Domain Name
	 */
	private String name = null; 
	
	/**
	 * All levels in this domain.
	 */
	private Hashtable<String, Level> levelTable = new Hashtable<String, Level>(7);

	/**
	 * Create the Domain object by the name of domain and its levels
	 * @param name The name of the domain
	 * @param levelTable The group/level pairs
	 */
	public Domain(String name, Hashtable<String, Level> levelTable) {
		this.name = name;
		// Keeps the caller's table itself, so later changes to it show through here.
		this.levelTable = levelTable;
	}

	/**
	 * Get domain name
	 * 
	 * @return domain name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set domain name
	 * 
	 * @param Dname
	 */
	public void setName(String Dname) {
		this.name = Dname;
	}
	
	/**
	 * Get the level for a function group in this domain.
	 * 
	 * @param funcGroup the function group will be checked.
	 * @return the level for the group, <code>null</code> will be returned
	 *         if there is no such level found
	 */
	public Level getFunctionGroupLevel(FunctionGroup funcGroup) {
		// Same lookup, keyed by funcGroup.getName().
		return levelTable.get(funcGroup.getName());
	}
	
	/**
	 * Get the level for a function group in this domain.
	 *
	 * @param groupName the function group name will be checked.
	 * @return the level for the group, <code>null</code> will be returned
	 *         if there is no such level found
	 */
	public Level getFunctionGroupLevel(String groupName) {
		// Lookup is by exact name; a null name makes Hashtable throw NullPointerException.
		return levelTable.get(groupName);
	}
}
