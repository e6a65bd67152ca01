/*
 * Copies users and their group memberships from a serialized password file into two relational
 * tables over JDBC. The command-line path gathers settings from -D arguments, a userdbadmin.config
 * properties file and console prompts, in that order of precedence. It then connects, creates the
 * schema, migrates, closes and finally writes any prompted settings back to the config file. The
 * second constructor skips settings and schema creation and migrates through a connection the
 * caller supplies. The source file is read only after its stored SHA digest matches the digest of
 * the given password.
 */
package com.mivotro.security.passwordbe;

import com.borland.datastore.DataStore;
import com.borland.datastore.TxManager;
import com.mivotro.vbroker.util.DriverUsage;
import com.mivotro.vbroker.util.UnGuardedHashtable;
import com.mivotro.vbroker.util.UnGuardedVector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

public class MigrateFiledbRDB
{
	
	/**
	 * Any argument that is neither a help flag nor a -D setting prints usage and exits. The call
	 * order matters: createConnection fills every setting and creates the tables before
	 * migrateData uses _con, and storeConfigFile runs last so it can save what was prompted.
	 */
	public MigrateFiledbRDB(String args[]) throws Exception
	{
		for (int i=0; i<args.length; i++){
			if (args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("-help") || args[i].equalsIgnoreCase("-?") || args[i].equalsIgnoreCase("-usage")){
				usage(); 
				}
			else if (args[i].startsWith("-D")) processCmdProp(args[i]);
			else usage();
		}
		createConnection();
		migrateData();
		Close();
		storeConfigFile();
	}
	
	/**
	 * createTable is not called here, so both tables must already exist on the given connection; a
	 * null connection, or a null or empty file name or password, throws before anything is read.
	 */
	public MigrateFiledbRDB(Connection con, String srcDB, String Password) throws Exception
	{
		_con = con;
		_srcDBFILE = srcDB;
		_srcDBpassword = Password;
		if(_con == null ) throw new Exception("Unable to create Database connection");
		if(_srcDBFILE == null || _srcDBFILE.equals("")) throw new Exception("File DB name is null or empty");
		if(_srcDBpassword == null || _srcDBpassword.equals("")) throw new Exception("File DB password is null or empty");
		migrateData();
		Close();
	}
		
	/**
	 * Prints the usage information
	 */    
	    private void usage(){
	    	// usage ends the process with status 1, so no caller continues past it.
	    	System.out.println("Usage: migrate [<driver options>] [<migrate options>]");
	 		DriverUsage.printUsage ("DriverUsage.rawOptions");
	 		System.out.println("\n\nwhere <migrate options> are:");
	 		System.out.println("usage: migrate \n\n\nusage: migrate  -?, -h, -help, -usage Prints usage information");
	 		System.exit(1);
	 	}
	
	/**
	 * Creates the local database file and adds the destination user only when no file exists yet;
	 * an existing file ends the process with status 0 after asking the user to delete or rename
	 * it.
	 */
	private void createDataStore(){
		DataStore ds = new DataStore();
		File dsFile;
		try{
			
			ds.setFileName(_createDBFile);
			dsFile = new File(ds.getFileName());
			ds.setUserName(_destDBuserID);
			ds.setTxManager(new TxManager());
			if(!dsFile.exists()){
				System.out.println("Creating database");
			    ds.create();
			    	java.sql.Connection con=null;
			    	ds.addUser(con, _destDBuserID , _destDBpassword , 507);
			        ds.close();
					_dbCreated = true;
			    }		
			else
				{	
					 	ds.setPassword(_destDBpassword);
					 	System.out.println( " Database File found at " + dsFile.getAbsolutePath());
					 	System.out.println( " Please delete the file or rename it ");
					 	System.exit(0);
				}
			}						
		 catch(Exception e)
		 {
				System.out.println(e.getMessage());
				try { ds.close(); } catch (Exception ex) {}
				System.exit(0);
		      
		 }
		
	
	}
	
	/**
	 * processConfigFile fills only the settings still null after the -D arguments; each setting
	 * still missing is then prompted from standard input, and any prompt sets _saveProps.
	 */
	private void createConnection() throws Exception
	{
		try{
			processConfigFile();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			if (_srcDBFILE == null) {  System.out.print("Enter OLD password file name: "); _srcDBFILE = in.readLine(); _saveProps = true; }
			if (_srcDBpassword == null) { System.out.print("Enter access password for the file: "); _srcDBpassword = in.readLine();  _saveProps = true;}
			if (_destDBURL == null){System.out.print("Enter URL for the Database: "); _destDBURL = in.readLine(); _saveProps = true;}	
			// _dbProps must already be loaded by loadDBProps. A case-insensitive keyword in the
			// URL selects the driver and column type and overrides -D or config values, e.g.
			// "jdbc:oracle:thin:@host:1521:db" gives the ORACLE driver and "raw (30)".
			if (_destDBURL.toUpperCase().indexOf("ORACLE") >= 0 ){
				_destDBfileDBDriver =(String)( _dbProps.get("ORACLE")); 
				 _dbPasswordType = (String)( _dbProps.get("ORACLEDB"));
			}
			else if (_destDBURL.toUpperCase().indexOf("SYBASE") >= 0 ){
				_destDBfileDBDriver =(String)( _dbProps.get("SYBASE")); 
				 _dbPasswordType = (String)( _dbProps.get("SYBASEDB"));
			}
			else if (_destDBURL.toUpperCase().indexOf("BORLAND") >= 0 ){
				_destDBfileDBDriver =(String)( _dbProps.get("BORLAND")); 
				_dbPasswordType = (String)( _dbProps.get("BORLANDDB"));
			}
		
			if (_destDBfileDBDriver == null) { System.out.print("Enter JDBC Driver Name: "); _destDBfileDBDriver = in.readLine(); _saveProps = true;}
			
			if (_destDBuserID == null) { System.out.print("Enter the Database Access UserID: "); _destDBuserID = in.readLine(); _saveProps = true;}
			if (_destDBpassword == null) { System.out.print("Enter the Database Access Password: "); _destDBpassword = in.readLine(); _saveProps = true;}
			// A typed type gets " (30) " appended, so "varbinary" becomes "varbinary (30) "; an
			// empty answer leaves just " (30) ".
			if (_dbPasswordType == null) { System.out.print("Enter the Data type for storing binary data (hit enter if the database is JDS): ");
										   _dbPasswordType = in.readLine(); 
										   _dbPasswordType = _dbPasswordType +" (30) ";	_saveProps = true;
			}
							           		            				
			in.close();	
		}catch(Exception e){System.err.println( e.getMessage() ); System.exit(0); }
		// These checks run after the prompts, so an empty answer for the file name or password
		// ends the process.
		if (_srcDBFILE == null || _srcDBFILE.equals("")) { System.err.println( " Source file name is null or empty"); System.exit(0);}
		if (_srcDBpassword == null || _srcDBpassword.equals("")) { System.err.println( " Password is null or empty"); System.exit(0);}
		// The text after the last colon is taken as the local database file, e.g.
		// "jdbc:x:dslocal:users.jds" gives "users.jds".
		if(_destDBURL.toLowerCase().indexOf("dslocal")>=0){
			_createDBFile = _destDBURL.substring((_destDBURL.lastIndexOf(':'))+1, _destDBURL.length());
			createDataStore();
		}
		System.err.println(" Creating connection ");	
		try{
			// Loading the driver class lets it register with DriverManager before getConnection
			// looks up the URL.
			Class.forName(_destDBfileDBDriver);
			_con = DriverManager.getConnection(_destDBURL,  _destDBuserID , _destDBpassword); 
		}	
		catch( Exception e ) {System.err.println( e.getMessage() ); System.exit(0);}
		createTable();
	}	

	/**
	 * Issues plain CREATE TABLE statements; if either table already exists, the SQLException ends
	 * the process. The password column type is spliced into the SQL text from _dbPasswordType.
	 */
	private void createTable( ) 
	{
		Statement stmt = null;
		PreparedStatement pstmt = null;
		try {
			stmt = _con.createStatement();
		   	String sql = " create table BESUserTable ( userName varchar(35) , password " + _dbPasswordType+")" ;
		   	stmt.executeUpdate(sql);
		   	sql = " create table BESUserGroupTable ( userName varchar(35) , groupName varchar(35)) ";
		   	stmt.executeUpdate(sql);
		   	stmt.close();
		   			System.out.println("Schema Created");
			}
			catch( SQLException e ) {System.err.println( e.getMessage() );System.exit(0);}
		
	}
	
	/**
	 * A failure to close prints the message and ends the process.
	 */
	protected void Close(){
		try{
			_con.close();
		}
		catch (SQLException e){System.err.println( e.getMessage() );System.exit(0);}
	}

	/**
	 * The file holds an int digest length, that many digest bytes, then the user hashtable and the
	 * group hashtable, read in exactly that order. Every exception is caught below and only
	 * printed, so rows inserted before a failure stay and both constructors still go on to Close.
	 */
	private void migrateData() throws Exception{
		PreparedStatement ps = null;
		UnGuardedVector groups = null;
		Enumeration Enums =null;
	
		try {
			FileInputStream fis = new FileInputStream(_srcDBFILE);
			UnGuardedHashtable identities;
			UnGuardedHashtable groupTable;
			try {
			ObjectInputStream ois = new ObjectInputStream(fis);	
			int sha1Size = ois.readInt();
			byte[] savedSha1 = new byte[sha1Size];
			ois.read(savedSha1, 0, sha1Size);
			// The password's bytes in the platform charset are digested and compared byte for byte
			// with the stored digest.
			if (savedSha1!=null)	
				if (!Arrays.equals(savedSha1, _sha1.digest(_srcDBpassword.getBytes())))
					throw new Exception("Login incorrect. Check admin password"); 
			identities = (UnGuardedHashtable) ois.readObject();
			groupTable = (UnGuardedHashtable) ois.readObject();
			} finally {
			fis.close();
			}
			groups = null;
			// Each IdentityRecord becomes one BESUserTable row, its password bytes bound through
			// setObject; the record's primaryGroups are not written, as memberships come from
			// groupTable.
			Enums =  identities.elements();
			while(Enums.hasMoreElements() ) {
			IdentityRecord idr =(IdentityRecord) Enums.nextElement() ;
			String userName = idr.username;
		
			PreparedStatement  pstmt = _con.prepareStatement("insert into BESUserTable values (?,?)");		
			pstmt.setString(1,userName);
			pstmt.setObject(2,idr.password);
			pstmt.executeUpdate();
			pstmt.close();
			
		}
		 // groupTable maps a group name to a vector of user names; each pair becomes one
		 // BESUserGroupTable row, so a user listed under three groups yields three rows.
		 Enums = groupTable.keys();
		 
		 while(Enums.hasMoreElements() ){
			 String groupName = new String((String)Enums.nextElement());
			 Enumeration enumUserNames =  ((UnGuardedVector)groupTable.get(groupName)).elements();
			  
			 while (enumUserNames.hasMoreElements()){
			 	 String userName = (String)enumUserNames.nextElement();
			 	 PreparedStatement pstmt = _con.prepareStatement("insert into BESUserGroupTable values (?,?)");
			 	 pstmt.setString(1,userName);
			 	 pstmt.setString(2,groupName);
			 	 pstmt.executeUpdate();
			 	 pstmt.close();
			}
		}
		System.out.println("Data migrated");
	
	}catch( IOException e){System.err.println( e.getMessage() );}
	 catch( SQLException e){System.err.println( e.getMessage() );}
	 catch( Exception e){System.err.println( e.getMessage() );}
}

	/**
	 * Writes only when something was prompted, so values that came only from -D or a config file
	 * are not saved. The keys match those read by processCmdProp and processPropFile, so the next
	 * run reads them back. Any exception is swallowed.
	 */
	private void storeConfigFile(){
		try{
			if(!_saveProps) return;
			FileOutputStream fileOut = new FileOutputStream(_propFileName);
			// it holds the passwords: readable by its owner alone
			File propFile = new File(_propFileName);
			propFile.setReadable(false, false);
			propFile.setReadable(true, true);
	
			Properties pr = new Properties();
			if (_destDBuserID != null) pr.put("DBUSER",_destDBuserID);
			if (_destDBpassword != null) pr.put("DBPASSWORD",_destDBpassword);
			if (_destDBURL != null) pr.put("DBURL",_destDBURL);
			if (_destDBfileDBDriver != null) pr.put("DBDRIVER",_destDBfileDBDriver);
			if (_srcDBFILE != null) pr.put("FILEDBFILENAME",_srcDBFILE);
			if (_srcDBpassword != null) pr.put("FILEDBPASSWORD",_srcDBpassword);
			if (_dbPasswordType != null) pr.put("DBPASSWORDTYPE",_dbPasswordType);
			pr.store(fileOut, null);
			fileOut.close();
			System.err.println (" Storing properties in the file " +_propFileName);
		}
		catch (Exception e){
			
		}
	}
	
	/**
	 * Tries the home directory first, then the current directory, and returns at once if a path is
	 * already set. After -Dconfig, neither default file is loaded, but _propFileName still ends up
	 * at a default path, which storeConfigFile writes to.
	 */
	private void processConfigFile(){
		
		boolean fileFound=false;
		
		if(_propFileName != null) return;
		
		_propFileName = System.getProperty("user.home", null);
		if(_propFileName != null){
			_propFileName += File.separator + "userdbadmin.config";
			fileFound = fileFound(_propFileName);
		
			if(!_configfileFound && fileFound){
				processPropFile(_propFileName); 
			}
		}
		if (!fileFound){
			_propFileName =  "." + File.separator + "userdbadmin.config";
			if(!_configfileFound && fileFound(_propFileName)) processPropFile(_propFileName);
		}
	
	}
	
	/**
	 * Existence is tested by opening and closing the file, so any failure, unreadable files
	 * included, counts as absent.
	 */
	private boolean fileFound(String fileName ){
		boolean result = false;
		try{ (new FileInputStream(fileName)).close(); 
			 result  = true;
		   }
		catch (Exception ex){}
		return result;
	}
	/**
	 * For example, "-DDBUSER=admin" gives key "DBUSER" and value "admin"; "-D=x" gives an empty
	 * key and prints usage. Once -Dconfig has been handled, later -D arguments are ignored, while
	 * earlier ones win over the file. Unknown keys are dropped silently.
	 */
	private void processCmdProp(String str){
		//will have the format "-D<prop>=<value>"
		if (_configfileFound) return;
		if (str.indexOf('=') < 0) usage();
		String key = str.substring(2, (str.indexOf('=')));
		String value = str.substring(str.indexOf('=') + 1, str.length());
		if (key == null || key.equals("")) usage();
		if(key.equalsIgnoreCase("config")) {_configfileFound = true; processPropFile(value); }
		else if(key.equalsIgnoreCase("DBUSER"))  _destDBuserID = value;
		else if(key.equalsIgnoreCase("DBPASSWORD"))  _destDBpassword = value;
		else if(key.equalsIgnoreCase("DBURL"))  _destDBURL = value;
		else if(key.equalsIgnoreCase("DBDRIVER"))  _destDBfileDBDriver = value;
		else if(key.equalsIgnoreCase("FILEDBFILENAME"))  _srcDBFILE = value;
		else if(key.equalsIgnoreCase("FILEDBPASSWORD"))  _srcDBpassword = value;
		else if(key.equalsIgnoreCase("DBPASSWORDTYPE"))  _dbPasswordType = value;
	}
	
	/**
	 * Keys match case-insensitively, and a value fills a field only while it is still null. A file
	 * that cannot be loaded ends the process.
	 */
	private void processPropFile(String fileName){
		Properties pr = new Properties();
		try{
		FileInputStream fin = new FileInputStream(fileName);
		try { pr.load(fin); } finally { fin.close(); }
		}
		catch (Exception e){System.err.println(e.getMessage() ); System.exit(0);}
		Iterator iter = pr.keySet().iterator();
		for(  ; iter.hasNext() ;) {
			String key = (String)(iter.next());
			String value = pr.getProperty(key);
			if(key.equalsIgnoreCase("DBUSER") && _destDBuserID == null) 			_destDBuserID = value;
			else if(key.equalsIgnoreCase("DBPASSWORD") && _destDBpassword == null) _destDBpassword = value;
			else if(key.equalsIgnoreCase("DBURL") && _destDBURL == null) 		_destDBURL = value;
			else if(key.equalsIgnoreCase("DBDRIVER") && _destDBfileDBDriver == null)  _destDBfileDBDriver = value;
			else if(key.equalsIgnoreCase("FILEDBFILENAME") && _srcDBFILE == null)  _srcDBFILE = value;
			else if(key.equalsIgnoreCase("FILEDBPASSWORD") && _srcDBpassword == null) _srcDBpassword = value;
			else if(key.equalsIgnoreCase("DBPASSWORDTYPE") && _dbPasswordType == null)  _dbPasswordType = value;
				
		}
	}
	
	/**
	 * loadDBProps must run before the constructor because createConnection reads _dbProps.
	 */
	public static void main(String args[]){
		try{  loadDBProps(); MigrateFiledbRDB Obj = new MigrateFiledbRDB(args);}
		catch(Exception ex) {System.err.println(ex.getMessage());}
	
	}

	/**
	 * Maps a URL keyword to a JDBC driver class, and the same keyword plus "DB" to the SQL type of
	 * the password column.
	 */
	private static void loadDBProps(){
		if(_dbProps != null)return;
		_dbProps = new Properties();
		_dbProps.put("BORLAND", "com.borland.datastore.jdbc.DataStoreDriver"); 
		_dbProps.put("ORACLE", "oracle.jdbc.driver.OracleDriver");
		_dbProps.put("SYBASE", "com.sybase.jdbcx.SybDriver");
		_dbProps.put("BORLANDDB", "object");
		_dbProps.put("ORACLEDB", "raw (30)");
		_dbProps.put("SYBASEDB", "IMAGE");
	}
	
	
	private Connection _con = null;
	private String  _srcDBFILE = null; 
	private String _srcDBpassword = null; 
	private String _dbPasswordType = null;
	
	private boolean _dbCreated = false; 
	private String _destDBURL = null;
	private String _destDBuserID  = null;
	private String _destDBpassword = null;
	private String _destDBfileDBDriver = null;
	private String _createDBFile = null;
	/**
	 * Set once a -Dconfig file is loaded; it blocks later -D arguments and the default config
	 * files.
	 */
	private boolean _configfileFound = false;
	/**
	 * Set by any console prompt; storeConfigFile writes nothing while it is false.
	 */
	private boolean _saveProps = false;
	private String _propFileName = null;
	private static Properties _dbProps = null;
	
	/**
	 * Shared by all instances; "SHA" is the digest used to check the source file's password
	 * against the digest stored at its start.
	 */
	private static MessageDigest _sha1 = null;
	
	static {
       try{_sha1 = MessageDigest.getInstance("SHA"); }
       catch (NoSuchAlgorithmException ex){ }
	}
	 	
 
	}
