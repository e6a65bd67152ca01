/*
 * Shows three status lines and, on each display, starts a background thread that moves emphasis
 * from line to line with pauses, asks the shared state to import and verify, and then writes a
 * success or failure message. refreshView resets the labels and the slipImported and autoRegister
 * flags, and disables Next and Back before starting the thread. The thread later sets the buttons
 * from the outcome. On failure, the state's errorCode decides whether Back is enabled and which
 * message format is used, and code 11 adds a serial fetched through loadSerial.
 */
package com.borland.sanctuary.lm.wizard;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import com.borland.sanctuary.lm.sui.wizard.LabelTextArea;
import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

public class ConnectingPage extends PageContainer {
    private static boolean initialized = false;
    private static final String successPrefix = Res.connectSuccessPrefix;

    private SanctuaryState state;
    private Font originalFont;
    private Font boldFont = new Font( "Dialog", Font.BOLD, 12 );
    private LabelTextArea statusLabel = new LabelTextArea();
    private LabelTextArea stepLabel = new LabelTextArea();
    private LabelTextArea resultLabel = new LabelTextArea();
    private GridBagLayout layout = new GridBagLayout();

    public ConnectingPage( SanctuaryState state )
    {
        this.state = state;

        try {
            buildLayout();
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    private void buildLayout()
        throws Exception
    {
        setInstructions( Res.connectingInstructions );
        setWideIcon( SanctuaryState.getLargeIcon() );
        setLayout( layout );
        // The label's own font is captured before any bolding, so the thread can restore labels to
        // it.
        originalFont = statusLabel.getFont();
        // Only the last label gets weight, so extra height collects below it and the lines stay
        // at the top.
        add( statusLabel, new GridBagConstraints( 0,0,1,1, 0.0, 0.0
                                                   ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 36, 2, 6, 2 ), 0, 0 ) );
        add( stepLabel, new GridBagConstraints( 0,1,1,1, 0.0, 0.0
                                                   ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 6, 2, 6, 2 ), 0, 0 ) );
        add( resultLabel, new GridBagConstraints( 0,2,1,1, 1.0, 1.0
                                                   ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 6, 2, 6, 2 ), 0, 0 ) );
        validate();
        repaint();
    }

    public void refreshView( WizardContainer controller )
    {
        setPageTitle( Res.connectingTitle );
        controller.getDialogParent().setTitle( SanctuaryState.defaultTitle );
        controller.setNextEnabled( false );
        controller.setBackEnabled( false );
        // Both flags are reset on every display, so a previous attempt's result does not carry
        // into the new one.
        state.slipImported = false;
        state.autoRegister = true;
        statusLabel.setText( Res.connectingStatusText );
        statusLabel.setFont( boldFont );
        statusLabel.setEnabled( true );
        stepLabel.setEnabled( false );
        stepLabel.setText( Res.connectingStepText );
        resultLabel.setEnabled( false );
        resultLabel.setText( Res.connectingResultText );
        controller.getDialogParent().pack();
        // A new thread starts on every display, so showing the page twice starts two runs against
        // the same labels and state.
        new Thread( new DummyConnectingAction() ).start();
    }

    public void release()
    {
        refresh();
    }

    private void refresh()
    {

    }


   /**
     * Returns the serial number at the state's result index and removes it from the state.
     * @return null if the index is out of range or no serial number is stored there
     */
    private String loadSerial()
    {
        String serial = null;
        // The state's resultCode is used as an index. For example, with three stored serials a
        // code of 2 reads entry 2, while -1 or 3 returns null without touching the list.
        int errorCode = state.resultCode;
        if( errorCode >= 0 && errorCode < state.serialNumbers.length )
        {
            serial = state.serialNumbers[errorCode].getSerial();
            if( serial != null )
                state.removeSerial( serial );
        }
        return serial;
    }


    public void dispose()
    {
        if( state != null )
        {
            state = null;
            this.removeAll();
        }
    }

    class DummyConnectingAction implements Runnable
    {
        public void run()
        {
                try {
                	// An interrupt is swallowed and only shortens the pause; the run continues
                	// either way.
                	Thread.sleep( 1500 );
                }
                catch( InterruptedException e ) {}
		        ConnectingPage.this.statusLabel.setFont( originalFont );
		        ConnectingPage.this.statusLabel.setEnabled( false );
		        ConnectingPage.this.stepLabel.setFont( boldFont );
		        ConnectingPage.this.stepLabel.setEnabled( true );

                try {
                    Thread.sleep( 1500 );
                }
                catch( InterruptedException e ) {}
        		// The import and verification run on this background thread.
        		if( state.importSlipsAndVerify() )
                {
                    String success = successPrefix;
                    // Each package title is appended with a trailing newline. For example, titles
                    // "A" and "B" give the prefix followed by "A\nB\n".
                    for( int i = 0; i < state.packageTitles.size(); ++ i )
                    {
                    	success += (String)state.packageTitles.elementAt(i) + '\n';
                    }
                    ConnectingPage.this.resultLabel.setText( success );
                    state.slipImported = true;
                    // On success, only Next remains enabled among Back, Next, Cancel and Finish.
                    ConnectingPage.this.controller.setBackEnabled( false );
                    ConnectingPage.this.controller.setNextEnabled( true );
                    ConnectingPage.this.controller.setCancelEnabled( false );
            		ConnectingPage.this.controller.setFinishEnabled(false);
                }
                else
                {
                    String fail = MessageFormat.format( Res.connectFailedFormat, state.errorMessage );
                    // Codes 3, 10, 14, 15 and 16 enable Back and use the retry format. Every other
                    // code, listed or not, disables Back and keeps the plain failure format, apart
                    // from code 11's own handling.
                    switch( state.errorCode )
                    {
                    case 3:
                    case 10:
                    case 14:
                    case 15:
                    case 16:
                        ConnectingPage.this.controller.setBackEnabled( true );
                        fail = MessageFormat.format( Res.connectRetryFormat, state.errorMessage );
                    	break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 12:
                    case 13:
                    case 17:
                    case 101:
                        ConnectingPage.this.controller.setBackEnabled( false );
                        break;
                     case 11:
                        // The conflict format is used only when a serial is found; otherwise the
                        // plain failure message stays.
                        String conflictSerial = loadSerial();
                        if( conflictSerial != null )
                        {
            	            fail = MessageFormat.format( Res.serialConflictFormat, state.errorMessage, conflictSerial );
                        }
                        ConnectingPage.this.controller.setBackEnabled( false );
                        break;
                    default:
                        ConnectingPage.this.controller.setBackEnabled( false );
                    }
                	// Every failure path enables both Cancel and Next.
                	ConnectingPage.this.controller.setCancelEnabled( true );
            		ConnectingPage.this.controller.setNextEnabled(true);
                    ConnectingPage.this.resultLabel.setText( fail );
	                state.slipImported = false;
                }
		        // After either outcome, the step line returns to the normal font and is greyed,
		        // and the result line becomes enabled and bold.
		        ConnectingPage.this.stepLabel.setFont( originalFont );
		        ConnectingPage.this.stepLabel.setEnabled( false );
		        ConnectingPage.this.resultLabel.setEnabled( true );
                ConnectingPage.this.resultLabel.setFont( boldFont );
                // Repacking lets the dialog grow to fit a result message that may span several
                // lines.
                ConnectingPage.this.controller.getDialogParent().pack();
                ConnectingPage.this.controller.getDialogParent().repaint();
                ConnectingPage.this.controller.getDialogParent().validate();

        }
    }
} // ConnectingPage
