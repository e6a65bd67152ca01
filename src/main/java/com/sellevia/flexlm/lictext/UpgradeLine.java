/*
 * Represents an UPGRADE line: a feature line that also names the version it upgrades from, and
 * that applies itself to earlier features. applyUpgrades walks the upgrades in list order. For
 * each, getFeatureToUpgrade picks one not-yet-upgraded feature with the same name whose version is
 * at most the from version. That feature is then removed or has its count reduced. Marking the
 * feature with upgradedBy keeps two upgrades from consuming the same feature.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.VendorInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/** 
 * This class represents an upgrade line within a LicenseCertificate 
 */ 
 
public class UpgradeLine extends FeatureLine {

/**
 * This constructor merely pulls the correct data out of a LicenseLine
 * and stores the data in the members of this object.
 * @param lLine. The License Line describing the license.
 * @param cert. The LicenseCertificate object to which the line belongs.
 * @param vInfo. The vendor information block for this certificate.
 */
public UpgradeLine(LicenseLine lLine, LicenseCertificate cert, VendorInfo vInfo)throws FlexlmException
{

	//The information is coming from a LicenseLine
	ArrayList kV=new ArrayList();

	//Add positional parameters in the order they'll appear.
	kV.add(0, "Keyword");
	// The names are listed in token order, so FromVersion is read before Version.
	kV.add(1, "Name");
	kV.add(2, "Vendor");
	kV.add(3, "FromVersion");
	kV.add(4, "Version");
	kV.add(5, "Expiration");
	kV.add(6, "Count");

	//But, the Code parameter is not positional. Instead, it appears after the count.
	kV.add(7, "Code");
	// Like Code, these entries come after the positionals rather than being read by position.
	kV.add(8, "VENDOR_STRING");
	kV.add(9, "HOSTID");

	//The super has everything it needs to extract the data
	assignTokensToFields(lLine, cert, vInfo, 7, kV, keywords);	
}


/**
Apply the upgrades to the features they upgrade.
@param featList. A list containing all FeatureLine objects.
@param upgradeList. A list containing all UpgradeLine objects.
*/

public static void applyUpgrades(LinkedList featList, LinkedList upgradeList) throws FlexlmException{
	
	// Nothing happens unless both lists have at least one element.
	if ((featList == null) || (featList.size() <1)) return;
	if ((upgradeList == null) || (upgradeList.size() <1)) return;

	// Scan for upgrades
	ListIterator li = upgradeList.listIterator(0);

	while (li.hasNext()) {

		UpgradeLine upLine = (UpgradeLine)li.next();
		
		//See if the upgrade applies to anything.
		FeatureLine oLine = getFeatureToUpgrade(featList, upLine);

		// A null match means no eligible feature. The upgrade line is still added to the features
		// later in LicenseGroup.
		if (oLine != null)
			{
			// The upgrade did in fact apply.<br>
			// Point the FeatureLine to the appropriate upgrade.<br>
			oLine.upgradedBy = upLine;
						
			//Handle an upgrade of an uncounted license by an uncounted upgrade.<br>
			if (oLine.count == 0 && upLine.count == 0){
				//The feature is uncounted and is upgraded has no count. Delete the feature line.
				featList.remove(oLine);
				continue;
			}

			// Reduce the count of the feature by the count of the upgrade.
			int oRemCount = oLine.count - upLine.count;	
			if (oRemCount < 1) 
				{
					//There aren't enough licenses remaining to upgrade this license.<br>
					//Delete oLine
					featList.remove(oLine);
				}
			else 
				{
					//Apply the upgrade correctly by reducing the count of the oLine object.<br>
					oLine.count = oRemCount;
				}
			}
	}
	return;
}


/**
 * Find the FeatureLine object the passed in UpgradeLine should be applied to.
 * It goes in the following order:
 * 1. Collect the features not yet upgraded with the same name whose version
 *    is not above the from version of the upgrade.
 * 2. If there is only one, that's it.
 * 3. If more than one match, use those from the same file as the upgrade,
 *    and of these the one closest before the upgrade line.
 * 4. If none is in the same file, return the first match.
 * 
 * @param featList. The list of FeatureLine objects.
 * @param ul. The UpgradeLine being considered.
*/
private static FeatureLine getFeatureToUpgrade(LinkedList featList, UpgradeLine ul){

   //the feature to be upgraded
    FeatureLine fl, toReturn=null;

	if ((featList == null) || (featList.size() <1)) return null;
	if ((ul == null)) return null;
	
	//Holds the list of matches.
	LinkedList bucket = new LinkedList();
	
	//Scan the features
	//We are looking for features with a matching name.
	ListIterator li = featList.listIterator(0);
	while (li.hasNext()) {

		fl = (FeatureLine)li.next();

		//The feature should NOT have been upgraded already.
		if (fl.upgradedBy != null) continue;
		//the feature name must match.
		if (ul.getName().equals(fl.getName())){
			// For an upgrade from 2.0, features at 1.5 and 2.0 qualify but 2.5 does not. An ANYVER
			// from version matches every version, since its compareTo returns 0.
			int compVal = ul.fromVersion.compareTo(fl.version);
			//fromVersion must be >= the version of the feature it will be applied to
			if (compVal >= 0) bucket.add(fl);
		}
   }

	//If the bucket is empty, return null
	if (bucket.size() <= 0) return null;
	
	if (bucket.size() == 1) return (FeatureLine)bucket.getFirst();

	//Otherwise, at least two items match.
	//Get all the items in the same file
	LinkedList ll = getSameFile(bucket, ul);
	
	// Ok, the list contains all the objects with a matching filename.
	// Use closest previous object.
	if (ll != null){
		// With several matches in the same file, line position decides; matches from other files
		// are then ignored.
		if (ll.size() == 1) return (FeatureLine)ll.getFirst();
		else return closestPrevious(ll, ul);
	}
	else
		//return first object in bucket
		return (FeatureLine)bucket.getFirst();
 }

/** 
*This routine searches the passed in list to find objects that came from the same file as the upgrade line.
* @param ll. Feature Lines.
* @param ul. The UPGRADE line being applied.
* @return A linked list containing all feature lines from the same file as the upgrade line.<br>
* The return value is null if there are no matches.*/ 

private static LinkedList getSameFile( LinkedList ll, UpgradeLine ul){
LinkedList returnList = new LinkedList();

	//Get the list positioned at the beginning
	ListIterator li = ll.listIterator(0);
	while(li.hasNext()){
		
		FeatureLine fl = (FeatureLine)li.next();
		//If the two elements came from the same file, add them to the return list
		if (ul.filename.equals(fl.filename)){
			returnList.add(fl);
		}
	}
	return (returnList.size()>0? returnList : null);
}


/**
Choose the FeatureLine that is closest (in a lineno sense) before the Upgrade line which
passed in.
@param candList. A list of FeatureLine objects.
@param upgradeLine. A single upgrade line.
@return A reference to the FeatureLine object found in the candList list.
*/ 
private static FeatureLine closestPrevious(LinkedList candList, UpgradeLine upgradeLine){

	//Go through the list and find the element with the smallest positive distance
	int i, diffNum, curNum = 1000000, curDex = 0;
	FeatureLine temp;
	
	for (i = 0; i < candList.size(); i++){
		temp = (FeatureLine)candList.get(i);

		diffNum = upgradeLine.lineNumber - temp.lineNumber;
		//difference must be positive, and difNum < 0 means its not previous
		if ((diffNum > 0) && (diffNum < curNum)){
			curNum = diffNum;
			curDex =i;
		}
	}
	// If no candidate comes before the upgrade line, curDex keeps 0 and the first candidate is
	// returned.
	return (FeatureLine)candList.get(curDex);
}


/** Produce a human-readable a string from this object.*/ 
public String toString(){
	StringBuffer out = new StringBuffer();

	out.append("UPGRADE ");
	out.append(this.getName()+" ");
	out.append(this.getVendorName()+" ");
	out.append(this.getVersion()+" ");
	// The from version is printed after the target version here, the reverse of the order the
	// constructor reads them in.
	out.append(this.getFromVersion()+" ");
    
	return new String(out) + this.toCommonString();
	
}

}
