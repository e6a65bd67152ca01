/*
 * Shows a combo box filled from a list file that the shared state provides, beside a label and
 * above a read-only text area holding a report that the state builds. The constructor builds the
 * layout and calls loadPhones, so the file is read once per page instance. refreshView regenerates
 * the report on every display, enables Next and disables Finish. No method in this class reads the
 * combo's selection.
 */
package com.borland.sanctuary.lm.wizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

public class PhoneListPage extends PageContainer {

	private GridBagLayout layout = new GridBagLayout();
	private JScrollPane scrollPane = new JScrollPane();
	private JTextArea textArea = new JTextArea();
	private JLabel label = new JLabel();
	private JComboBox phoneCombo = new JComboBox();
    private static final String title     = Res.phoneListTitle;
    
	private SanctuaryState state;
	private static final String PHONE_KEY = "phone";
	private static final String CONTACTS_LABEL = "Contacts";
	
	public PhoneListPage( SanctuaryState state )
	{
		this.state = state;
		try {
			buildLayout();
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	private void buildLayout() throws Exception
	{
		setPageTitle( title );
		setCompactIcon( SanctuaryState.getSmallIcon() );
		setLayout( layout );
		setLayoutStyle( LAYOUT_NARROW );
		scrollPane.getViewport().add( textArea, null );
		// A zero preferred size keeps a long report from driving the size that pack gives the
		// dialog; the pane instead fills the leftover space through its 1.0 weights.
		scrollPane.setPreferredSize( new Dimension( 0, 0 ) );
		// set up grid bag layout
		add( label, new GridBagConstraints( 0,0,1,1, 0.0, 0.0 // label
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 20, 2 ), 0, 0 ) );

		// The combo sits in column 1 next to the label, and the scroll pane below spans both
		// columns.
		add( phoneCombo, new GridBagConstraints( 1,0,1,1, 0.0, 0.0 // combo
				,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 2, 2, 20, 2 ), 0, 0 ) );
				
		add( scrollPane, new GridBagConstraints( 0,1,2,1, 1.0, 1.0 // text area
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 2, 2, 2 ), 0, 0 ) );

		loadPhones();
	}

	public void onLeave()
		throws StepException
	{
		refresh();
	}

	public void refreshView( WizardContainer controller )
	{
		super.refreshView(controller);

		setInstructions( Res.phoneListInstructions );
		controller.setNextEnabled( true );
		controller.setFinishEnabled(false);
		showContent();
		controller.getDialogParent().setTitle( SanctuaryState.defaultTitle );
		controller.getDialogParent().pack();
	}


	public void release()
	{
	}

	private void refresh()
	{
	}

	// Fills the combo box from the phone list file; adds a single fallback entry if it cannot be read.
	private void loadPhones()
	{
		BufferedReader fr = null;
		File con_file = state.getListFile( PHONE_KEY );
	    String label;
		String record;
		try
		{
		    // Any failure to open or read lands in the catch, which appends one fallback item.
		    // Items already added stay, so a read error partway through leaves the prompt, the
		    // lines read so far and the fallback. A missing file yields only the fallback.
		    fr = new BufferedReader( new FileReader( con_file ) );

		    // The prompt goes in first, and only after the file has opened.
		    label = Res.phoneListPrompt;
		    phoneCombo.addItem( label );
		    while( ( record = fr.readLine() ) != null )
		    {
		        phoneCombo.addItem( record );
		    }
		}
		catch( Exception e )
		{
			phoneCombo.addItem( Res.phoneListUnavailable );
		}
		finally
		{
		    try
		    {
		        // The reader is null when opening failed, so it is closed only if it was created,
		        // on both the normal and the error path.
		        if( fr != null )
		            fr.close();
		    }
		    catch( IOException ioe )
		    {
		        ioe.printStackTrace();
		    }
	    
		}
	}

	public void dispose()
	{
		if( state != null )
		{
			state = null;
	    	this.removeAll();
		}
	}

	private void showContent()
	{
		// The report is rebuilt on every display rather than once at construction.
		textArea.setText( state.buildSystemInfoReport( 7, false ) );
        textArea.setLineWrap( false );
        textArea.setEditable( false );
        // Moving the caret to 0 scrolls the view back to the start of the new report.
        textArea.setCaretPosition( 0 );
	}
	
} // PhoneListPage
