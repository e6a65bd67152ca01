/*
 * Presents four mutually exclusive radio options, each with an indented hint below it. When the
 * page is released, it passes the chosen option's number to the shared state as the next wizard
 * page. The constructor builds the layout once. Each time the page is shown, refreshView sets the
 * instructions, enables Next and repacks the dialog. The choice reaches the state only in release,
 * through applySelection and getSelectedOption, which maps the selected button to a value from 4
 * to 7.
 */
package com.borland.sanctuary.lm.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import com.borland.sanctuary.lm.sui.wizard.LabelTextArea;
import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

public class ModeSelectPage extends PageContainer {

	private GridBagLayout layout = new GridBagLayout();
	private JRadioButton firstOption = new JRadioButton();
	private LabelTextArea firstHint = new LabelTextArea( 0 );
	private JRadioButton secondOption = new JRadioButton();
	private LabelTextArea secondHint = new LabelTextArea( 0 );
	private JRadioButton thirdOption = new JRadioButton();
	private LabelTextArea thirdHint = new LabelTextArea( 0 );
	private JRadioButton fourthOption = new JRadioButton();
	private LabelTextArea fourthHint = new LabelTextArea( 0 );
	private ButtonGroup optionGroup = new ButtonGroup();
	private static final String heading = Res.modeSelectTitle;

	/**
	 * Starts at 4, the first option's value, and keeps its last value if no button reports
	 * selected, so getSelectedOption only ever returns 4 to 7.
	 */
	private int selectedValue = 4;
	private SanctuaryState state;

	public ModeSelectPage( SanctuaryState state )
	{
		this.state = state;
	
		// A failure while building is only printed, so the page is still constructed even if some
		// components were never added.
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
		setPageTitle( heading );
		setWideIcon( SanctuaryState.getLargeIcon() );
		setLayout( layout );
		firstOption.setText( Res.firstModeText );
		// Each mnemonic is the first character of its resource string; Res gives '\0' (no
		// mnemonic) for a blank entry.
		firstOption.setMnemonic( Res.firstModeMnemonic.charAt(0) );
		secondOption.setText( Res.secondModeText );
		secondOption.setMnemonic( Res.secondModeMnemonic.charAt(0) );
		thirdOption.setText( Res.thirdModeText );
		thirdOption.setMnemonic( Res.thirdModeMnemonic.charAt(0) );
		fourthOption.setText( Res.fourthModeText );
		fourthOption.setMnemonic( Res.fourthModeMnemonic.charAt(0) );
		firstHint.setText( Res.firstModeHint );
		secondHint.setText( Res.secondModeHint );
		thirdHint.setText( Res.thirdModeHint );
		fourthHint.setText( Res.fourthModeHint );
		// set up grid bag layout
		add( firstOption, new GridBagConstraints( 0,0,1,1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
		// Each button takes an even row with no weight, while its hint takes the next row with
		// full weight and a 24-pixel left inset, so spare space goes to the hints, indented under
		// the buttons.
		add( firstHint, new GridBagConstraints( 0,1,1,1, 1.0, 1.0
												   ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 2, 24, 2, 2 ), 0, 0));

		add( secondOption, new GridBagConstraints( 0,2,1,1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
		add( secondHint, new GridBagConstraints( 0,3,1,1, 1.0, 1.0
												   ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 2, 24, 2, 2 ), 0, 0));

		add( thirdOption, new GridBagConstraints( 0,4,1,1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
		add( thirdHint, new GridBagConstraints( 0,5,1,1, 1.0, 1.0
												   ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 2, 24, 2, 2 ), 0, 0));

		add( fourthOption, new GridBagConstraints( 0,6,1,1, 0.0, 0.0
												   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
		add( fourthHint, new GridBagConstraints( 0,7,1,1, 1.0, 1.0
												   ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 2, 24, 2, 2 ), 0, 0));

		// Grouping makes the four buttons exclusive, and preselecting the first means exactly one
		// is always selected, which getSelectedOption relies on.
		optionGroup.add( firstOption );
		optionGroup.add( secondOption );
		optionGroup.add( thirdOption );
		optionGroup.add( fourthOption );
		firstOption.setSelected(true);
	}

	private boolean applySelection()
	{
		// Always reports success, because there is no invalid choice to reject.
		state.setWizardPage( getSelectedOption() );
		return true;
	}

	int getSelectedOption()
	{
		// The first selected button wins; for example, with the third button selected this stores
		// and returns 6.
		if( firstOption.isSelected() )
			selectedValue = 4;
		else if( secondOption.isSelected() )
			selectedValue = 5;
		else if( thirdOption.isSelected() )
			selectedValue = 6;
		else if( fourthOption.isSelected() )
			selectedValue = 7;
		return selectedValue;
	}

	public void refreshView( WizardContainer controller )
	{
		super.refreshView(controller);

		setInstructions( Res.modeSelectInstructions );
		// Next is always enabled, since a selection exists from construction on.
		this.controller.setNextEnabled(true);
		controller.getDialogParent().setTitle( SanctuaryState.defaultTitle );
		controller.getDialogParent().pack();
	}

	public void release()
	{
		// Leaving the page is the only point where the choice is written to the state.
		applySelection();
	}

	public void dispose()
	{
		// The null check makes a second dispose do nothing; the state is reset before the page
		// drops its reference.
		if( state != null )
		{
			state.reset();
			state = null;
			this.removeAll();
		}
	}
}
