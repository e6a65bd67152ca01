/*
 * Gathers license certificates from one Reader or from every file matching a path pattern, then
 * merges them into one array of usable features and one array of server strings. Each input goes
 * through getCertificateData, which builds a LicenseCertificate and records its servers. For
 * authentic certificates without USE_SERVER, it also appends their features, upgrades and packages
 * to the shared lists. Failures are collected as exceptions rather than stopping the scan. Both
 * constructors call initLists first and aggregate last, because aggregate reads the filled lists
 * and throws when neither a feature nor a server was found.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmListException;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;
import com.sellevia.flexlm.misc.Glob;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

/** Class that reads the .lic files matching a file specification, processes them, and tracks all feature lines.<br>
 * This class uses LicenseCertificate objects to read the files and aggregate the features in those files.
<PRE>
// Create a Licensegroup object for the current directory, and print the availabe features.<br>
LicenseGroup lg = new LicenseGroup("./*.lic", null);
FeatureLine[] features = lg.getFeaturesAvailable();	
for ( i = 0; i < features.length; i++) {
	// process features
}
</PRE>
*/

public class LicenseGroup  implements FlexlmConstants, FlexlmInternalConstants{

	// The list of servers. This is usually the same for all files.
	String[] licenseServers; 
	
	// An array of features available.
	FeatureLine[] featuresAvailable;

	/**The list of servers.  Note that there may be many different server lines;
	for example specifying backup servers.
	*/
	LinkedList serverList;
	
	/**The list of features
	*/
	LinkedList featureList;

	/**The list of upgrades.
	*/
	LinkedList upgradeList;
	
	/**The list of packages.
	*/
	LinkedList packageList;	
	
	/**The list of general exceptions (file access and reading problems).
	*/ 
	LinkedList generalExceptionList;
	
	/**The list of LicenseElement exceptions.
	*/ 
	LinkedList elementExceptionList;

	/**The list of general and LicenseElement exceptions.
	*/ 
	LinkedList allExceptionList;

	/**The list of LicenseCertificates.<br>
	 * Note that even if a certificate is not authentic, it will be included in the list.
	*/
	LinkedList certificateList;
	
	/**
	 * Holds the path pattern given to the path constructor; it stays null when the group is built
	 * from a Reader.
	 */
	String licenseFileSpec;
	/**
	 * Passed unchanged to every LicenseCertificate, so each one authenticates its lines with the
	 * same vendor data.
	 */
	VendorInfo vInfo;

	/** Create a LicenseGroup object using a Reader as the input.
	 * @param isreader. A Reader for reading the license file/license strings.<br>
	 * 	 * <b>Note</b>.You must close the Reader after the LicenseGroup is created.
	 * 
	 * @param vendorInfo. Contains a vendor info object describing the vendor keys and other stuff
	 * 
	 * @throws FlexlmException if no features are found, and no servers are found*/ 
	public LicenseGroup(
		Reader isreader,  
		VendorInfo vendorInfo
		) throws FlexlmException {
		//Save the VendorInfo object
		vInfo = vendorInfo;
		// Initialize lists
		this.initLists();

		//Process the single license file 
		//Pass in null for the filename
		this.getCertificateData(isreader, null);

		//aggregate all the information
		aggregate();		
	} 


	/** Create a LicenseGroup object that will search for files matching the parameter passed in.<br>
	 * This will read the matching files, and aggregate available features.
	 * 
	 * @param path. This string is the path and wildcard specification of the files you
	 * 	   * wish to process. If it names a directory, all the .lic files in it are processed.<br>
	 * @param vendorInfo. Contains a vendor info object describing the vendor keys and other stuff
	 * 
	 * @throws FlexlmException if no features are found, and no servers are found*/ 
	public LicenseGroup(
		String path, 
		VendorInfo vendorInfo
		) throws FlexlmException {

		licenseFileSpec = path;
		vInfo = vendorInfo;
		// Initialize
		this.initLists();

		// Each name returned here is opened and processed in order. All of them feed the same
		// lists before aggregation.
		String[] in = expandFileNames(licenseFileSpec);

		// Loop
		for (int i=0; i<in.length; i++) {

			InputStreamReader inIntro = null;
			FileInputStream fIntro = null;
			// Make sure we can open the file. Do it in the loop, as there may be few available
			// so we want to all the ones we can
			try {
				// A file that cannot be opened is recorded in generalExceptionList with its name,
				// and the loop moves on so the remaining files still count.
				fIntro = new FileInputStream(in[i]);
			} catch (FileNotFoundException e) {
				// If we couldn't find it, don't worry about it, just get the other.
				this.generalExceptionList.add(new FlexlmException(-1, 4042, in[i]));
				continue;
			} catch (SecurityException e) {
				this.generalExceptionList.add(new FlexlmException(-30, 4043, in[i]));
				continue;
			} 
			
			try {
				// License text is decoded as UTF-8 whatever the platform default charset is.
				inIntro = new InputStreamReader(fIntro, "UTF-8"); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				this.generalExceptionList.add(new FlexlmException(-506, 4044));
			}
			
			try {
				//construct with file name
				this.getCertificateData(inIntro,in[i]);
			} finally {
				try {
					if (inIntro != null) inIntro.close(); else fIntro.close();
				} catch (IOException e) {
					// A failure while closing does not change the data already read.
				}
			}
			
		} 
		// Aggregation runs once, after every file, because upgrades, supersedure and duplicate
		// removal must see the features from all files together.
		this.aggregate();		
	} 

	/** Expand the file specification into the matching file names.<br>
	If the path is a directory, all the .lic files in it are matched.
	* @param path Full or partial UNIX/Windows  pathname*/ 
	private static String[] expandFileNames(String path){

		String fspec=path;
		// For a directory such as "licdir", the spec becomes "licdir", a separator and "*.lic", so
		// only files ending in .lic are matched.
		if (new File(path).isDirectory() ) {
			fspec += File.separator + "*.lic"; //$NON-NLS-1$
		}
		// Return all matching filenames
		return Glob.matchFiles(fspec);
	} 

	/**Initialize the lists.*/ 
	private void initLists(){
		// Every list must exist before getCertificateData or aggregate run, because both add to
		// them without null checks.
		this.generalExceptionList =new LinkedList();
		this.elementExceptionList = new LinkedList();
		this.allExceptionList = new LinkedList();
		this.serverList = new LinkedList();
		this.featureList = new LinkedList();
		this.upgradeList = new LinkedList();
		this.packageList = new LinkedList();
		this.certificateList= new LinkedList();
	}

	/**This method:
	* 1. Constructs a License certificate and adds it to the certificate list.
	* 2. Adds its servers to the server list.
	* 3. If it is authentic and has no USE_SERVER, adds its features, upgrades and packages to their lists.
	* 
	* @param isreader: The reader for the license text.
	* @param filename: The file name. This is a pass thru to let exceptions know
	* which file the error occurred in.*/
	private void getCertificateData(Reader isreader, String filename) throws FlexlmException{

		//Build the license certificate obect, extracting all the information
		LicenseCertificate lCert=null;
		try{
			// A read failure drops this certificate entirely: nothing is added to the certificate,
			// server or feature lists.
			lCert = new LicenseCertificate(isreader, filename, this.vInfo);
		}
		catch (IOException e){
			this.generalExceptionList.add(new FlexlmException(-30, 4049, e.getMessage()));
			//time to leave.
			return;
		}

		//add the certificate to the list
		this.certificateList.add(lCert);
				
		//If there are any servers
		LinkedList sList = lCert.getServers();
		// Builds one comma-separated string per certificate from its server lines, in file order.
		// For server "a" on port 27000 and server "b" with no port, the loop produces
		// ",27000@a,@b", and removing the first character gives "27000@a,@b".
		if (sList != null){ 
			if (sList.size() > 0){
				
				// Keep track of the backup servers
				StringBuffer servs = new StringBuffer();

				int port;
				String serverName;
				String portStr;
				ServerLine listServer;
				ListIterator li = sList.listIterator(0);
				
				while (li.hasNext()) {
					
					listServer = (ServerLine)li.next();
					port = listServer.getPortNumber();
					serverName = listServer.getServerName();
					// Port 0 is what ServerLine keeps when no port was written, so the port is
					// left empty before the @.
					portStr = (port == 0 ? "" : Integer.toString(port)); //$NON-NLS-1$
				
					// Load the server string
					servs.append("," + portStr + "@" + serverName); //$NON-NLS-1$ //$NON-NLS-2$
				}
								
				// Get rid of the leading comma
				servs.deleteCharAt(0);
				
				// add the servers to the list.
				serverList.add(new String(servs));
			}
		}
		//If the license is authentic, and there is no "USE SERVER" string<br>
		//add the features, upgrades, and packages to their lists
		boolean isServer = lCert.useServerPresent();
		// Certificates with USE_SERVER, or that fail authenticate, still keep their servers and
		// element exceptions. They contribute no features, upgrades or packages.
		if (!isServer){
			if (lCert.authenticate()){
				//merge the lists
				this.featureList.addAll(lCert.getAuthenticFeatures());
				this.upgradeList.addAll(lCert.getAuthenticUpgrades());
				this.packageList.addAll(lCert.getAuthenticPackages());
			}
		}
		
		//add the ELEMENT exceptions
		this.elementExceptionList.addAll(lCert.getElementExceptions());

	}


	/** Aggregate features and servers into member arrays. This is the main
	 * method for operation.
	 * <ul> 
	 * <li> Populate servers
	 * <li> Remove Superseded Upgrades
	 * <li> Upgrades are applied
	 * <li> Superseded features are handled
	 * <li> Superseded packages are handled and packages are applied
	 * <li> All duplicate features are removed
	 * <li> The array of available features is built up.
	 * </ul>
	 * @throws FlexlmException if no features are found, and no servers are found*/ 
	private void aggregate() throws FlexlmException {
		
		FlexlmException[] ae;
		
		//Import the servers 
		if(this.serverList.size()> 0){
			// licenseServers stays null when no certificate had servers, and the final check
			// relies on that.
			this.licenseServers =(String[])this.serverList.toArray(new String[this.serverList.size()]);			
		}
		
		//Flag and remove Superseded Upgrades
		LicenseElement.applySupersede(this.upgradeList, true);
		
		//Apply the upgrades<br>
		UpgradeLine.applyUpgrades(this.featureList, this.upgradeList );
				
		//Make sure all the upgrades are part of the available feature lists.<br>
		//Note that an upgrade line can be used as a feature, independent of whether or not <br>
		//it was applied to a particular feature.
		this.featureList.addAll(this.upgradeList );
		
		//If itmes exist in the featureList<br>
		if (this.featureList.size() > 0){
			//Sort them so that Supersedure can be handled properly<br>
			//Sort the features<br>
			FeatureLine[] temp = (FeatureLine[])this.featureList.toArray(new FeatureLine[this.featureList.size()]);
			// Sorting relies on FeatureLine's natural ordering. The list is then cleared and
			// refilled in that order, so supersedure and duplicate removal see sorted input.
			Arrays.sort(temp);
			this.featureList.clear();			
			addArrayToList(this.featureList, temp);
										
			// Now handle superseded features
			LicenseElement.applySupersede(this.featureList, true);
		
			//Now handle superseded packages
			LicenseElement.applySupersede(this.packageList, true);
			
			//Now apply the packages			
			try{
				// A package failure is kept as an element exception, and aggregation continues
				// with the features already collected.
				PackageLine.applyPackages(this.featureList, this.packageList );
			}
			catch(FlexlmException e){
				//Add the exception
				elementExceptionList.add(e);
			}
			
			//Remove all the duplicate LicenseCodes
			this.featureList = this.removeDuplicates(this.featureList);

			//Import to a proper array for use elsewhere
			this.featuresAvailable =(FeatureLine[])this.featureList.toArray(new FeatureLine[this.featureList.size()]);
		}

		//if there are no servers and no features, throw an exception
		if ((featuresAvailable == null) && (licenseServers == null)){
			//put all the exceptions into an array

			//add the general exceptions first
			this.allExceptionList.addAll(this.generalExceptionList);
			// General exceptions come first, then element exceptions, each in the order they were
			// recorded.
			this.allExceptionList.addAll(this.elementExceptionList );
			
			//Now get an array of exceptions
			ae=(FlexlmException[])this.allExceptionList.toArray(new FlexlmException[this.allExceptionList.size()]);
			
			// throw a list exception
			throw new FlexlmListException(-513, 
						4050, ae);
		}
	}
	
	/** Get a list containing all features with associated counts of zero.
	 * @param featList. A list of LicenseElement objects
	 * @return A linked list containing all the features int the passed in list with 
	 * counts of zero.*/
	private LinkedList getUncounted(LinkedList featList){
	
		FeatureLine feat; 
		LinkedList toReturn = new LinkedList();

		
		// Returns an empty list for an empty input. Otherwise it keeps the features whose
		// getIntCount is 0, in list order.
		if (featList.size() > 0){
			ListIterator li = featList.listIterator(0);
		
			while(li.hasNext()){
				feat=(FeatureLine)li.next();
				//If the count is zero, add the feature to the uncounted feature list
				if (feat.getIntCount() == 0) toReturn.add(feat);
			}
			return toReturn;
		}
		else{
		
			return toReturn;
		}
	}
	
	/**Remove all feature lines whose license code matches an earlier line.
	 */ 
	private LinkedList removeDuplicates(LinkedList f){

		// A null input gives null. Otherwise a new list is built and the input list is left
		// unchanged.
		if (f == null) return null;
		
		LinkedList newList = new LinkedList();
		FeatureLine[] flines = (FeatureLine[])f.toArray(new FeatureLine[0]);
		
		//scan the array
		int i;
		for(i = 0; i < flines.length; i++){
			//see if this one is a duplicate of an earlier one
			int j ;
			for(j = 0; j < i; j++){

				// Each line is compared with every earlier line, not just the kept ones. For lines
				// A, B, A2 where A2 cryptEquals A, the result is A, B.
				if (flines[j].cryptEquals(flines[i])) break; //dup has been found and can be deleted
			}
			//we can add the item to the list as it is not a duplicate
			if (j >= i){
				newList.add(flines[i]);
			}
		}

		return newList;
	}

	/**Return an array of all computed available features.<br>
	* You must construct a LicenseGroup object before you can use this.
	 */ 
	public FeatureLine[] getFeaturesAvailable() {
		return this.featuresAvailable;
	} 
	
	/**Return an array with one string per license certificate that has server lines.<br>
	*You must construct a LicenseGroup object before you can use this.<br>
	*The string format is a comma separated list of:<br>
	*port@serverName*/ 	
    public String[] getServers(){
		// Null when no certificate had server lines.
		return this.licenseServers;
	}

	/**Return a linked list containing all the FlexlmExceptions.<br>
	* You must construct a LicenseGroup object before you can use this.<br>
	*/	
    public LinkedList getAllExceptions(){
		// This list is filled only just before aggregate throws, so on a successfully constructed
		// group it is empty. Use getGeneralExceptions and getElementExceptions for recorded
		// problems.
		return this.allExceptionList;
	}

	/**Return a linked list containing all the General FlexlmExceptions.<br>
	* You must construct a LicenseGroup object before you can use this.<br>
	 */	
    public LinkedList getGeneralExceptions(){
		return this.generalExceptionList;
	}

	/**Return a linked list containing all the Element FlexlmExceptions.<br>
	* You must construct a LicenseGroup object before you can use this.<br>
	 */	
    public LinkedList getElementExceptions(){
		return this.elementExceptionList;
	}

	/**Get an array of all the certificate objects.
	 * @return An array of license certificate objects, including those that are not 
	 * authentic and those that have the "USE_SERVER" keyword.<br>
	 * You must construct a LicenseGroup object before you can use this.*/	
    public LicenseCertificate[] getLicenseCertificates(){
		// Builds a new array on each call. It includes certificates that failed authentication or
		// carry USE_SERVER.
		return (LicenseCertificate[])this.certificateList.toArray(new LicenseCertificate[this.certificateList.size()]);
	}
	
/**A way to put an array of FeatureLine objects into a linked list
*@param li. The linked list to stuff
*@param a. The array of FeatureLine objects.*/ 
private static void addArrayToList(LinkedList li, Object[] a){
		// A null array or list is ignored; otherwise elements are appended in array order.
		if ((a == null) || (li== null)) return;

		int i ;
		for (i = 0; i < a.length; i++){
			li.add(a[i]);
		}
		return;
}
}
