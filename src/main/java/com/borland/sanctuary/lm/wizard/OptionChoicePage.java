/*
 * Wizard page offering two mutually exclusive radio choices, with the first selected by default.
 * Next is always enabled, and release passes whether the first choice is selected to setMember on
 * the shared state.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class OptionChoicePage extends PageContainer {
	private static final String titleKey = Res.optionPageTitle;
	private SanctuaryState state;
	private GridBagLayout layout = new GridBagLayout();
	private JRadioButton firstChoice = new JRadioButton();
	private JRadioButton secondChoice = new JRadioButton();
	/**
	 * With both buttons in this group, selecting one clears the other, so isSecondChoiceSelected
	 * always returns the inverse of what release stores.
	 */
	private ButtonGroup choiceGroup = new ButtonGroup();
	public OptionChoicePage(SanctuaryState state) {
		this.state = state;
		try {
			buildUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void buildUi() throws Exception {
		setPageTitle(titleKey);
		setWideIcon(SanctuaryState.getLargeIcon());
		setLayout(layout);
		firstChoice.setText(Res.firstChoiceText);
		// The mnemonic is the first character of the resource string; Res gives '\0' (no
		// mnemonic) for a blank entry.
		firstChoice.setMnemonic(Res.firstChoiceMnemonic.charAt(0));
		firstChoice.setSelected(true);
		secondChoice.setText(Res.secondChoiceText);
		secondChoice.setMnemonic(Res.secondChoiceMnemonic.charAt(0));
		add(firstChoice, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(12, 2, 2, 2), 0, 0));
		// weighty 1.0 on the last row sends spare height below it, which keeps both choices at the
		// top.
		add(secondChoice, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
		choiceGroup.add(firstChoice);
		choiceGroup.add(secondChoice);
		firstChoice.requestFocus();
	}
	public boolean isSecondChoiceSelected() {
		return secondChoice.isSelected();
		}
	public void refreshView(WizardContainer controller) {
		controller.setNextEnabled(true);
		setInstructions(Res.optionPageInstructions);
		controller.getDialogParent().setTitle(SanctuaryState.defaultTitle);
		controller.getDialogParent().pack();
	}
	@Override
	public void release() {
		state.setMember(firstChoice.isSelected());
	}
	public void cleanup() {
		if (state != null) {
			state = null;
			removeAll();
		}
	}
}
