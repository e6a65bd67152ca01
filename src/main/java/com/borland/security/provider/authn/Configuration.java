/*
 * Parses a JAAS-style login configuration file into per-realm AppConfigurationEntry arrays plus a
 * parallel map of TargetInfo records, and serves them through the
 * javax.security.auth.login.Configuration API. The constructor records the file's name and
 * directory as default properties, then parse drives a recursive-descent reader (realm, entry,
 * flag, options) over a StreamTokenizer. Each complete realm is handed to addAppConfiguration,
 * which derives its mechanism and adapter names. setParent must be called before
 * addPBEConfiguration or refresh, since both call back into the owning Configurations. write emits
 * stored realms in the same grammar, and migrate uses it to rewrite a file after folding its
 * "System" realm into a realms property.
 */
package com.borland.security.provider.authn;

import com.borland.security.core.TargetInfo;
import com.borland.security.util.PropertySwapper;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;

public class Configuration extends javax.security.auth.login.Configuration {
	/**
	 * Realm name to the entry array as parsed, MechanismConfigurator entries included;
	 * getAppConfigurationEntry strips those on read, while write and addAppConfiguration see them.
	 */
	HashMap _logModules = null;

	//target info map for config
	HashMap _target_info = null;
	/**
	 * Null only after the no-arg constructor, in which case parse reads nothing.
	 */
	String _fileName = null;
	String _index = null;
	/**
	 * Filled only when the file exists; option values are passed through PropertySwapper.replace
	 * with these before the system properties.
	 */
	Properties _defaultProps = new Properties();
	/**
	 * Live only while parse runs (nulled in its finally), so location and the token helpers work
	 * only inside parse.
	 */
	StreamTokenizer _st;

	/**
	 * Null until setParent; addPBEConfiguration and refresh call it without a check.
	 */
	Configurations _parent = null;

	public  Configuration() {
		_logModules =  new HashMap();
		_target_info = new HashMap();
	}

	public Configuration( String fileName) throws IOException {
		this( "", fileName);
	}
	/**
	 * Example: a file whose canonical path is /etc/app/jaas.conf yields jaas.config.name
	 * "jaas.conf" and jaas.config.path "/etc/app". A file that does not exist leaves both unset,
	 * and parse's FileReader then throws FileNotFoundException.
	 */
	public Configuration( String index, String fileName) throws IOException {  
		this();
		_index = index;
		_fileName = fileName;
		if( _fileName == null || _fileName.equals(""))
			throw new FileNotFoundException( "Config file for [" + _index + "] name passed is null or empty");
		File f= new File( _fileName);
		if( f.exists()) {
			String s = f.getCanonicalPath();
			int i = s.lastIndexOf( File.separator);
			if ( i >= 0) {
				_defaultProps.setProperty( "jaas.config.name", s.substring( i+1));
				_defaultProps.setProperty( "jaas.config.path", s.substring( 0, i));
			}
		}
		parse();
	}

	public String toString() {
		return "Configuration[" + _index + "]: " + _fileName + _logModules.keySet();
	}
	
	 public void setParent( Configurations parent){
		 _parent = parent;
	}

	/**
	 * Unknown names give null; otherwise a new array of copied entries, skipping every
	 * MechanismConfigurator entry because it only carries TargetInfo options and is not meant to
	 * be run as a login module.
	 */
	public AppConfigurationEntry[] getAppConfigurationEntry( String name){
		AppConfigurationEntry entries[] = (AppConfigurationEntry[]) _logModules.get( name);
		if ( entries == null) {
			return null;
		}

		ArrayList al = new ArrayList();
		for (int ii = 0; ii < entries.length; ii++) {
			if ( ! entries[ ii].getLoginModuleName().equals( "com.borland.security.spi.MechanismConfigurator")) {
				al.add( new AppConfigurationEntry( entries[ ii].getLoginModuleName(), entries[ ii].getControlFlag(), entries[ ii].getOptions()));
			}
		}
		return (AppConfigurationEntry[]) al.toArray( new AppConfigurationEntry[ al.size()]);
	}

	/**
	 * Does nothing when the realm already exists; otherwise registers one REQUIRED
	 * BackCompatLoginModule entry with no options and asks the parent to route the name here.
	 */
	public void addPBEConfiguration( String name){
		if( !_logModules.containsKey( name)) {
			AppConfigurationEntry entry = new AppConfigurationEntry("com.borland.security.provider.authn.BackCompatLoginModule", 
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap());
			AppConfigurationEntry[] entryArray = { entry };
			addAppConfiguration(name, entryArray);
			_parent.addApplication( name, this);
		}
	}

	public Set getAllAppNames(){
		return _logModules.keySet();
	}

	/**
	 * Names and both maps are snapshotted first because parse writes into the live maps as each
	 * realm completes, so a failure partway would leave a mix; the catch restores the snapshot.
	 * The parent is told to reload with the old names whether or not parsing succeeded.
	 */
	public void refresh(){
		Set s = new HashSet( _logModules.keySet());
		HashMap oldModules = new HashMap( _logModules);
		HashMap oldTargets = new HashMap( _target_info);
		try { 
			 parse();
		} catch( Exception e) { 
			 e.printStackTrace();
			 _logModules.clear();
			 _logModules.putAll( oldModules);
			 _target_info.clear();
			 _target_info.putAll( oldTargets);
		}
		_parent.reload( s, this);
	}

	/**
	 * Example: entries [MechanismConfigurator{mechanism=X}, LDAPLoginModule] give mechanismName X
	 * and adapterName "DN", since the absent "adapter" option leaves null and the LDAP entry then
	 * sets "DN". With no configurator the mechanism defaults to "GSSUP". A repeated name replaces
	 * both map entries.
	 */
	public void addAppConfiguration( String name,AppConfigurationEntry entries[] ){
		if( entries == null) {
			return;
		}
		TargetInfo info = new TargetInfo();
		info.realm = name;

		for( int i=0; i< entries.length; i++) {
			if( entries[ i].getLoginModuleName().equals( "com.borland.security.spi.MechanismConfigurator")) {
				// Only the array length is checked, so a configurator needs at least one other
				// entry beside it in the realm.
				if( entries.length < 2) {
					throw new IllegalArgumentException( "Realm " + name + " has no configured LoginModules in " + _fileName + " for [" + _index + "]");
				}
				if( info.mechanismName != null || info.adapterName != null) { 
					throw new IllegalArgumentException( "Duplicate MechanismConfigurator in realm " + name + " in " + _fileName + " for [" + _index + "]");
				}
				Map m = entries[i].getOptions();
				info.mechanismName = (String) m.get( "mechanism");
				info.adapterName = (String) m.get( "adapter");
			} else if( entries[ i].getLoginModuleName().equals( "com.borland.security.provider.authn.LDAPLoginModule")) {
				if( info.adapterName == null || info.adapterName.equals("GSSUP")) {
					info.adapterName = "DN";
				}
			}
		}
		if( info.mechanismName == null ) {
			info.mechanismName = "GSSUP";
		}

		_target_info.put( name, info);
		_logModules.put( name, entries);
	}

	/**
	 * Returns the live map, so callers see later parses and removals.
	 */
	public Map getTargetInfo() {
		return _target_info;
	}

	/**
	 * Parent routing for the name is left unchanged.
	 */
	public void removeAppConfiguration( String name){
		_logModules.remove( name);
		_target_info.remove( name);
	}

	/**
	 * resetSyntax also turns off number parsing, so numerals arrive as word tokens. Quoted strings
	 * of either kind come back with sval set and ttype equal to the quote char, and the four
	 * punctuation marks are single-character tokens that the lit helpers match.
	 */
	private void parse() throws FileNotFoundException, IOException {
		if( _fileName == null) {
			return;
		}

		Reader reader = new BufferedReader( new FileReader( _fileName));
		try {
		_st = new StreamTokenizer(reader);
		_st.resetSyntax();
		_st.whitespaceChars( 0, 32);
		_st.slashSlashComments( true);
		_st.slashStarComments( true);
		_st.quoteChar( '"');
		_st.quoteChar( '\'');
		_st.ordinaryChar( '{');
		_st.ordinaryChar( '}');
		_st.ordinaryChar( ';');
		_st.ordinaryChar( '=');
		_st.wordChars( 33,33);
		_st.wordChars( 35,38);
		_st.wordChars( 40,46);
		_st.wordChars( 48,58);
		_st.wordChars( 60,60);
		_st.wordChars( 62,90);
		_st.wordChars( 91,91);
		_st.wordChars( 93,122);
		_st.wordChars( 124,124);
		_st.wordChars( 126,126);
		while( realm() == true) ;
		} finally {
		//release parsing resources
		_st = null;
		// Runs on success and on error, so the file handle is released even when a realm fails to
		// parse.
		reader.close();
		}
	}

	/**
	 * Prefix for every parse error: file name, index in brackets, and current line number.
	 */
	private String location() {
		return _fileName + "[" + _index + "]" + ":" + _st.lineno() + ":";
	}

	/**
	 * Consumes one token and returns only if it is the char c. End of file raises EOFException
	 * rather than plain IOException so that realm can tell truncation apart from an unexpected
	 * token.
	 */
	private void lit( char c) throws IOException {
		switch( _st.nextToken()) {
		case StreamTokenizer.TT_EOF:
			throw new EOFException( location() + " Expecting " + c + ", got end-of-file");
		case StreamTokenizer.TT_WORD:
			throw new IOException( location() + " Expecting " + c + ", got " + _st.sval);
		case StreamTokenizer.TT_NUMBER:
		case StreamTokenizer.TT_EOL:
		default:
			if( _st.ttype == c) {
				return;
			} else {
				throw new IOException( location() + " Expecting " +c + ", got " + (char) _st.ttype);
			}
		}
	}
	private void openbrace() throws IOException {
		lit( '{');
	}
	private void semi() throws IOException {
		lit( ';');
	}
	private void closebrace() throws IOException {
		lit( '}');
	}
	private void equals() throws IOException {
		lit( '=');
	}
	/**
	 * Peeks one token; a non-EOF token is pushed back so the next read sees it again.
	 */
	private boolean eof() throws IOException {
		if( _st.nextToken() == StreamTokenizer.TT_EOF) {
			return true;
		}
		_st.pushBack();
		return false;
	}
	/**
	 * Accepts an unquoted word or a string in either quote kind; quoted tokens arrive with ttype
	 * set to the quote char, hence the two char cases.
	 */
	private String value() throws IOException {
		switch( _st.nextToken()) {
		case StreamTokenizer.TT_EOF:
			throw new EOFException( location() + " Expecting option value " + ", got end-of-file");
		case StreamTokenizer.TT_WORD:
		case '"':
		case '\'':
			return _st.sval;
		case StreamTokenizer.TT_EOL:
		case StreamTokenizer.TT_NUMBER:
		default:
				throw new IOException( location() + " Expecting option value " + ", got " + (char) _st.ttype);
		}
	}
	/**
	 * Accepts only an unquoted word token; the text s only labels the error message.
	 */
	private String identifier( String s) throws IOException {
		switch( _st.nextToken()) {
		case StreamTokenizer.TT_EOF:
			throw new EOFException( location() + " Expecting " + s + ", got end-of-file");
		case StreamTokenizer.TT_WORD:
			return _st.sval;
		case StreamTokenizer.TT_NUMBER:
		case StreamTokenizer.TT_EOL:
		default:
				throw new IOException( location() + " Expecting " + s + ", got " + (char) _st.ttype);
		}
	}

	/**
	 * Grammar per realm: name { entry; ... } ;. Example: app { A required; B optional x="1"; };
	 * reads entry A, then closebrace sees word B, so that token is pushed back and entry reads B
	 * before the closing brace succeeds. EOFException is rethrown so a truncated file fails
	 * instead of being read as another entry.
	 */
	private boolean realm() throws IOException {
		if( eof() == true) {
			return false;
		}
		String name = identifier( "<realmname>");
		openbrace();
		ArrayList l = new ArrayList();
		AppConfigurationEntry entry = entry();
		if( entry == null) {
			throw new IOException( location() + " Realm " + name + " has no entries");
		}
		do {
			l.add( entry);
			try {
				closebrace();
			} catch( EOFException ex) {
				throw ex;
			} catch ( IOException ioex) {
				_st.pushBack();
				entry = entry();
				if( entry != null) {
					continue;
				}
			}
			break;
		} while( true);

		semi();

		// Rule violations found by addAppConfiguration are rethrown as IOException with the parse
		// location, so callers of parse see one exception type.
		try { 
			addAppConfiguration( name, (AppConfigurationEntry[])l.toArray( new AppConfigurationEntry[l.size()]));
		} catch( IllegalArgumentException e) {
			throw new IOException( location() + " " + e.getMessage());
		}
		if( eof() == true) {
			return false;
		}
		return true;
	}
	/**
	 * An entry is module flag ; or module flag options ;. When the first semi fails its token is
	 * pushed back so options starts at the first option name.
	 */
	private AppConfigurationEntry entry() throws IOException {
		String s = module();
		AppConfigurationEntry.LoginModuleControlFlag f = flag();
		HashMap m = new HashMap();
		try {
			semi();
		} catch(IOException ioex) {
			_st.pushBack();
			options( m);
			semi();
		}
		return new AppConfigurationEntry( s, f, m);
	}
	private String module() throws IOException {
		return identifier("LoginModule name");
	}

	/**
	 * Lower-cased with the English locale so the match ignores case under any default locale; only
	 * the four full words are accepted, anything else throws.
	 */
	private AppConfigurationEntry.LoginModuleControlFlag flag() throws IOException {
		String s = identifier( "(required|requisite|sufficient|optional)");
		s = s.toLowerCase(Locale.ENGLISH);
		switch( s.charAt(0)) {
		case 'r':
			if( s.equalsIgnoreCase( "required")) {
				return AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
			} else if( s.equalsIgnoreCase( "requisite")) {
				return AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
			}
			break;
		case 's':
			if( s.equalsIgnoreCase( "sufficient")) {
				return AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
			}
			break;
		case 'o':
			if( s.equalsIgnoreCase( "optional")) {
				return AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
			}
			break;
		}
		throw new IOException( location() + " Expecting (required|requisite|sufficient|optional) " + " but found " + s);
	}
	/**
	 * Option names are lower-cased and a repeated name keeps its last value. Example: a=1 b=2;
	 * stores two options, and the ';' is left pushed back for entry to consume.
	 */
	private void options( Map m) throws IOException {
		Properties sysProps = System.getProperties();
		String name;
		String value;

		do {
			name = identifier( "option identifier or ';'");
			name = name.toLowerCase(Locale.ENGLISH);
			equals();
			value = value();

			value = PropertySwapper.replace( sysProps, PropertySwapper.replace( _defaultProps, value));
			m.put( name, value);
			// the token after the value is always pushed back: ';' ends the options, anything else starts the next one
			try{
				semi();
			} catch (IOException e){
				continue;
			} finally {
				_st.pushBack();
			}
			break;
		} while( true);
	}

	/**
	 * Uses the filtered entries, so configurator entries are not listed, but each module line is
	 * followed by the realm's derived mechanism and adapter names.
	 */
	public String prettyPrint() {
		StringBuffer sb = new StringBuffer();
		AppConfigurationEntry entries[];
		String name;
		TargetInfo tinfo;

		Set s = getAllAppNames();
		for( Iterator it = s.iterator(); it.hasNext(); ) {
			name = (String) it.next();
			sb.append( " Realm " + name + "\n");
			entries = getAppConfigurationEntry( name);
			tinfo = (TargetInfo) _target_info.get( name);
			if( entries != null) {
				for( int i = 0; i < (entries.length); i++) {
					AppConfigurationEntry ace = entries[ i];
					sb.append( "	 Module name " + ace.getLoginModuleName() + "\n");
					sb.append( "	 Flag " + ace.getControlFlag().toString() + "\n");
					sb.append( "	 Options " + ace.getOptions().toString());
					sb.append("\n");
					sb.append("MechanismName =" + tinfo.mechanismName + "\n");
					sb.append("AdapterName ="+ tinfo.adapterName + "\n");
				}
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the raw entries, configurators included, so a re-parse rebuilds the same TargetInfo;
	 * realms and options come out in HashMap order, not file order, and every value is written in
	 * double quotes.
	 */
	public void write( java.io.PrintWriter pw) {

		pw.println();
		AppConfigurationEntry entries[];
		String name;

		Set s = getAllAppNames();
		for( Iterator it = s.iterator(); it.hasNext(); ) {
			name = (String) it.next();
			pw.println( name + " {");
			entries = (AppConfigurationEntry[]) _logModules.get( name);
			if (entries != null) {
				for( int i = 0; i < (entries.length); i++){
					AppConfigurationEntry ace = entries[i];
					if( ace != null) {
						pw.print( "    " + ace.getLoginModuleName()+" ");
						if( ace.getControlFlag().equals( AppConfigurationEntry.LoginModuleControlFlag.REQUIRED)) {
							pw.print("required");
						} else if (ace.getControlFlag().equals(AppConfigurationEntry.LoginModuleControlFlag.REQUISITE)) {
							pw.print( "requisite");
						} else if (ace.getControlFlag().equals(AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT)) {
							pw.print("sufficient");
						} else if (ace.getControlFlag().equals(AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL)) {
							pw.print( "optional");
						}

						Map options = ace.getOptions();
						if (options.size() > 0) {
							pw.println();
						}

						Iterator i1 = options.entrySet().iterator();
						while( i1.hasNext()) {
							Map.Entry me = (Map.Entry) i1.next();
							pw.print( "        " + me.getKey() + "=\"" + me.getValue() + "\"");
							if( i1.hasNext()) {
								pw.println();
							}
						}

						pw.println( ";");
					}
				}
			}
			pw.println( "};");
			pw.println();
		}
	}

	/**
	 * With the "migrate" system property set, args are the properties file and the config file;
	 * otherwise the parsed config of args[0] is printed.
	 */
	public static void main ( String args[]) {
	 	try {
			if( System.getProperty( "migrate", null) != null) {
				migrate( args[ 0], args[ 1]);
			} else {

				Configuration config = new Configuration(args[0]);
				System.out.println(config.prettyPrint());
			}
		} catch( Exception e){
			e.printStackTrace();
		}
	}


	/*
		System configuration is obsolete. Migrate the system configuration to the vbroker.properties files
		Remove the system configuration entry if necessary
     */
	public static void migrate( String vbps, String jaasconf) throws IOException {

		// Example: System entries with realm=A (a realm already in the file) and realm=B (a
		// ClientSideDataCollection module) give the property value "A,GSSUP#B". Other modules
		// become new single-entry realms without their "realm" option, and are also found by later
		// iterations as existing realms.
		Configuration c = new Configuration( "migrate", jaasconf);
		if( c.getAppConfigurationEntry( "Client") != null) {
			System.out.println( "Removing obsolete 'Client' configuration");
			c.removeAppConfiguration( "Client");
		}

		AppConfigurationEntry[] entries = c.getAppConfigurationEntry( "System");
		if( entries == null) {
			return;
		}
		c.removeAppConfiguration( "System");
		ArrayList al = new ArrayList();
		System.out.println( "Found 'System' configuration. The System configuration is obsolete.");
		System.out.println( "Processing 'System' configuration");
		for( int i = 0; i < entries.length; i++) {
			AppConfigurationEntry ace = entries[ i];
			String realm = (String) ace.getOptions().get( "realm");
			if( realm == null) {
				System.err.println( "Entry for LoginModule " + ace.getLoginModuleName() + "has no specified realm, ignoring");
				continue;
			} else if( c.getAppConfigurationEntry( realm) != null) {
				System.out.println( "Found valid realm in Configuration for " + realm + ", adding to login");
				al.add( realm);
				continue;
			} else if( ace.getLoginModuleName().equalsIgnoreCase( "com.borland.security.provider.authn.ClientSideDataCollection")) {
				System.out.println( "Adding credential collection for " + realm);
				al.add( "GSSUP#" + realm);
			} else {
				System.out.println( "Adding realm " + realm);
				HashMap m = new HashMap( ace.getOptions());
				m.remove( "realm");
				AppConfigurationEntry ace2 = new AppConfigurationEntry( ace.getLoginModuleName(), ace.getControlFlag(), m);
				AppConfigurationEntry entries2[] = { ace2 };
				c.addAppConfiguration( realm, entries2);
				al.add( realm);
			}
		}
		StringBuffer sb = new StringBuffer();

		for( Iterator i = al.iterator(); i.hasNext(); ) {
			sb.append( i.next());
			if( i.hasNext()) {
				sb.append( ",");
			}
		}
		PrintWriter pw;
		// Appended to the properties file with autoflush, leaving existing lines in place.
		pw = new PrintWriter( new FileWriter( vbps, true), true);
		pw.println( "");
		pw.println( "#Borland Migrator addition: this property corresponds to your ");
		pw.println( "#previously existing 'System' JAAS Configuration entry");
		pw.println( "vbroker.security.login.realms=" + sb.toString());

		pw.close();

		// Overwrites the config file with write output, so the file's comments and entry order are
		// not kept.
		pw = new PrintWriter( new FileWriter( jaasconf));
		c.write( pw);
		pw.close();

		System.out.println( "Migration complete");
	}

}
