/*
 * Reads a security policy text file line by line into function groups and domains, which the
 * getters then hand out. An alias line opens a function group whose permission lines run to the
 * next blank line. A domain line opens a domain whose level lines run until every function group
 * has a level. The group list is turned into an array at the first domain line, so all alias
 * blocks must come before any domain block, and each domain line is checked against that array.
 * Read errors come out as IOException and malformed content as SecurityPolicyParseException.
 */
package com.valvalio.nemogo.installer.securitypolicy;

import com.valvalio.nemogo.utility.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class parses security.policy file, and save its content
 * in the memory for later use.
 */
public class SecurityPolicy
{
	/**
     * Function groups of this security policy file. 
     */
	private FunctionGroup[] functionGroups = null;
	
	/**
     * Domains of this security policy file.
     */
	private Domain[] domains = null;
	
	/**
	 * The whole file is parsed here, and the reader is closed in the finally block even when
	 * parsing throws. If the file has no domain lines, domains ends up an empty array and
	 * functionGroups stays null.
	 */
	public SecurityPolicy(String policyFilename) throws IOException, SecurityPolicyParseException
	{
		Vector<FunctionGroup> funcGroupsVec = new Vector<FunctionGroup>(7) ;
		Vector<Domain> domainsVec = new Vector<Domain>(5) ;
		String line = null;
		
		BufferedReader in = new BufferedReader(new FileReader(new File(policyFilename)), 8192);
		try
		{
		
		while ( (line = in.readLine()) != null )
		{
			line = line.trim();
			
			if (line.startsWith("alias"))
			{
				try
				{
					// The name is the text after the first colon, so "alias: Net Access" gives Net
					// Access; a line with no colon throws ArrayIndexOutOfBoundsException, which is
					// reported below as a parse error.
					String fgName = line.split("\\s*:\\s*")[1];
					Vector<String> permissionsVec = new Vector<String>(10);
					while( (line = in.readLine()) != null )
					{
						line = line.trim();
						// Every comma is removed, not just a trailing one, so
						// "javax.microedition.io.Connector.http," becomes
						// javax.microedition.io.Connector.http. If the file ends before a blank
						// line, the group is never added.
						line = line.replace(",", "");
						if ( line.equals("") )
						{
					    	String[] permissions = new String[permissionsVec.size()];
					    	permissionsVec.copyInto( permissions );
					    	funcGroupsVec.add( new FunctionGroup(fgName, permissions) );
							break;
						}
						else
						{
							permissionsVec.add( line );
						}
					}
				}
				catch ( IOException e)
				{
					// Rethrown as is, so the generic catch below does not turn read errors into
					// parse errors.
					throw e;
				}
				catch (Exception e)
				{
					throw new SecurityPolicyParseException
					           ("Error occured while parsing the function group part of the security.policy file."); 
				}
			}

		    // This is a separate if, not an else. After an alias block, line holds the blank
		    // terminator, or null if the file ended, in which case this check is skipped.
		    if (line != null && line.startsWith("domain"))
		    {
		    	if ( funcGroupsVec != null )
		    	{
		    	    if ( funcGroupsVec.size() >= 0 )
				    {
				        // Checked once, at the first domain line: fewer than seven alias blocks
				        // before it is a parse error.
				        if ( funcGroupsVec.size() < 7 )
				            throw new SecurityPolicyParseException
				                ("The number of function groups defined "
				               + "in security.policy file should not be less "
				               + "than seven according to the MIDP2.0 specification.");
				        
				        functionGroups = new FunctionGroup[funcGroupsVec.size()];
				        funcGroupsVec.copyInto(functionGroups);
				        // Nulling the vector makes later domain lines skip this block and reuse
				        // the functionGroups array already built.
				        funcGroupsVec = null;
				    }
		    	}
		    	try
		    	{
		    		String domainName = line.split("\\s*:\\s*")[1];
		    		// Maps a function group name to its level; a repeated group overwrites its
		    		// earlier entry and so does not count toward completing the domain.
		    		Hashtable<String, Level> levelTable = new Hashtable<String, Level>(7);
		    		while( (line = in.readLine()) != null )
					{
						line = line.trim();
					    String[] lineTokens = line.split("\\s*:\\s*");
					    String groupName = null;
					    boolean groupNameFound = false;
					    for ( FunctionGroup group : functionGroups )
					    {
					    	// The text after the colon must match a defined group name exactly,
					    	// case included. A line without a colon, including a blank one, fails
					    	// here and becomes the generic parse error.
					    	if ( group.getName().equals(lineTokens[1]) )
					    	{
					    		groupName = group.getName();
					    		groupNameFound = true;
					    		break;
					    	}
					    }
					    if ( groupNameFound == false )
					        throw new SecurityPolicyParseException("Undefined function group name.");
					    
					    Level level;
					    // allow gets Level(1, 1); any other setting must look like
					    // "blanket(oneshot)", which splits into blanket and "oneshot)" and becomes
					    // Level("oneshot", "blanket").
					    if ( "allow".equals(lineTokens[0]) )
					    {
					        level = new Level(1, 1);
					    }
					    else
					    {
					        String[] settingTokens = lineTokens[0].split("\\(");
					        level = new Level(settingTokens[1].replace(")", ""), settingTokens[0]);
					        
					    }
					    levelTable.put(groupName, level);
					    
					    // The domain is complete once it has a level for every function group; if
					    // the file ends first, that domain is never added.
					    if ( levelTable.size() == functionGroups.length )
					    {
					    	domainsVec.add( new Domain(domainName, levelTable) );
					        break;
					    }
					}
		    	}
		    	catch ( IOException e)
				{
					throw e;
				}
				catch (SecurityPolicyParseException e)
				{
					// Rethrown unchanged so the undefined-group message is kept.
					throw e;
				}
				catch (Exception e)
				{
					throw new SecurityPolicyParseException
					           ("Error occured while parsing the function group part of the security.policy file."); 
				}
		    }
		}
		
		}
		finally
		{
			in.close();
		}
		
		domains = new Domain[domainsVec.size()];
		domainsVec.copyInto(domains);
		
	}

	public FunctionGroup[] getFunctionGroups()
	{
		return functionGroups;
	}

	public Domain[] getDomains()
	{
		return domains;
	}
	
	/**
	 * Linear search by exact name; a null name or no match gives null. Each domain name is logged
	 * as it is visited.
	 */
	public Domain getDomain(String name)
	{
		if ( name != null )
		{
		    for ( Domain domain : domains )
		    {
				Logger.setInformationLog("policy domain",domain.getName());		    	
		    	// A domain named ThirdParty has setName called with thirdparty before the
		    	// comparison, so a lookup for thirdparty can match it.
		    	if(domain.getName().equals("ThirdParty")){
		    		domain.setName("thirdparty");
		    	}
		        if ( domain.getName().equals(name) )
		            return domain;
		    }
		    return null;
		}
		else
			return null;
	}
}
