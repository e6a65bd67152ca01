/*
 * Runs license registration as a console dialogue instead of the wizard: prompts are wrapped to 80
 * columns and answers are read line by line from standard input, with a bracketed default accepted
 * on a blank line. directTextRegister ties it together. It checks that the license server can be
 * reached directly or through a proxy the user describes, then asks for a serial number and key
 * until the license manager accepts them. Next it collects member credentials or full registrant
 * details, and finally has a SanctuaryState import and verify. A background thread prints dots
 * during slow steps, and typed passwords have echo switched off through stty where a terminal name
 * can be found.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.c4.Registrant;
import com.borland.sanctuary.c4.SanctException;
import com.borland.sanctuary.c4.SanctLicenseManager;
import com.borland.sanctuary.lm.mgr.UserInfo;
import com.borland.sanctuary.lm.util.Data;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextWizard {
    static final String licenseUrl = "http://license.example";

    /**
     * Wrapped once, when the class is initialised.
     */
    static final String consoleHeader = formatStringForConsole(Res.consoleHeaderText);

    /**
     * dotsLock guards starting and stopping the dot thread; dotsRunning is also read by that
     * thread to know when to quit.
     */
    static Object dotsLock = new Object();
    static boolean dotsRunning = false;
    /**
     * Written by the probe threads in isServerReachable and tryProxyConnection and polled by the
     * calling thread.
     */
    static boolean reachable = false;
    static boolean proxyReachable = false;
    
    /**
     * Builds a prompt such as "Continue? (Y)/(N)? [N] " from the first letters of the two choices.
     * It accepts any answer whose start matches one of those letters, ignoring case. With Yes/No
     * and a FALSE default, choice is "N"; a blank line makes readLine return "N", which matches
     * the no letter and yields false.
     */
    public static boolean askBooleanQuestion(
        String question,
        String yesFirstChoice, // default is Yes
        String noFirstChoice, // default is No
        Boolean defaultBoolean)
    {
        // with a default of yes or no.
        String yesChoice = (yesFirstChoice == null) ? "Yes" : yesFirstChoice;
        String noChoice = (noFirstChoice == null) ? "No" : noFirstChoice;

        String choice = null;
        String choice1 = yesChoice.substring(0, 1);
        String choice2 = noChoice.substring(0, 1);

        if (defaultBoolean != null)
        {
            choice = (defaultBoolean.booleanValue()) ? choice1 : choice2;
        }

        if (choice1.equalsIgnoreCase(choice2))
        {
            // obviously problems; but let's just print something so we know about it
            System.err.println(
                "** Error: cannot have 2 choices with the same first letter **");
        }

        StringBuffer choices = new StringBuffer(question);
        choices.append(' ');
        // A one-letter choice is shown as it is; a longer one is cut to its parenthesised initial.
        if (yesChoice.length() > 1)
        {
            choices.append('(');
            choices.append(choice1);
            choices.append(')');
        }
        else
        {
            choices.append(yesChoice);
        }
        choices.append('/');
        if (noChoice.length() > 1)
        {
            choices.append('(');
            choices.append(choice2);
            choices.append(')');
        }
        else
        {
            choices.append(noChoice);
        }
        choices.append('?');
        if (choice != null)
        {
            choices.append(" [");
            choices.append(choice);
            choices.append("] ");
        }

        String str = choices.toString();
        str = formatStringForConsole(str);

        while (true)
        {
            System.out.print(str);
            String input = readLine(choice);
            // Null comes back from a read error, or from a blank line when there is no default;
            // either way the default, or else no, is used.
            if (input == null)
            {
                if (defaultBoolean != null)
                {
                    return defaultBoolean.booleanValue();
                }
                // No default choice., let's go with No
                return false;
            }

            // An answer starting with neither letter prints a message and the question is asked
            // again.
            if (input.toLowerCase().startsWith(choice1.toLowerCase()))
                return true;
            else if (input.toLowerCase().startsWith(choice2.toLowerCase()))
                return false;

            // Doesn't match, try again
            System.out.println(MessageHelper.format(Res.invalidAnswer, input));
        }
    }

    /**
     * Keeps asking until the line parses as an int. With a default, a blank line returns the
     * default's text, which parses back to the same value.
     */
    public static int askIntValue(
        String question,
        Integer defaultInt)
    {
        StringBuffer choices = new StringBuffer(question);
        if (defaultInt != null)
        {
            choices.append(" [");
            choices.append(defaultInt.intValue());
            choices.append("] ");
        }
        else
        {
            choices.append(' ');
        }
        String str = choices.toString();
        str = formatStringForConsole(str);

        while (true)
        {
            System.out.print(str);
            String input = readLine((defaultInt != null) ? (""+defaultInt) : null);
            // A blank line with no default, or a read error, gives null and another prompt.
            if (input == null)
            {
                continue;
            }

            try
            {
                return Integer.parseInt(input);
            }
            catch (NumberFormatException nfe)
            {
                // Keep trucking
            }
        }
    }

    /**
     * A default is shown only when it has non-blank text, but a blank answer returns the default
     * as given, which may be null or empty.
     */
    public static String askStringValue(String question, String defaultValue)
    {
        StringBuffer choices = new StringBuffer(question);
        if ((defaultValue != null) && !"".equals(defaultValue.trim()))
        {
            choices.append(" [");
            choices.append(defaultValue);
            choices.append("] ");
        }
        else
        {
            choices.append(' ');
        }
        String str = choices.toString();
        str = formatStringForConsole(str);
        System.out.print(str);

        return readLine(defaultValue);
    }


    // Reads one line of standard input byte by byte, so that no reader takes more than its
    // line and the console tool's prompts, which read the same stream, get the lines after
    // it; null at the end of input.
    public static String readInputLine() throws IOException
    {
        java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
        int c;
        while ((c = System.in.read()) != -1 && c != '\n')
        {
            // Carriage returns are dropped so that CR-LF line endings give the same text. A last
            // line without a newline is still returned.
            if (c != '\r') line.write(c);
        }
        if (c == -1 && line.size() == 0)
        {
            return null;
        }
        // The bytes are decoded with the platform's default charset.
        return line.toString();
    }

    // the end of input ends the wizard
    private static String readLine(String defaultValue)
    {
        try
        {
            String str = readInputLine();
            if (str == null)
            {
                throw new java.util.NoSuchElementException("end of input");
            }
            // Surrounding whitespace is trimmed, so a line of only spaces counts as blank and
            // yields the default.
            str = str.trim();
            if ("".equals(str))
            {
                return defaultValue;
            }
            return str;
        }
        catch (IOException ioe)
        {
            // A read error is printed, and null is returned to the caller.
            System.out.println(ioe + "");
        }
        return null;
    }

    static public void startPrintingDots() {
    	startPrintingDots(1);
    }
    
    /**
     * Starts a thread that prints a dot every dotDelay seconds until stopPrintingDots clears the
     * flag. A call while dots are already running does nothing, so one start/stop pair drives one
     * dot thread.
     */
    static public void startPrintingDots(int dotDelay) {

    	final int period = dotDelay;

    	synchronized (dotsLock) {
    		if (dotsRunning) {
    			return;
    		}
    		dotsRunning = true;
    	}

    	Thread thread = new Thread(new Runnable() {
    		public void run() {
    			while (dotsRunning) {
    				System.out.print('.');
    				try {
    					Thread.currentThread().sleep(1000 * period);
    				} catch (InterruptedException ie) {
    				}
    			} 
    		}
    	});
    	thread.start();
    }

    /**
     * Ends the dot line with a newline only if dots were running, so a second stop in a row prints
     * nothing.
     */
    static public void stopPrintingDots() {
        synchronized (dotsLock) {
        	if (dotsRunning) {
        		System.out.println();
        	}
        	dotsRunning = false;
        }
    }

    public static String formatStringForConsole(String str)
    {
        return formatStringForConsole(str, 80);
    }


    /**
     * Null passes through; other text is wrapped by wrapText starting at column 0.
     */
    public static String formatStringForConsole(String str, int width)
    {
        if (str == null)
            return null;

        return wrapText(str, width, 0);
    }

    // Breaks each line at its last whitespace within theCCol characters, starting at theICol
    static String wrapText(String text, int theCCol, int theICol) {


        // Recursion ends once fewer than theCCol characters remain past theICol. For example, with
        // width 10 on "hello world foo", the scan of indexes 0 to 9 finds the space at 5 and turns
        // it into a newline. The call from index 6 then sees 9 characters left and returns the
        // text as it stands.
        if ((text.length() - theICol) < theCCol)
            return (text);

        int  tmpICol = theICol;
        int whitespace = 0;
        while (tmpICol < (theICol + theCCol)) {
            // A newline already inside the window restarts the line just after it.
            if ( text.charAt(tmpICol) == '\n' ) return wrapText(text, theCCol, tmpICol+1);
            if ( Character.isWhitespace(text.charAt(tmpICol)) ) {
                whitespace = tmpICol;
            }
            tmpICol++;
        }

        // With no whitespace in the window, the text is left unbroken there and scanning resumes
        // theCCol characters further on.
        if ( whitespace == 0 ) return wrapText(text, theCCol, theICol+theCCol);

        StringBuffer tmp = new StringBuffer(text);
        tmp.setCharAt(whitespace, '\n');
        return wrapText(tmp.toString(), theCCol, whitespace+1);
    }
    /**
     * Concatenates the offline registration steps from resources, with the license manager's
     * session id formatted into one of them.
     */
    public static String offlineRegistrationInstruction(SanctLicenseManager sanct) {
    	StringBuffer instr = new StringBuffer();
    	instr.append(MessageHelper.format(Res.offlineStep1, Res.offlineStep1Arg));
    	instr.append(Res.offlineStep2);
    	instr.append(Res.offlineStep3);
    	instr.append(MessageHelper.format(Res.offlineSessionId, new Integer(sanct.getSessionId())));
    	instr.append(Res.offlineStep4);
    	
    	return instr.toString();

    }
    
    /**
     * Returns true once registration succeeds, and false when the user declines a proxy or a
     * retry. End of input throws out of it through readLine.
     */
    static public boolean directTextRegister(SanctLicenseManager sanct, int productNumber, int productVersion) {
    	
    	String proxyHost = null;
    	String  proxyUser = null;
    	String  proxyPwd =  null;
    	Integer proxyPort = null;
    	
    	String serialNumber = null;
    	String serialKey = null;
    	Registrant registrant = null;
    	Boolean member = Boolean.TRUE;
    	String userId = null;
    	String email = null;
    	
    	System.out.print (formatStringForConsole(Res.checkingConnection));
    	startPrintingDots();
    	// Without a direct connection the user may describe a proxy; each attempt reuses the
    	// previous answers as defaults.
    	if (!isServerReachable()) {
			stopPrintingDots();
			System.out.println(formatStringForConsole(Res.connectionFailed));
    		if (askBooleanQuestion(Res.askUseProxy, null, null, Boolean.FALSE)) {
    			boolean askaboutproxy = true;
    			while (askaboutproxy) {
    				proxyHost = askStringValue(Res.askProxyHost, proxyHost);
    				proxyPort = new Integer(askIntValue(Res.askProxyPort, proxyPort));
    				// The question about proxy credentials defaults to yes once a proxy user has
    				// been entered.
    				if  (askBooleanQuestion(Res.askProxyAuth, null, null, new Boolean(proxyUser != null))) {
    					proxyUser = askStringValue(Res.askProxyUser, proxyUser);
    					proxyPwd = askStringValue(Res.askProxyPassword, proxyPwd);
    				}

    				System.out.print(formatStringForConsole(Res.tryingProxy));
    				startPrintingDots();
    				if (tryProxyConnection(proxyHost, proxyPort.intValue(),  proxyUser, proxyPwd)) {
    					stopPrintingDots();
    					break;
    				} else {
    					stopPrintingDots();
			            System.out.println(formatStringForConsole(Res.connectionFailed));
    				}
    				// After a failed attempt the user is asked whether to try again, with yes as
    				// the default.
    				askaboutproxy = askBooleanQuestion(Res.askRetryProxy, null, null, Boolean.TRUE);
    			} 
    			// the loop only ends on its own when the user gives up
    			if (!askaboutproxy)
    				return false;
    		}
    		else
    			return false;

		}
    	// Stops the dots from the direct check when it succeeded; after the proxy path this second
    	// stop prints nothing.
    	stopPrintingDots();
    	
    	// Each pass of the outer loop is one registration attempt, and the previous serial, key
    	// and member answers become the defaults of the next.
    	while (true) {
    		while (true) {
    			serialNumber = askStringValue(Res.askSerial,serialNumber); 			
    			serialKey = askStringValue(Res.askSerialKey, serialKey);
			
    			// Both values are upper-cased before the license manager checks them. A null from
    			// putSerial is treated as a rejection, and both are asked again.
    			if (serialNumber != null) serialNumber = serialNumber.toUpperCase();
    			if (serialKey != null) serialKey = serialKey.toUpperCase();

    			if (sanct.putSerial(serialNumber, serialKey) == null) 
    				System.out.println(Res.invalidSerial);
    			else 
    				break;
    		
    		}
    		// A new state is built for each attempt from the same license manager and product
    		// values.
    		SanctuaryState state = new SanctuaryState( sanct, productNumber, productVersion);

    		member = new Boolean(askBooleanQuestion(Res.askIsMember, null, null, member));

    		if (member) {
    			state.setMemberFlag(true);
    			registrant = new UserInfo();
    			boolean collectData = true;
    			while (collectData) {
    				// The default offered is the last user id, or the last e-mail when the id was
    				// blank.
    				String id = null;
    				if (userId != null && !"".equals(userId))
    					id = userId;
    				else if (email != null && !"".equals(email))
    					id = email;
    				userId = askStringValue(Res.askUserIdOrEmail, id);
    				if (userId == null || "".equals(userId.trim())) {
    					System.out.println(Res.userIdRequired);
    					continue;
    				} else {
    					// An identifier containing @ is taken as an e-mail address and the user id
    					// is cleared; otherwise the e-mail is cleared, so only one of the two
    					// carries a value.
    					if (userId.indexOf("@") != -1) {
    						email = userId;
    						userId = "";
    					} else
    						email = "";
    				}
    				// Echo is off only while the password is typed, and a missing answer is stored
    				// as an empty password.
    				turnOffConsoleEcho();
    				String password = askStringValue(Res.askMemberPassword, null);
    				if (password == null)
    					password = "";
    				turnOnConsoleEcho();
    				registrant.setValue(UserInfo.USERID, userId);
    				registrant.setValue(UserInfo.EMAIL, email);
    				registrant.setValue(UserInfo.PWD, password);
    				collectData = false;
    			}
    		} else {
    			state.setMemberFlag(false);
    			// On a retry, registrant still holds the earlier answers, which fillRegistrantInfo
    			// offers as defaults.
    			registrant = fillRegistrantInfo(registrant);
    		}
    	
    		sanct.setUserInfo(registrant);
    		System.out.print(Res.registering);
    		startPrintingDots();
		
			// Now go register
			if (!state.importSlipsAndVerify()) {
				stopPrintingDots();
				System.out.println(Res.registrationFailed);
				System.out.println(state.errorMessage);

				if (!askBooleanQuestion(Res.askRetryRegistration, null, null, Boolean.TRUE))
					return false;
			} else {
				stopPrintingDots();
				System.out.println(Res.registrationSucceeded);
		    	try {sanct.synch();} catch (SanctException exc) {}
		    	return true;
			}
    	}
    }
    
    /**
     * Asks each registration question in turn, using any value already in the registrant as its
     * default, then asks five yes/no contact preferences stored as Yes or No. questions, attrs,
     * required and origstring are parallel arrays read by the same index, so an entry added to one
     * must be added to all. A length mismatch returns null.
     */
    static Registrant fillRegistrantInfo(Registrant registrant) {
    	if (registrant == null) registrant = new UserInfo();
    	String[] questions = {
    		  		Res.askUserId
    		  	 	,Res.askEmail
    		  		,Res.askPassword
    		  		,Res.askFirstName
    		  		,Res.askLastName
    		  		,Res.askCompany
    		  		,Res.askAddress
    		  		,Res.askCity
    		  		,Res.askState
    		  		,Res.askRegion
    		  		,Res.askCountry
    		  		,Res.askPostalCode
    		  		,Res.askPhone
    		  		,Res.askFax
    		  		,Res.askJobTitle
    		  	}; 
		
    	String[] attrs = {
    			UserInfo.USERID 				,
    			UserInfo.EMAIL 					,
    			UserInfo.PWD 					,
    			UserInfo.FNAME 					,
    			UserInfo.LNAME 					,
    			UserInfo.COMPANY 				,
    			UserInfo.ADDRESS 				,
    			UserInfo.CITY 					,
    			UserInfo.STATE 					,
    			UserInfo.REGION					,
    			UserInfo.COUNTRY 				,
    			UserInfo.POSTALCODE 			,
    			UserInfo.PHONE 					,
    			UserInfo.FAX 					,
    			UserInfo.JOBTITLE 				
    			};
    	boolean[] required = {
    			true ,
    			true ,
    			true ,
    			true ,
    			true ,
    			false,
    			false,
    			false,
    			true ,
    			false,
    			true ,
    			true ,
    			false,
    			false,
    			false
    	};
    	boolean[] origstring = {
    			true ,
    			true ,
    			true ,
    			true ,
    			true ,
    			true ,
    			true ,
    			true ,
    			true ,
    			true ,
    			true ,
    			true ,
    			true ,
    			true ,
    			true
    	};
    	if (questions.length != attrs.length || attrs.length != required.length || required.length != origstring.length) {
    		System.err.println("Internal error #98");
			return null;
		}
    	for (int i = 0; i < questions.length; ++i) {
			StringBuffer prompt = new StringBuffer(questions[i]);
			if (!required[i])
				prompt.append(Res.optionalSuffix);
			// Echo is switched off around a question only when its origstring entry is false; with
			// every entry true, no question here hides its answer.
			if (!origstring[i]) 
				turnOffConsoleEcho();
			String answer = askStringValue(prompt.toString(), registrant.getValue(attrs[i]));
			
			if (!origstring[i])
				turnOnConsoleEcho();
			
			if (answer == null || "".equals(answer.trim())) {
				if (required[i]) {
					System.out.println(Res.valueRequired);
					// Stepping i back before continue makes the loop's increment land on the same
					// question, so a required field is asked until it is answered.
					--i;
					continue;
				}
				// A blank optional answer is stored as Data.NA rather than left empty.
				answer = Data.NA;
			}
			registrant.setValue(attrs[i],answer);
		}

		String[] preferenceQuestions = {
				Res.askContactByEmail
				,Res.askContactByFax
				,Res.askContactByPhone
				,Res.askContactByPostal  
				,Res.askCommunityNews
		};
		
		String[] preferences = {
		UserInfo.CONTACT_BY_EMAIL ,
		UserInfo.CONTACT_BY_FAX	,
		UserInfo.CONTACT_BY_PHONE ,
		UserInfo.CONTACT_BY_POSTAL ,
		UserInfo.COMMUNITY_NEWS	
	};
			
		if (preferenceQuestions.length != preferences.length) {
			System.err.println("Internal error #99");
			return null;
		}
		
		for (int i = 0; i < preferenceQuestions.length; ++i) {
			// Each preference defaults to yes on a blank line.
			boolean answer = askBooleanQuestion(preferenceQuestions[i], null, null, Boolean.TRUE);
			registrant.setValue(preferences[i], answer ? "Yes" : "No");
		}
		
		return registrant;

    }
    
    /**
     * Tries a direct connection to the license server in a separate thread with proxySet cleared,
     * and polls the result every 3 seconds for at most 10 rounds, about 30 seconds. It returns as
     * soon as the connection succeeds or the thread ends, and false if the thread is still running
     * after that.
     */
    static boolean isServerReachable() {
    	reachable = false;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				System.setProperty("proxySet","false");
				try {
				HttpURLConnection connection;

			        URL url;

			        url = new URL(licenseUrl);

			        connection = (HttpURLConnection) url.openConnection();
			        connection.connect();
			        connection.disconnect();

			        reachable = true;
				} catch (Throwable exc) {
			        reachable = false;
				}
			}
		});
		thread.start();

		for (int i = 0; i < 10; ++i) {
			try {Thread.sleep(3000);} catch (InterruptedException ie) {}
			if (reachable) return true;
			if (!thread.isAlive()) return reachable;
		}
		return false;
    }
    
    /**
     * Sets the proxy host and port as JVM-wide system properties for plain, http and https use. It
     * then probes the license server with the same thread and 30-second polling as
     * isServerReachable. The properties are left set after the call.
     */
    static boolean tryProxyConnection(String proxyHost, int proxyPort, String proxyUser, String proxyPwd ) {
    	proxyReachable = false;
    	

			System.setProperty("proxySet","true");
			System.setProperty("proxyHost", proxyHost);
			System.setProperty("proxyPort", ""+proxyPort);
			System.setProperty("http.proxyHost", proxyHost);
			System.setProperty("http.proxyPort", ""+proxyPort);
			System.setProperty("https.proxyHost", proxyHost);
			System.setProperty("https.proxyPort", ""+proxyPort);
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
			        HttpURLConnection connection;
			        URL url = new URL(licenseUrl);

			        connection = (HttpURLConnection) url.openConnection();
			        connection.connect();
			        connection.disconnect();

			        proxyReachable = true;
					} catch (Throwable t) {
						proxyReachable = false;
					}
				}
			});


			thread.start();
			for (int i = 0; i < 10; ++i) {
				try {Thread.sleep(3000);} catch (InterruptedException ie) {}
				if (proxyReachable) return true;
				if (!thread.isAlive()) return proxyReachable;
			}
		

		return false;
    }
    
   /**
    * consoleTty caches the terminal name once found; ttyUnavailable records a failed lookup so
    * that it is not retried.
    */
   private static String consoleTty = null;
   private static boolean ttyUnavailable = false;

   /**
    * Returns true when a terminal name is known. On Windows, or when ps fails or its output cannot
    * be read, it marks the terminal unavailable and returns false.
    */
   private static boolean initConsoleTty()
   {
      if (consoleTty != null)
         return true; // done already
      if (ttyUnavailable == true)
         return false;  // don't try again
      try {
         boolean currentProviderIsHpUx = false;
         String osName = System.getProperty("os.name");
         if (osName != null)
         {
        	 currentProviderIsHpUx = osName.toLowerCase().startsWith("hp-ux");
        	 // no tty to look up on Windows
        	 if (osName.toLowerCase().indexOf("windows") != -1) {
                 ttyUnavailable = true;
                 return false;
        	 }
           
         }
         Process p;
         try {


				// The shell's $PPID is the process that ran it, so this asks for the terminal of
				// this Java process.
				if (currentProviderIsHpUx == true)
				{
					// HP-UX ps needs UNIX95 set for the -o option
					p = Runtime.getRuntime().exec(new String[] { "sh", "-c", "UNIX95=1;export UNIX95;ps -p $PPID -o tty=" });
				}
				else
				{
					// Asks ps for the tty column only; the trailing = suppresses the header line.
					p = Runtime.getRuntime().exec("ps -o tty=");         
				}
				p.waitFor();
			} catch (InterruptedException ie) {
	            ttyUnavailable = true;
	            return false;
			} catch (IOException exc) {
	            ttyUnavailable = true;
	            return false;
			}

         InputStream pin = p.getInputStream();
         int ch;
         StringBuffer sb = new StringBuffer(80);
         try
         {
            // Reading stops at the first line end, so only the first line of output is used,
            // trimmed, as the device name under /dev.
            while ( ((ch = pin.read()) !=-1) && (ch != '\n') && (ch != '\r') )
            {
               sb.append((char)ch);
            }
            pin.close();
         }
         catch (IOException ioe)
         {
            // can't use tty
            ttyUnavailable = true;
            return false;
         }
         consoleTty = sb.toString().trim();
         return true;
      }
      catch (Throwable t)
      {
         // can't use tty
         ttyUnavailable = true;
         return false;
      }
   }

   /**
    * Runs stty -echo with the console terminal redirected as its input, because a child process's
    * standard input is a pipe rather than the console. Without a known terminal, or on any error,
    * echo is left as it was.
    */
   public static void turnOffConsoleEcho() {
      if (initConsoleTty() == false)
      {
         return;
      }
      try {
			Process echo = Runtime.getRuntime().exec(new String[] { "sh", "-c", "stty -echo </dev/" + consoleTty});
      echo.waitFor();
     }
      catch (InterruptedException e)
      {
         // ignore; just leave echo on
      }
      catch (IOException ioe)
      {
         // ignore; just leave echo on
      }
      catch (Throwable t)
      {
         // ignore; just leave echo on
      }
   }

   /**
    * Restores echo in the same way turnOffConsoleEcho removed it, on the same terminal.
    */
   public static void turnOnConsoleEcho() {
      if (initConsoleTty() == false)
      {
         return;
      }
      try {
    	  Process tout = Runtime.getRuntime().exec(new String[] { "sh", "-c", "stty echo </dev/" + consoleTty});
          tout.waitFor();
       }
      catch (InterruptedException e)
      {
         // ignore
      }
      catch (IOException ioe)
      {
         // ignore
      }
      catch (Throwable t)
      {
         // ignore
      }
   }


}
