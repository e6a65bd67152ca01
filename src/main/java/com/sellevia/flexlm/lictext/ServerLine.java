/*
 * Parses a SERVER line into a server name, a HostId and an optional port, all taken from the
 * line's positional parameters. It takes part in LicenseElement handling, but has no
 * authentication of its own and always reports itself authentic.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmLicenseElementException;
import com.sellevia.flexlm.HostId;
import com.sellevia.flexlm.VendorInfo;

import java.util.Vector;

/** 
 * This class represents a server line in a LicenseCertificate
 */ 
 
public class ServerLine extends LicenseElement implements FlexlmConstants{

	// The name of the license server.
	private String serverName;

	// The HostId attached to the SERVER line.
	private HostId hostId;

	//The port used to connect to the server.
	private int port;


/**
 *Constuct a ServerLine describing each SERVER line in a file.
 * Finds the positionals and keywordvalue pairs.
 * @param lLine. The license Line that describes containing a SERVER line.
 * @param cert. The certificate that includes the SERVER line.
 * @param vInfo. The vendor info object for this license (usually represents a server)
 */
public ServerLine(LicenseLine lLine, LicenseCertificate cert, VendorInfo vInfo)throws FlexlmLicenseElementException
{
	
	//Holds positionals
	Vector positionals;
	//Get the values and positionals
	lLine.findPositionalsAndKeywordValues(null);

	// Index 0 holds the SERVER keyword, 1 the server name, 2 the host id text and 3 the optional
	// port. Anything after index 3 is ignored.
	positionals=lLine.getPositionalParameters();

	//There must be at least 3 values in a SERVER line.
	if ((positionals.size() >= 3)){
		//grab the data from the positions
		//0: SERVER keyword
		{
		this.serverName = (String)positionals.elementAt(1);
		this.hostId = HostId.parseHostId((String)positionals.elementAt(2), vInfo);

		//if present, grab the port number
		if (positionals.size() > 3){
			String portString =(String)positionals.elementAt(3);
			try{
				// With only three positionals, port stays 0, which LicenseGroup treats as no port.
				this.port = Integer.parseInt(portString);
			}
			catch(NumberFormatException e){
				// A port that is not an integer fails the whole line. The exception reports the
				// file name, line number and line text.
				throw new FlexlmLicenseElementException(-500, 4018, lLine.getFilename(), lLine.getLineNumber(), lLine.getLine(), null);
			}
		}
	} 
	}
	else{
		// Fewer than three positionals means there is no host id, so the line is rejected.
		throw new FlexlmLicenseElementException(-508, 4019, lLine.getFilename(), lLine.getLineNumber(), lLine.getLine(), null);
	}

	return;
}



/** Server lines need no authentication of their own; this does nothing.
 */
public void authenticate() throws FlexlmException{
	return;
}



/**Always return true.<br>
 * Just here for abstract class stuff.
 */
 public boolean isAuthentic()
{
	return true;
}

public String getServerName() {return this.serverName;}

public HostId getHostId(){return this.hostId;}

public int getPortNumber(){return this.port;}

/**Produce a human-readable a string from this object.*/ 
public String toString(){
	String out;
	// The port is left out of this text.
	out = "SERVER "+this.getServerName()+" "+this.getHostId().toString();
	return out;
}


}
