/*
 * Wizard page that collects a first name, last name and company for the registrant held by the
 * shared SanctuaryState. buildUi seeds the three fields from the registrant, turning null into
 * empty text, and lays them out above a help button. Typing in either name field re-runs
 * updateNextButton, which enables Next only while both names are non-empty. onLeave rejects a name
 * with no Java identifier-start character, and release copies the trimmed texts back into the
 * registrant. The help button shows the state's privacy file as HTML.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.c4.Registrant;
import com.borland.sanctuary.lm.mgr.UserInfo;
import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;
import com.borland.sanctuary.lm.util.Data;
import com.borland.sanctuary.lm.util.PatternMaskFilter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameEntryPage extends PageContainer implements DocumentListener {

	static final String titleKey = Res.namePageTitle;
	Registrant registrant;

	private String firstName;
	private String lastName;
	private String company;
	private SanctuaryState state;

	private GridBagLayout layout = new GridBagLayout();
	private JLabel firstNameLabel = new JLabel();
	private JTextField firstNameField = new JTextField();
	private JLabel lastNameLabel = new JLabel();
	private JTextField lastNameField = new JTextField();
	private JLabel companyLabel = new JLabel();
	private JTextField companyField = new JTextField();
	private JPanel panel = new JPanel();
	private JButton helpButton = new JButton();
	/**
	 * A new pane is created on each showHelp call, and helpUrl sets its content type, so helpPane
	 * must be assigned before helpUrl runs.
	 */
	private JEditorPane helpPane;
	private PatternMaskFilter firstNameFilter = new PatternMaskFilter(firstNameField, 90);
	private PatternMaskFilter lastNameFilter = new PatternMaskFilter(lastNameField, 90);
	private PatternMaskFilter companyFilter = new PatternMaskFilter(companyField, 240);

	/**
	 * Any exception while building the UI is printed and swallowed, so the page is still
	 * constructed, possibly with some components missing.
	 */
	public NameEntryPage(SanctuaryState context) {
		state = context;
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
		// getRegistrant must return an object here; otherwise the NullPointerException is
		// swallowed by the constructor and no layout is built.
		registrant = state.getRegistrant();
		firstName = registrant.getFirstName();
		if (firstName == null) {
			firstName = "";
		}
		lastName = registrant.getLastName();
		if (lastName == null) {
			lastName = "";
		}
		company = registrant.getCompany();
		if (company == null)
			company = "";
		firstNameLabel.setLabelFor(firstNameField);
		firstNameField.requestFocus();
		firstNameLabel.setText(Data.FirstName);
		firstNameField.setText(firstName);
		lastNameLabel.setLabelFor(lastNameField);
		lastNameLabel.setText(Data.LastName);
		lastNameField.setText(lastName);
		companyLabel.setLabelFor(companyField);
		companyLabel.setText(Data.Company);
		companyField.setText(company);
		helpButton.setText(Res.helpButtonText);
		helpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				showHelp();
			}
		});
		// Only firstNameField has weightx 1.0, but GridBagLayout gives a column the largest weight
		// among its cells, so column 1 takes all extra width and every field in it stretches under
		// HORIZONTAL fill.
		add(firstNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(firstNameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(lastNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(lastNameField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(companyLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(companyField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(helpButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 0, 0, 0), 0, 0));
		// Only the two name fields are watched, because Next depends on them alone; editing the
		// company does not re-evaluate it.
		firstNameField.getDocument().addDocumentListener(this);
		lastNameField.getDocument().addDocumentListener(this);
	}
	public void insertUpdate(DocumentEvent event) {
		updateNextButton();
	}
	public void removeUpdate(DocumentEvent event) {
		updateNextButton();
	}
	public void changedUpdate(DocumentEvent event) {
		updateNextButton();
	}
	public void onTextChanged(TextEvent event) {
		updateNextButton();
	}
	/**
	 * The first name is checked before the last name. The first failure shows an error dialog,
	 * focuses that field and throws StepException, so the last name is checked only when the first
	 * one passes.
	 */
	public void onLeave() throws StepException {
		firstName = firstNameField.getText();
		lastName = lastNameField.getText();
		company = companyField.getText();
		// each name needs at least one identifier-start character
		int count = 0;
		// isJavaIdentifierStart accepts letters, currency symbols and connecting punctuation such
		// as the underscore. "123" or "-." counts 0 and fails, while "J." counts 1 and passes.
		for (int i = 0; i < firstName.length(); i++) {
			if (Character.isJavaIdentifierStart(firstName.charAt(i)))
				count++;
		}
		if (count == 0) {
			JOptionPane.showMessageDialog(this, Res.firstNameMissingMessage, Res.firstNameMissingTitle, JOptionPane.ERROR_MESSAGE);
			firstNameField.requestFocus();
			throw new StepException();
		}
		count = 0;
		for (int i = 0; i < lastName.length(); i++) {
			if (Character.isJavaIdentifierStart(lastName.charAt(i)))
				count++;
		}
		if (count == 0) {
			JOptionPane.showMessageDialog(this, Res.lastNameMissingMessage, Res.lastNameMissingTitle, JOptionPane.ERROR_MESSAGE);
			lastNameField.requestFocus();
			throw new StepException();
		}
		updateNextButton();
	}
	public void refreshView(WizardContainer controller) {
		setInstructions(Res.namePageInstructions);
		controller.getDialogParent().setTitle(SanctuaryState.defaultTitle);
		controller.getDialogParent().pack();
		updateNextButton();
		firstNameField.requestFocus();
	}
	/**
	 * Values are trimmed before storing, so "  Ann " is saved as "Ann" while the field keeps its
	 * spaces.
	 */
	private boolean saveValues() {
		registrant.setValue(UserInfo.FNAME, firstNameField.getText().trim());
		registrant.setValue(UserInfo.LNAME, lastNameField.getText().trim());
		registrant.setValue(UserInfo.COMPANY, companyField.getText().trim());
		return true;
	}

	@Override
	public void release() {
		saveValues();
		updateNextButton();
	}
	/**
	 * The raw, untrimmed length is tested, so three spaces enable Next. onLeave then rejects that
	 * name because a space is not an identifier start.
	 */
	private void updateNextButton() {
		boolean next = firstNameField.getText().length() != 0 && lastNameField.getText().length() != 0;
		controller.setNextEnabled(next);
	}
	/**
	 * The null check makes repeated calls harmless: only the first call clears state and removes
	 * all child components.
	 */
	public void cleanup() {
		if (state != null) {
			state = null;
			removeAll();
		}
	}

	private URL helpUrl() {
		File help = state.getPrivacyFile();
		helpPane.setContentType("text/html");
		URL url;
		try {
			url = new URL("file", "localhost", help.getAbsolutePath());
		} catch (MalformedURLException exc) {
			url = null;
		}
		return url;
	}

	/**
	 * Each click builds a read-only pane that keyboard focus traversal skips. An IOException from
	 * loading shows Res.helpLoadError instead. The view is scrolled to its origin before the modal
	 * 400 by 500 dialog opens.
	 */
	private void showHelp() {
		helpPane = new JEditorPane() {
			public boolean isFocusTraversable() {
				return false;
			}
		};
		try {
			helpPane.setPage(helpUrl());
		} catch (IOException e) {
			helpPane.setText(Res.helpLoadError);
		}
		helpPane.setEditable(false);
		JScrollPane helpScroll = new JScrollPane(helpPane);
		helpScroll.setPreferredSize(new Dimension(400, 500));
		helpScroll.getViewport().setViewPosition(new Point(0, 0));
		JOptionPane.showMessageDialog(this, helpScroll, Res.helpDialogTitle, JOptionPane.PLAIN_MESSAGE);
	}
}
