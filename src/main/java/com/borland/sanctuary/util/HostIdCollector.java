/*
 * Gathers machine identifiers for licence checking by replaying a masked script of rules from the
 * install directory. load() reads the script line by line into the shared reader;
 * runMatchedCommand() and matchOroPattern() pull their following lines from that same reader. Each
 * rule tests a system property, runs a command, and scans its output with either the wildcard
 * matcher matchPattern() or an ORO regex. Hits go into the fixed host and flex id tables through
 * addHostId() and addFlexId(). load() must run before any id query or print, and getInstance() and
 * getHostIds() trigger it lazily.
 */
package com.borland.sanctuary.util;

import com.borland.sanctuary.lm.mgr.SlipException;
import com.oroinc.text.regex.MatchResult;
import com.oroinc.text.regex.Perl5Compiler;
import com.oroinc.text.regex.Perl5Matcher;
import com.oroinc.text.regex.Perl5Pattern;
import com.oroinc.text.regex.Perl5StreamInput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;

/**
 * Everything is static except the print and containsId helpers, so all callers share one set of id
 * tables and one parse state.
 */
public class HostIdCollector 
{
    /**
     * Stays null until load() succeeds, and is reset to null when the licence directory lookup
     * throws.
     */
    private static HostIdCollector instance = null;
    /**
     * Cursor over the unmasked script, shared so the match helpers can consume the lines that
     * belong to the rule being processed.
     */
    static BufferedReader reader = null;
    static BufferedReader commandReader = null;
    /**
     * Reusable buffer for the digits collected by matchPattern; each branch turns it into a string
     * before recursing, so the recursion does not overwrite a result still in use.
     */
    static StringBuffer scratch = new StringBuffer();
    static String installDir = null;
    static String fileSeparator = null;

    /**
     * Script line keys; each is stripped from the front of a line to leave the value that follows.
     */
    final static String propertyPrefix = "property = ";
    final static String propertyMatchPrefix = "propertyMatch = ";
    final static String propertyOroMatchPrefix = "propertyOroMatch = ";
    final static String commandPrefix = "command = ";
    final static String answerPrefix = "answer = ";
    final static String oroTypePrefix = "oroType = ";
    final static String misclibName = "misclib"; 
    final static String zcommandPath = "flexlm/zcommand.class";

    final static boolean verbose = false;
    final static boolean enabled = true;
    final static boolean traceEnabled = false;
    final static boolean dryRun = false;
    final static boolean logging = false;
    final static boolean strict = false;
    
    /**
     * Substitution table used by normalize when building command lines; load() fills the second
     * column with the install directory and the file separator.
     */
    static String[][] replacements = { 
	    {"$TGH", ""},
	    {"$/", ""},
    };
    
    /**
     * Slots are filled from the front with no gaps, so the first null marks the end of the
     * collected ids.
     */
    static String[] hostIds = null;
    static String[] flexIds = null;
    /**
     * Capacity of each id table; ids beyond this count are silently dropped by addHostId and
     * addFlexId.
     */
    final static int MAX_IDS = 64;

    /**
     * Regex objects exist only while load() runs the script and are cleared to null afterwards.
     */
    static Perl5Matcher matcher = null;
    static Perl5Compiler compiler = null;
    static Perl5StreamInput input = null;

    //
    // creates only one instance of HostIdCollector.
    //
    public static HostIdCollector getInstance(File path) throws SlipException 
    {
	// Only the first call loads; later calls return the same instance and ignore the path
	// argument.
	if (instance == null) 
	{
	    try {
	        load(path);
	    } 
	    catch (SlipException ex) 
	    {
	        throw ex;
	    }
	}
	return instance;
    }
  
    public static String[] getHostIds(File path) throws SlipException 
    {
	int i,j;
	j = 0;
	if (instance == null) {
	    try {
	        load(path);
	    } 
	    catch (SlipException ex) 
	    {
	        throw ex;
	    }
	}
	// Two passes: count the non-null slots, then copy them into an exact-size array, so the caller
	// never sees nulls.
	for (i = 0; i < MAX_IDS; i++) 
	{
	    if (hostIds[i] != null) 
	    {
    	        j++;
	    }
	}
	String[] retVal = new String [j];
	j = 0;
	for (i = 0; i < MAX_IDS; i++) 
	{
	    if (hostIds[i] != null) 
	    {
	    	retVal[j] = hostIds[i];
	    	j++;
	    }
	}
	return retVal;
    }
  
    public void printHostIds() 
    {
	int i;
	for (i = 0; i < MAX_IDS; i++) 
	{
	    if (hostIds[i] != null) 
	    {
	        System.out.println("hostId=" + hostIds[i]);
	    }
	}
    }

    public void printFlexIds() 
    {
	int i;
	for (i = 0; i < MAX_IDS; i++) 
	{
	    if (flexIds[i] != null) 
	    {
	        System.out.println("flexId=" + flexIds[i]);
	    }	
	}
    }	
  
    /**
     * Ignores null, empty and the two all-same-digit eight-character values, then appends to the
     * first free slot unless an equal id is already stored.
     */
    public static void addHostId(String id) 
    {
	int i;
	if (id == null) 
	{
	    return;
	}
	if (id.length() == 0) 
	{
	    return;
	}
	if (id.equals("ffffffff")) 
	{
	    return;
	}
	if (id.equals("00000000")) 
	{
	    return;
	}
	// Because slots have no gaps, reaching a null slot means the id was not seen earlier, so the
	// duplicate check covers every stored id.
	for (i = 0; i < MAX_IDS; i++) 
	{
	    if (hostIds[i] == null) 
	    {
		hostIds[i] = id;
		return;
	    }
	    if (hostIds[i].equals(id)) 
	    {
		return;
	    }
	}
    }
  
    public static void addFlexId(String id) 
    {
	int i;
	if (id == null) 
	{
	    return;
	}
	if (id.length() == 0) 
	{
	    return;
	}
	if (id.equals("ffffffff")) 
	{
	    return;
	}
	if (id.equals("00000000")) 
	{
	    return;
	}
	for (i = 0; i < MAX_IDS; i++) 
	{
	    if (flexIds[i] == null) 
	    {
		flexIds[i] = id;
		return;
	    }
	    if (flexIds[i].equals(id)) 
	    {
		return;
	    }
	}
    }
  
    /**
     * Builds "host/user/os"; if the host name lookup throws, the result starts with "/", for
     * example "/jdoe/Linux".
     */
    public static String getHostInfo() 
    {
	String retVal = "";
	String s = null;
	try 
	{
	    s = InetAddress.getLocalHost().getHostName();
	    retVal = s;
	}
	catch (Throwable ex) 
	{
	    // don't put out any error messages if it doesn't work...
	} 
	s = System.getProperty("user.name");
	if (s != null) 
	{
	    retVal = retVal + "/" + s;
	}
	s = System.getProperty("os.name");
	if (s != null) 
	{
	    retVal = retVal + "/" + s;
	}
	return(retVal);
    }
  
    /**
     * Decides whether load() may fall back to getHostInfo; for a known platform no such fallback
     * is stored.
     */
    private static boolean isKnownPlatform() 
    {
	String osName = System.getProperty("os.name");
	if (osName == null) 
	{
	    // A missing os.name counts as known, which suppresses the host info fallback.
	    return(true); 
	}
	osName = osName.toLowerCase(); // incase windows sets a diff case
	if (osName.indexOf("windows") != -1) 
	{
	    return(true);
        }
	if (osName.indexOf("sunos") != -1) 
	{
	    return(true);
        }
	if (osName.indexOf("hp-ux") != -1) 
	{
	    return(true);
        }
	// add other platforms here... this assumes platform not listed is not known
	return(false);
    }
  
    /**
     * Checks the host table first and then the flex table; null and empty ids never match.
     */
    public boolean containsId(String id) 
    {
	int i;
	if (id == null) {
	    return(false);
	}
	if (id.length() == 0) 
	{
	    return(false);
	}
	for (i = 0; i < MAX_IDS; i++) 
	{
	    if (id.equals(hostIds[i])) 
	    {
	    	return(true);
	    }
	}
	for (i = 0; i < MAX_IDS; i++) 
	{
	    if (id.equals(flexIds[i])) 
	    {
	    	return(true);
	    }
	}
	return(false);
    }
  
    /**
     * Allocates fresh tables, which discards every id collected by an earlier load.
     */
    public static void resetIds() 
    {
	int i;
	hostIds = new String [MAX_IDS];
	flexIds = new String [MAX_IDS];
	for (i = 0; i < MAX_IDS; i++) 
	{
	    hostIds[i] = null;
	    flexIds[i] = null;
	}
    }
  
    /**
     * Runs the whole collection: licence directory setup, script replay, fallbacks, and finally
     * the optional -hostid or -flexid print-and-exit.
     */
    public static void load(File path) throws SlipException 
    {
	String[] licenseFiles;
	if (instance == null) 
	{
	    instance = new HostIdCollector();
	}
        try {
            // The licence file list is fetched before the directory is switched to path, while
            // installDir is read after the switch.
            LicenseDirectory.getInstance();
	    licenseFiles = LicenseDirectory.getLicenseFiles();
	    LicenseDirectory.getInstance();
	    LicenseDirectory.setLicenseDir(path.toString());
	    LicenseDirectory.getInstance();
	    installDir = LicenseDirectory.getLicenseDir();	    

        } catch (SlipException ex) {
            // Clearing the instance lets a later getInstance or getHostIds call retry the load.
            instance = null;
            throw ex;
        }	
	fileSeparator = System.getProperty("file.separator");
	// Must be set before the script runs, because command lines are normalized with these
	// replacements.
	replacements[0][1] = installDir;
	replacements[1][1] = fileSeparator;
	resetIds();
	compiler = new Perl5Compiler();
	matcher = new Perl5Matcher();
	//
	//  The misclib file is masked: each byte is XOR'ed with the
	//  low byte of its position in the file.
	//
	String misclibTxt = readXorFile(installDir + fileSeparator + misclibName, zcommandPath);
	// With no readable script, load() returns here with empty tables and skips both the fallbacks
	// and the argument check.
	if (misclibTxt == null) 
	{
	    return;
	}
	String line;
	String prop;
	String propertyString;
	reader = null;
	try 
	{
	    reader = new BufferedReader(new StringReader(misclibTxt));
	    while (true) 
	    {
		line = reader.readLine();
		if (line == null) 
		{
                    break;
		}
		// Lines that are not property lines are skipped, including the rule lines of a property
		// that was not set.
		if (line.startsWith(propertyPrefix) == false) 
		{
		    continue;
		}
		prop = line.substring(propertyPrefix.length());
		// The rest of the line names a Java system property; a rule applies only when that
		// property is set.
		propertyString = System.getProperty(prop);
		if (propertyString == null) 
		{
		    continue;
		}
		// The property value is lowercased and stripped of blanks and tabs, for example "Windows
		// NT" becomes "windowsnt".
		propertyString = normalize(propertyString, true, true, false);
		line = reader.readLine();
		if (line == null) 
		{
                    break;
		}
		// The line after the property line chooses the matcher: a wildcard pattern or an ORO
		// regex.
		if (line.startsWith(propertyMatchPrefix)) 
		{
		    line = line.substring(propertyMatchPrefix.length());
		    runMatchedCommand(propertyString, line);
		} 
		else if (line.startsWith(propertyOroMatchPrefix)) 
		{
		    line = line.substring(propertyOroMatchPrefix.length());
		    matchOroPattern(propertyString, line);
		}
    	    }
    	}
	catch(Throwable ex) 
	{
    	   // don't print out message... just continue!
	}
	finally 
	{
	   try 
	   {
	       if (reader != null) 
	       {
	           reader.close();
	       }
	   } 
	   catch (Throwable ex) {}
	}		
	// When no host id was found, the first flex id takes its place, and that may still be null.
	if (hostIds[0] == null) 
	{
	    hostIds[0] = flexIds[0];
	}
	// As a last resort on an unrecognised platform, the host/user/os string becomes the only host
	// id.
	if (hostIds[0] == null) 
	{
	    if (!isKnownPlatform()) 
	    {
	        hostIds[0] = getHostInfo();
	    }
	}
	reader = null;
	matcher = null;
	compiler = null;
	input = null;
	boolean noConsole = false;
	// The console actions below are suppressed only when this property's value is literally its
	// own name.
	String BFOOCmdLine = System.getProperty("together.nocon");
      	if(BFOOCmdLine != null && "together.nocon".equals(BFOOCmdLine))
      	{
            noConsole = true;
      	}
	if (licenseFiles != null) 
	{
	    if (licenseFiles.length > 0) 
	    {	
	        // A first licence entry of -hostid or -flexid turns the call into a command-line query
	        // that prints the table and ends the JVM.
	        if (licenseFiles[0] != null && noConsole == false) 
	        {  		
		    if (licenseFiles[0].equals("-hostid")) 
		    {			
		    	instance.printHostIds();
		        System.exit(0);
		    }
		    else if (licenseFiles[0].equals("-flexid")) 
		    {
		    	instance.printFlexIds();
		    	System.exit(0);
		    } 	
	        }  	
	    }
	}	
    }
  
    /**
     * The property value must match the wildcard pattern without recording ids; only then is the
     * next script line taken as the command.
     */
    public static void runMatchedCommand(String propertyString,
				       String propertyMatch)
	                       throws IOException 
    {
	if (matchPattern(propertyString, propertyMatch, false) == false) 
	{
	    return;
	}
	// Reads from the shared script reader, so the lines consumed here are not seen again by the
	// loop in load().
	propertyString = reader.readLine();
	if (propertyString == null) 
	{
	    return;
	}
	if (propertyString.startsWith(commandPrefix) == false) 
	{
            return;
        }
	propertyString = propertyString.substring(commandPrefix.length());
	// Only substitution is applied, so the command keeps its case and blanks while the $TGH and $/
	// keys are expanded.
	propertyString = normalize(propertyString, false, false, true);
	String cmdOutput = runCommandOutput(propertyString);
	// Each answer line is tried against every output line, and the list ends at the first line
	// that is not an answer line; that ending line is consumed here.
	while (cmdOutput != null) 
	{
	    String propertyStr = reader.readLine();
	    if (propertyStr == null) 
	    {
		return;
	    }
	    if (propertyStr.startsWith(answerPrefix) == false) 
	    {
		return;
	    }
	    propertyStr = propertyStr.substring(answerPrefix.length());
	    boolean match = false;
	    // recovery true makes matchPattern record each id it extracts, so the match result itself
	    // is not used.
	    commandReader = new BufferedReader(new StringReader(cmdOutput));
	    while (true) 
	    {
	    	String cmdString = commandReader.readLine();
		if (cmdString == null) 
		{
		    commandReader.close();
		    commandReader = null;
		    break;
		}
		match = matchPattern(cmdString, propertyStr, true);
		if (match) 
		{
		    // the ids are collected by matchPattern itself
		}
	    }
    	}
    }
  
    /**
     * Regex form of a rule: the property line regex gates the command, and each following answer
     * and oroType pair extracts ids from the command output.
     */
    public static void matchOroPattern(String propertyString, String propertyMatch) 
    {
	boolean match = false;
	Perl5Pattern qualifyPattern = null;
	Perl5Pattern detailPattern = null;
	try 
	{
	    // Patterns compile case-insensitive; a bad gate pattern prints the compiler message and
	    // skips the rule.
	    qualifyPattern = (Perl5Pattern) compiler.compile(propertyMatch, Perl5Compiler.CASE_INSENSITIVE_MASK);
	}
	catch (Throwable ex) 
	{
	    System.out.println(ex.getMessage());
        return;
	}
	// The stream input is consumed by matching, so a new one is built for each string to search.
	input = new Perl5StreamInput(new StringReader(propertyString));
	try 
	{
	    if (matcher.contains(input, qualifyPattern) == true) 
	    {
	        String propertyStr = reader.readLine();
	        if (propertyStr == null) 
	        {
		    return;
	        }
	        if (propertyStr.startsWith(commandPrefix) == false) 
	        {
                    return;
	        }
	        propertyStr = propertyStr.substring(commandPrefix.length());
	        propertyStr = normalize(propertyStr, false, false, true);
	        // If the command yields no output, the loop below is skipped and the answer lines stay
	        // unread in the shared reader.
	        String cmdOutput = runCommandOutput(propertyStr);
	        while (cmdOutput != null) 
	        {
		    propertyStr = reader.readLine();
		    if (propertyStr == null) 
		    {
		        return;
		    }
		    if (propertyStr.startsWith(answerPrefix) == false) 
		    {
		        return;
		    }
		    propertyStr = propertyStr.substring(answerPrefix.length());
		    // Each answer line must be followed by an oroType line, which names the table that
		    // receives the ids.
		    String oroTypeStr = reader.readLine();
		    if (oroTypeStr == null) 
		    {
		        return;
		    }
		    if (oroTypeStr.startsWith(oroTypePrefix) == false) 
		    {
		        return;
		    }
		    try 
		    {
		        detailPattern = (Perl5Pattern) compiler.compile(propertyStr, Perl5Compiler.CASE_INSENSITIVE_MASK);
		    }
		    catch (Throwable ex) 
		    {
		        return;
		    }
		    input = new Perl5StreamInput(new StringReader(cmdOutput));
		    while (true) 
		    {
		        // Repeated contains calls on the same stream input walk through successive
		        // matches, so every id in the output is visited.
		        match = matcher.contains(input, detailPattern);
		        if (!match) 
		        {
			    break;
		        }
		        MatchResult mr = matcher.getMatch();
		        // The first capture group is the id; a pattern without a participating group ends
		        // the scan.
		        String id = mr.group(1);
			if (id==null) 
			{
			    break;
			}
			// the oroType line tells which kind of id was matched
			if (oroTypeStr.endsWith("$H8")) 
			{
			    // An oroType ending in none of the three known tokens leaves matched ids
			    // unrecorded, though the scan continues.
			    addHostId(id);
			    continue;
			}
			if (oroTypeStr.endsWith("$MAC")) 
			{
			    addHostId(id);
			    continue;
			}
			if (oroTypeStr.endsWith("$FLEX")) 
			{
			    addFlexId(id);
			}
		    };
		input = null;
	    };	
	    };
	} catch (Throwable ex) 
	{
	    
	}
	return;
    }
  
    /**
     * Single left-to-right pass; at each position, substitution keys are tried first in table
     * order, then blanks may be dropped and the character lowercased.
     */
    public static String normalize(String input, boolean lc, boolean trimBlanks,
				 boolean doSub) 
    {
	StringBuffer output = new StringBuffer();
	int n = input.length();
	int m = replacements.length;
	char ch;
	int i = 0;
	while (i < n) 
	{
	    if (doSub) 
	    {
                boolean match = false;
		for (int j = 0; j < m; j++) 
		{
		    String key = replacements[j][0];
		    String replacement = replacements[j][1];
		    // With installDir "/opt/app" and separator "/", the input "$TGH$/bin" becomes
		    // "/opt/app/bin".
		    if (input.indexOf(key, i) == i) 
		    {
			output.append(replacement);
			i += key.length();
			match = true;
			break;
		    }
		}
		if (match) 
		{
		    continue;
		}
	    }
	    ch = input.charAt(i);
	    // Replacement text is appended as is, so it is never lowercased or stripped of blanks.
	    if (trimBlanks == true) 
	    {
		if (ch == ' ') 
		{
	    	    i++;
 	    	    continue;
		}
		if (ch == '\t') 
		{
	    	    i++;
	    	    continue;
		}
	    }
	    if (lc == true) 
	    {
	    	ch = Character.toLowerCase(ch);
	    }
	    output.append(ch);
	    i++;
	}
	return(output.toString());
    }
  
    /**
     * Recursive matcher that consumes the input from the front: $H8, $I8, $MAC0, $MAC1 and $FLEX
     * tokens consume an id-shaped prefix and "*" skips characters. Any other character must equal
     * the next input character. With recovery set, an id is recorded only when the rest of the
     * pattern also matches.
     */
    public static boolean matchPattern(String input, String pattern,
				     boolean recovery) 
    {
	int n = input.length();
	int pn = pattern.length();
	// Both empty counts as a match; an empty input otherwise matches only the pattern "*".
	if ((pn == 0) && (n == 0)) 
	{
	    return(true);
	}
	if (pn == 0) 
	{
	    return(false);
	}
	if (n == 0) 
	{
	    if (pattern.equals("*")) 
	    {
		return(true);
	    }
	    return(false);
	}
	String m = null;
	String pTrim = null;
	String iTrim = null;
	int i = 0;
	boolean result = false;
	// *** $H8 specific code
	if (pattern.startsWith("$H8")) 
	{ 
	    // *** almost the same as the $I8 or $MAC0 routines
	    pTrim = pattern.substring(3);
	    // Eight hex digits are required, kept in their original case, for example "0A1B2C3D eth0"
	    // gives "0A1B2C3D" and leaves " eth0".
	    if (n < 8) 
	    {
		return(false);
	    }
	    m = input.substring(0, 8);
	    iTrim = input.substring(8);
	    // scan from start of input
	    for (i = 0; i < 8; i++) 
	    {
		char ch = Character.toLowerCase(input.charAt(i));
		// process all valid characters
		if ((ch >= '0') && (ch <= '9')) 
		{
		    continue;
		}
		if ((ch >= 'a') && (ch <= 'f')) 
		{
		    continue;
		}
	       	return(false);
	    }
	    result = matchPattern(iTrim, pTrim, recovery);
	    if ((result == true) && (recovery == true)) 
	    {
		addHostId(m);
	    }
	    return(result);
	}
	// *** $I8 specific code
	if (pattern.startsWith("$I8")) 
	{ 
	    // *** almost the same as the $H8 or $MAC0 routines
	    pTrim = pattern.substring(3);
	    // Input shorter than two characters matches at once without recording an id or checking
	    // the rest of the pattern.
	    if (n < 2) 
	    {
	    	return(true);
	    }
	    scratch.setLength(0);
	    char ch;
	    int j = 0;

	    // scan from start of input
	    for (i = 0; i < n; i++) 
	    {
		ch = input.charAt(i);
		// allow only valid characters
		if ((ch >= '0') && (ch <= '9')) 
		{
		    scratch.append(ch);
		    j++;
		    continue;
		}
		break;
	    }
	    // At least two leading decimal digits are needed, for example "12345 x" gives "12345" and
	    // leaves " x".
	    if (j < 2) 
	    {
		return(false);
	    }
	    m = scratch.toString();
	    try 
	    {	
		// A run of digits too long for an int makes parseInt throw, and the catch turns that into
		// no match.
		int testInt = Integer.parseInt(m, 10);
		if (testInt == 0) 
		{
		    return(false);
		}
		if (testInt == -1) 
		{	
		    return(false);
		}
	    } catch(Throwable ex) 
	    {
	    	return(false);
            }
	    iTrim = input.substring(i);
	    result = matchPattern(iTrim, pTrim, recovery);
	    if ((result == true) && (recovery == true)) 
	    {
		addHostId(m);
	    }
	    return(result);
	}
	// *** $MAC0 specific code
	if (pattern.startsWith("$MAC0")) 
	{ 
	    // *** almost the same as the $H8 or $I8 routines
	    pTrim = pattern.substring(5);
	    // Reads six octets of up to two hex digits, each of the first five ended by ':' or '-' and
	    // the last by its second digit or a blank or tab.
	    if (n < 6) 
	    {
	    	return(false);
	    }
	    scratch.setLength(0);
	    int j = 0;
	    int k = 0;
	    // scan from start of input
	    for (i = 0; i < 6; i++) 
	    {
		// The inner j loop reads at most three characters for each of the first five octets and at
		// most two for the last.
		for (j = 0; j < 3; j++) 
		{
		    // the last octet has no separator after it
		    if ((i == 5) && (j == 2)) 
		    {
			break;
		    }
		    // Running out of input inside an octet fails the match, so the end-of-input case with
		    // a zero character below is never reached.
		    if (n <= k) 
		    {
			return(false);
		    }
		    // For example "00:1A:2b:3c:4d:5e x" yields "001a2b3c4d5e" with k at 17; single-digit
		    // octets are not padded, so the result can be shorter than twelve digits.
		    char ch = '\0';
		    if (k < n) 
		    {
			ch = Character.toLowerCase(input.charAt(k));
		    }
		    k++;
			// allow only valid characters, ":" and "-"
		    if (j < 2) 
		    {
		    	if ((ch >= '0') && (ch <= '9')) 
		    	{
			    scratch.append(ch);
			    continue;
		    	}
		    	if ((ch >= 'a') && (ch <= 'f')) 
		    	{
			    scratch.append(ch);
			    continue;
		    	}
		    }
		    if (ch == ':') 
		    {
		        break;
		    }
		    if (ch == '-') 
		    {
		        break;
		    }
		    // the last octet may be ended by a blank
		    if ((i == 5) && (j > 0) && (ch == '\0')) 
		    {
			break;
		    }
		    if ((i == 5) && (j > 0) && (ch == ' ')) 
		    {
			break;
		    }
		    if ((i == 5) && (j > 0) && (ch == '\t')) 
		    {
			break;
		    }
	            return(false);
		}
	    }
	    // The all-zero and all-f twelve-digit addresses are rejected.
	    m = scratch.toString();
	    if (m.equals("000000000000")) 
	    {
		return(false);
	    }
	    if (m.equals("ffffffffffff")) 
	    {
		return(false);
	    }
	    iTrim = input.substring(k);
	    result = matchPattern(iTrim, pTrim, recovery);
	    if ((result == true) && (recovery == true)) 
	    {
		addHostId(m);
	    }
	    return(result);
	}
	// *** $MAC1 specific code
	if (pattern.startsWith("$MAC1"))
	{ 
	    // Twelve contiguous hex digits, lowercased, with the same rejection of all-zero and all-f
	    // values.
	    pTrim = pattern.substring(5);
	    if (n < 12) 
	    {
	    	return(false);
	    }
	    scratch.setLength(0);
	    for (i = 0; i < 12; i++) 
	    {
		char ch = Character.toLowerCase(input.charAt(i));
		// allow only valid characters
		if ((ch >= '0') && (ch <= '9')) 
		{
	    	    scratch.append(ch);
		    continue;
		}
	        if ((ch >= 'a') && (ch <= 'f')) 
		{
	    	    scratch.append(ch);
		    continue;
		}
	        return(false);
    	    } 
	    m = scratch.toString();
	    if (m.equals("000000000000")) 
	    {
	        return(false);
	    }
	    if (m.equals("ffffffffffff")) 
	    {
	        return(false);
	    }
	    iTrim = input.substring(12);
	    result = matchPattern(iTrim, pTrim, recovery);
	    if ((result == true) && (recovery == true)) 
	    {
		addHostId(m);
	    }
	    return(result);
	}
	// *** $FLEX specific code
	if (pattern.startsWith("$FLEX"))
	{ 
	    // *** almost the same as the $MAC1 routine
	    pTrim = pattern.substring(5);
	    if (n < 12) 
	    {
	    	return(false);
	    }
	    scratch.setLength(0);
	    // The flags reject an id made only of '0' or only of 'f'; any mix passes, such as
	    // "00000000000f".
	    boolean isNonZero = false;
	    boolean isNonFF = false;
	    for (i = 0; i < 12; i++) 
	    {
		char ch = Character.toLowerCase(input.charAt(i));
		// allow only valid hex characters
		if ((ch >= '0') && (ch <= '9')) 
		{
		}
		else if ((ch >= 'a') && (ch <= 'f')) 
		{
		}
		else 
		{
	    	    return(false);
		}
  	    	scratch.append(ch);
		if (ch != '0') 
		{
		    isNonZero = true;
		}
		if (ch != 'f') 
		{
		    isNonFF = true;
		}
    	    } 
	    m = scratch.toString();
	    if ((isNonFF == false) || (isNonZero == false)) 
	    {
            	return(false);
	    }
	    iTrim = input.substring(12);
	    result = matchPattern(iTrim, pTrim, recovery);
	    if ((result == true) && (recovery == true)) 
	    {
		addFlexId(m);
	    }
	    return(result);
	}
	// *** asterisk specific code
	if (pattern.startsWith("*")) 
	{ 
	    // A lone "*" matches any rest of input, including an empty one.
	    if (pn < 2) 
	    {
	    	return(true);
            }
	    if (n == 0) 
	    {
		return(true);
	    }
	    // Tries every suffix that starts at positions 0 to n-1, so "*abc" matches "xxabc" by
	    // retrying at position 2.
	    for (i = 0; i < n; i++) 
	    {
		iTrim = input.substring(i);
		pTrim = pattern.substring(1);
		if (matchPattern(iTrim, pTrim, recovery)) 
		{
	    	    return(true);
		}
	    }
	    return(false);
	}
	// *** literal match specific code 
	// (this has to be after all other pattern rules)
	scratch.setLength(0);
	// scan from start of input
	char ch2 = pattern.charAt(0);
	// Literal step: the first characters must be equal, case included, and the rest is matched
	// recursively.
	char ch1 = input.charAt(0); 
	if (ch2 == ch1) 
	{
	    pTrim = pattern.substring(1);
	    iTrim = input.substring(1);
	    return(matchPattern(iTrim, pTrim, recovery));
	}
	return(false);
    }
  
    /**
     * Uses C:\TMP, then C:\TEMP, when it exists as a directory; otherwise the licence directory.
     */
    public static String getTempDir() 
    {
	String log = null;
	File tmpDir = new File("C:\\TMP");
	if (tmpDir.exists()) 
	{
	    if (tmpDir.isDirectory()) 
	    {
		log = tmpDir.getAbsolutePath();
		return(log);
	    }
	}
	File testDir = new File("C:\\TEMP");
	if (testDir.exists()) 
	{
	    if (testDir.isDirectory()) 
	    {
		log = testDir.getAbsolutePath();
		return(log);
	    }
	}
	LicenseDirectory.getInstance();
	log = LicenseDirectory.getLicenseDir();
	return(log);
    }
  
    /**
     * Returns the first name of the form base\N.tmp that does not exist yet, counting N up from 0;
     * the file itself is not created here.
     */
    public static File newTempFile() 
    {
	String baseName = getTempDir();
	File result = null;
	int i = 0;
	String name = null;
	while (true) 
	{
	    name = baseName + "\\" + new Integer(i).toString() + ".tmp";
	    result = new File(name);
	    if (result.exists() == false) 
	    {
		break;
	    }
	    i++;
	}
	return(result);
    }
  
    /**
     * The command is launched through oistart in the install directory, which writes its output to
     * the given file; after the wait, that file is opened for reading.
     */
    public static InputStream runCommandToFile(String cmdLine, File file) 
    {
	InputStream result = null;
	//
	// for Windows platforms - oistart -r writes the command output
	// to the given file, which is then read
	//
	try 
	{
            LicenseDirectory.getInstance();
	    // Both paths are quoted so blanks in directory names survive the command line split done
	    // by exec.
	    cmdLine = installDir + "\\" + "oistart -r -min -f " + "\"" + file.getAbsolutePath() + "\" -d " + "\"" + LicenseDirectory.getLicenseDir() + "\" " + cmdLine; 	
	    Process child = Runtime.getRuntime().exec(cmdLine);
    	    long exitValue = child.waitFor();		
	    result = new FileInputStream(file);
	}
	catch (Throwable ex) 
	{
	    result = null;
	}
	return(result);
    }
  
    public static String runCommandOutput(String cmdLine) 
    {
	String result = null;
	Process cmdProcess = null;
	InputStream cmdStream = null;
	byte[] buf = null;
	int nav = 0;
	File theFile = null;
	try 
	{
	    // On Windows the output comes through a temporary file; elsewhere it is read from the
	    // process stdout.
	    String osName = System.getProperty("os.name");
	    osName = osName.toLowerCase();
	    if (osName.indexOf("windows") != -1) 
	    {
		theFile = newTempFile();
		// If launching fails, the stream is null and available() throws, which the catch turns
		// into a null result.
		cmdStream = runCommandToFile(cmdLine, theFile);
    		nav = cmdStream.available();
	    }
	    else 
	    {
		// *** rerun the command until it produces output
		int retryCount = 0;
		long cmdDelay = -1;
		// Reruns the command up to nine times until some output is buffered; no output after that
		// gives null.
		while ((retryCount < 9) && (nav == 0)) 
		{
	    	    cmdProcess = Runtime.getRuntime().exec(cmdLine);
    	    	    cmdStream = cmdProcess.getInputStream();
 	    	    long exitValue = cmdProcess.waitFor();
	    	    Thread.sleep(1);
		    nav = cmdStream.available();	
		    retryCount++;
		}
	    }
	    if (nav < 1) 
	    {
		return(null);
	    }	
	    // Only the bytes reported as available are read, in one call, and decoded with the
	    // platform default charset.
	    buf = new byte [nav];
	    cmdStream.read(buf);
	    cmdStream.close();
	    cmdStream = null;		
	    result = new String(buf);	
	} 
	catch(Throwable ex) 
	{
	    result = null;
	} 
	finally 
	{
	    try 
	    {
		if (cmdStream != null) 
		{
		    cmdStream.close();
		    cmdStream = null;
		}
	    } 
	    catch(Throwable ex2) 
	    {
		// ignore
	    }
	    try 
	    {
		// The temporary file is deleted whether or not reading succeeded.
		if (theFile != null) 
		{
		    theFile.delete();
		}
	    }
	    catch (Throwable ex3) 
	    {
		// ignore
	    }
	}
	return(result);
    }
  
    /**
     * Returns null for a missing, empty or unreadable file; the second parameter is not read.
     */
    public static String readXorFile(String zcFileName, String zcFilePath)
	{
	String result = null;
	byte[] buf = null;
	int nav = 0;
	InputStream zcStream = null;
	//
	// the file is masked by XOR-ing each byte with the
	// low byte of its position in the file.
	//
	try 
	{
	    // The size comes from available(), and the whole file is taken in a single read.
	    zcStream = new FileInputStream(zcFileName);
	    nav = zcStream.available();
	    if (nav < 1) 
	    {
		return(null);
	    }
	    buf = new byte [nav];
	    zcStream.read(buf);
	    zcStream.close();
	    zcStream = null;
	    for (int i = 0; i < nav; i++) 
	    {
		// For example the byte at position 0x105 is combined with 0x05, so the mask repeats every
		// 256 bytes.
		buf[i] = (byte)(buf[i] ^ (i & 0xFF));
	    }
	    result = new String(buf);
	} 
	catch(Throwable ex) 
	{
	    result = null;
	} 
	finally 
	{
	    try 
	    {
		if (zcStream != null) 
		{
		    zcStream.close();
		}
	    } 
	    catch(Throwable ex2) 
	    {
		// ignore
	    }
	}
	return(result);
    }

    /**
     * Entry point with an empty body.
     */
    public static void main(String[] args) 
    {
    }
}
