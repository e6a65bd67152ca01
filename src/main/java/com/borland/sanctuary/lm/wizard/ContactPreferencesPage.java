/*
 * Shows five contact-method checkboxes with indented explanations, presets them from the
 * registrant's stored details on every display, and writes all five choices back to the registrant
 * on release. Phone, fax and postal boxes are enabled only when the matching registrant value is
 * non-empty, and an enabled box starts ticked. Email and news stay enabled and are ticked only
 * when an email address exists. Because refreshView overwrites every box, choices made before the
 * page is shown again are replaced. release saves first and then calls reset, which does nothing.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.mgr.UserInfo;
import com.borland.sanctuary.lm.util.Data;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;

import com.borland.sanctuary.lm.sui.wizard.LabelTextArea;
import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

public class ContactPreferencesPage extends PageContainer {
	static final String title = Res.contactPreferencesTitle;
	private SanctuaryState state;
	private GridBagLayout layout = new GridBagLayout();
	private JCheckBox emailBox = new JCheckBox();
	private JCheckBox phoneBox = new JCheckBox();
	private JCheckBox faxBox = new JCheckBox();
	private JCheckBox postalBox = new JCheckBox();
	private JCheckBox newsBox = new JCheckBox();
	private LabelTextArea emailHint = new LabelTextArea( 0 );
	private LabelTextArea phoneHint = new LabelTextArea( 0 );
	private LabelTextArea faxHint = new LabelTextArea( 0 );
	private LabelTextArea postalHint = new LabelTextArea( 0 );
	private LabelTextArea newsHint = new LabelTextArea( 0 );
	private LabelTextArea headingLabel = new LabelTextArea( 1 );



	public ContactPreferencesPage( SanctuaryState state )
	{
		this.state = state;
	
		try {
			buildLayout();
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	private void buildLayout()
		throws Exception
	{
		setPageTitle( title );
		setCompactIcon( SanctuaryState.getSmallIcon() );
		setLayout( layout );
		headingLabel.setText( Res.contactPreferencesHeading );
		emailBox.setText( Data.titleEmail );
		emailBox.setMnemonic( Res.emailMnemonic.charAt(0) );
		phoneBox.setText( Data.titlePhone );
		phoneBox.setMnemonic( Res.phoneMnemonic.charAt(0) );
		faxBox.setText( Data.titleFax );
		faxBox.setMnemonic( Res.faxMnemonic.charAt(0) );
		postalBox.setText( Data.titlePostal );
		postalBox.setMnemonic( Res.postalMnemonic.charAt(0) );
		newsBox.setText( Data.titleCommunityNews );
		newsBox.setMnemonic( Res.communityNewsMnemonic.charAt(0) );
		emailHint.setText( Data.ContactByEmail );
		phoneHint.setText( Data.ContactByPhone );
		faxHint.setText( Data.ContactByFax );
		postalHint.setText( Data.ContactByPostal );
		newsHint.setText( Data.CommunityNews );
		// set up grid bag layout
		add( headingLabel, new GridBagConstraints( 0,0,1,1, 1.0, 1.0
												   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 2, 2, 2 ), 0, 0 ) );
		// The first box gets a 10-pixel top inset to separate it from the heading. Every box has
		// zero top and bottom insets, so each sits directly above its hint, which is indented 24
		// pixels and stretched horizontally.
		add( emailBox, new GridBagConstraints( 0,1,1,1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 2, 0, 2 ), 0, 0 ) );
		add( emailHint, new GridBagConstraints( 0,2,1,1, 1.0, 1.0
												   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 24, 2, 2 ), 0, 0 ) );
		add( phoneBox, new GridBagConstraints( 0,3,1,1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
		add( phoneHint, new GridBagConstraints( 0,4,1,1, 1.0, 1.0
												   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 24, 2, 2 ), 0, 0 ) );
		add( faxBox, new GridBagConstraints( 0,5,1,1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
		add( faxHint, new GridBagConstraints( 0,6,1,1, 1.0, 1.0
												   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 24, 2, 2 ), 0, 0 ) );
		add( postalBox, new GridBagConstraints( 0,7,1,1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
		add( postalHint, new GridBagConstraints( 0,8,1,1, 1.0, 1.0
												   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 24, 2, 2 ), 0, 0 ) );
		add( newsBox, new GridBagConstraints( 0,9,1,1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
		add( newsHint, new GridBagConstraints( 0,10,1,1, 1.0, 1.0
												   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 24, 2, 2 ), 0, 0 ) );
	}

	/**
	 * Calls only the empty reset, so leaving by this path neither saves nor clears anything;
	 * saving happens in release.
	 */
	public void onLeave()
		throws StepException
	{
		reset();
	}

	public void refreshView( WizardContainer controller )
	{
		setInstructions( Res.contactPreferencesInstructions );
		
		// A null or empty phone value disables the box, clears its tick and greys its hint. For
		// example, a phone of "" leaves the box disabled and unselected.
		String mobilePhone = state.getRegistrant().getValue( UserInfo.PHONE );
		phoneBox.setEnabled( mobilePhone != null && mobilePhone.length() > 0 );
		phoneBox.setSelected( phoneBox.isEnabled() );
		phoneHint.setEnabled( phoneBox.isEnabled() );
		
		String fax = state.getRegistrant().getValue( UserInfo.FAX );
		faxBox.setEnabled( fax != null && fax.length() > 0 );
		faxBox.setSelected( faxBox.isEnabled() );
		faxHint.setEnabled( faxBox.isEnabled() );
		
		String email = state.getRegistrant().getEmail();
		// Email and news are never disabled here, only preset; with a null or empty email both
		// start unticked but can still be ticked.
		emailBox.setSelected( email != null && email.length() > 0 );
		newsBox.setSelected( email != null && email.length() > 0 );

		String postalAddress = state.getRegistrant().getValue( UserInfo.ADDRESS );
		postalBox.setEnabled( postalAddress != null && postalAddress.length() > 0 );
		postalBox.setSelected( postalBox.isEnabled() );
		postalHint.setEnabled( postalBox.isEnabled() );
		
		// Next is always enabled, because any combination of boxes, including none, is accepted.
		controller.setNextEnabled( true );
		controller.getDialogParent().setTitle( SanctuaryState.defaultTitle );
		controller.getDialogParent().pack();
		
	}

	private boolean saveContactPreferences()
	{
		// A box disabled in refreshView was also deselected and cannot be clicked, so its flag is
		// stored as false.
		state.getRegistrant().setValue( UserInfo.CONTACT_BY_PHONE , phoneBox.isSelected() );
		state.getRegistrant().setValue( UserInfo.CONTACT_BY_FAX , faxBox.isSelected() );
		state.getRegistrant().setValue( UserInfo.CONTACT_BY_EMAIL , emailBox.isSelected() );
		state.getRegistrant().setValue( UserInfo.CONTACT_BY_POSTAL , postalBox.isSelected() );
		state.getRegistrant().setValue( UserInfo.COMMUNITY_NEWS , newsBox.isSelected() );
		return true;
	}
	
	public void release()
	{
		saveContactPreferences();
		reset();
	}

	private void reset()
	{
	}

	public void dispose()
	{
		// Unlike pages that reset the state on dispose, this one only drops its reference and
		// removes its components; the null check makes repeat calls do nothing.
		if( state != null )
		{
			state = null;
	    	this.removeAll();
		}
	}
} // ContactPreferencesPage
