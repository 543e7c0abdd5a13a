/*
 * Reads a security policy text file into function groups and domains, in one pass inside the
 * constructor. Alias blocks name a group and list its permissions until a blank line. Domain
 * blocks map each group name to a Level. Every group must be defined before the first domain line,
 * because the group array is fixed at that point and each domain entry is checked against it.
 * getDomain then finds a parsed domain by name.
 */
package com.valvalio.auer.Monkey_zh.installer.securitypolicy;

import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class SecurityPolicy 
{
    /**
     * Filled only at the end of the constructor, after the whole file has been read.
     */
    private Domain[] domains = null;
    /**
     * Fixed when the first domain line is reached.
     */
    private FunctionGroup[] functionGroups = null;
    
    public SecurityPolicy(String policyFilename) throws IOException, SecurityPolicyParseException 
    {
        Vector<FunctionGroup> funcGroupsVec = new Vector<FunctionGroup>(7);
        Vector<Domain> domainsVec = new Vector<Domain>(5);
        // Closed in the finally block below, whatever the outcome of the parse.
        BufferedReader in = new BufferedReader(new FileReader(new File(policyFilename)), 8192);
        try
        {
        while (true) 
        {
            String line = in.readLine();
            if (line == null)       break;
            line = line.trim();
            if (line.startsWith("alias")) 
            {
                try 
                {
				    // Takes the text after the first colon, e.g. "alias: net_access" gives
				    // "net_access". A line with no colon throws here, and the generic catch turns
				    // that into a SecurityPolicyParseException.
				    String fgName = line.split("\\s*:\\s*")[1];
				    Vector<String> permissionsVec = new Vector<String>(10);
				    while (true) 
				    {
				        line = in.readLine();
				        if (line == null)   break;
				        // Commas are stripped, so each non-blank line is one permission. A blank
				        // line closes the group; if the file ends first, the group collected so
				        // far is not added.
				        line = line.trim().replace(",", "");
                        if (line.equals("")) 
                        {
				            String[] permissions = new String[permissionsVec.size()];
				            permissionsVec.copyInto(permissions);
				            funcGroupsVec.add(new FunctionGroup(fgName, permissions));                            
				            break;			
                        }
			            permissionsVec.add(line);
                    }
                } 
                catch (IOException e) 
                {
                	throw e;
                } 
                catch (Exception e) 
                {
                    throw new SecurityPolicyParseException("Error occured while parsing the function group part of the security.policy file.");
                }
            }
		    // line can be null here because the alias loop may have reached the end of the file.
		    if (line != null && line.startsWith("domain")) 
		    {
                if (funcGroupsVec != null && funcGroupsVec.size() >= 0) 
                {
            	    // Only the first domain line runs this block, since funcGroupsVec is nulled
            	    // afterwards. A domain that appears before seven alias blocks fails here.
            	    if (funcGroupsVec.size() < 7 ) throw new SecurityPolicyParseException("The number of function groups defined in security.policy file should not be less than seven according to the MIDP2.0 specification.");
                    functionGroups = new FunctionGroup[funcGroupsVec.size()];       funcGroupsVec.copyInto(functionGroups);
                    funcGroupsVec = null;       // fg release
                }
                try 
                {
				    String domainName = line.split("\\s*:\\s*")[1];
				    Hashtable<String, Level> levelTable = new Hashtable<String, Level>(7);
				    while (true) 
				    {
				        line = in.readLine();
				        if (line == null)   break;
				        line = line.trim();
					    // An entry has the form "setting: group", e.g. "allow: net_access" splits
					    // into ["allow", "net_access"]. A group name not among functionGroups
					    // aborts the parse.
					    String[] lineTokens = line.split("\\s*:\\s*");
					    boolean groupNameFound = false;
					    String groupName = null;
					    for (FunctionGroup group : functionGroups) 
					    {
					        if (group.getName().equals(lineTokens[1])) 
					        {
						        groupName = group.getName(); 
						        groupNameFound = true;
						        break;
					        }
					    }
					    if (!groupNameFound)    throw new SecurityPolicyParseException("Undefined function group name.");
					    Level level = null;
				        if ("allow".equals(lineTokens[0])) 
				        {
					        level = new Level(1, 1);
					    } 
				        else 
				        {
					        // For "user(oneshot)" this gives ["user", "oneshot)"], so Level
					        // receives "oneshot" first and "user" second.
					        String[] settingTokens = lineTokens[0].split("\\(");
					        level = new Level(settingTokens[1].replace(")", ""), settingTokens[0]);
					    }
					    levelTable.put(groupName, level);
	                    // The table is keyed by group name, so a repeated group overwrites an
	                    // entry instead of adding one. The domain is stored once every distinct
	                    // group has a level, and dropped if the file ends sooner.
	                    if (levelTable.size() == functionGroups.length) 
	                    {
					        domainsVec.add(new Domain(domainName, levelTable));
					        break;
					    }
                    }
                } 
                catch (IOException e) 
                {
                	throw e;
                } 
                catch (SecurityPolicyParseException e) 
                {
    				throw e;
                } 
                catch (Exception e) 
                {
                	throw new SecurityPolicyParseException("Error occured while parsing the function group part of the security.policy file.");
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
    
    public Domain getDomain(String name) 
    {
        if(name!=null)
        {
	    	for (Domain domain : domains) 
		    {
	    		Logger.setInformationLog("policy domain", domain.getName()); 
	    		// Renames the stored domain in place. The match below is case-sensitive, so this
	    		// domain is found only as "thirdparty". Each domain visited is also logged.
	    		if (domain.getName().equals("ThirdParty")) 
	    		{
	                domain.setName("thirdparty");
	            }
	            if (domain.getName().equals(name)) 
	            {
	                return domain;
	            }
	    	}
        }
        // A null name or no matching domain gives null.
        return null;
    }
}
