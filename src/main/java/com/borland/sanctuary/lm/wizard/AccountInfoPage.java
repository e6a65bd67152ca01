/*
 * Wizard page that collects a user ID, an email address and a password entered twice, for the
 * registrant in the shared state. Every edit to the four fields re-runs updateNextButton, which
 * enables Next once the user ID and email are non-blank and both password entries have at least
 * four characters after trimming. onLeave then checks that the passwords match, that the password
 * is at least four characters and that state.isValidEmail accepts the email. release writes the
 * trimmed user ID, password and email into the registrant. A help button shows the privacy file as
 * HTML.
 */
package com.borland.sanctuary.lm.wizard;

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
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AccountInfoPage extends PageContainer implements DocumentListener {

	static final String titleKey = Res.accountPageTitle;
	private SanctuaryState state;

	private GridBagLayout layout = new GridBagLayout();
	private JLabel userIdLabel = new JLabel();
	private JTextField userIdField = new JTextField();
	private JLabel emailLabel = new JLabel();
	private JTextField emailField = new JTextField();
	private JLabel passwordLabel = new JLabel();
	private JPasswordField passwordField = new JPasswordField();
	private JPanel panel = new JPanel();
	private JLabel confirmLabel = new JLabel();
	private JPasswordField confirmField = new JPasswordField();
	private JButton helpButton = new JButton();

	private PatternMaskFilter userIdFilter = new PatternMaskFilter(userIdField, 90, false);
	private PatternMaskFilter emailFilter = new PatternMaskFilter(emailField, 240, false);

	public AccountInfoPage(SanctuaryState state) {
		this.state = state;
		try {
			buildUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void buildUi() throws Exception {
		setPageTitle(titleKey);
		setCompactIcon(SanctuaryState.getSmallIcon());
		setLayout(layout);
		userIdLabel.setLabelFor(userIdField);
		userIdLabel.setText(Data.UserId);
		emailLabel.setLabelFor(emailField);
		emailLabel.setText(Data.Email);
		passwordLabel.setLabelFor(passwordField);
		passwordLabel.setText(Data.Password);
		confirmLabel.setLabelFor(confirmField);
		confirmLabel.setText(Res.confirmPasswordLabel);
		helpButton.setText(Res.helpButtonText);
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showHelp();
			}
		});
		add(userIdLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(12, 2, 2, 2), 0, 0));
		add(userIdField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 2, 2, 2), 0, 0));
		add(emailLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		add(emailField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		add(passwordLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		add(passwordField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(confirmLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(confirmField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// The empty panel spans both columns with weighty 1.0 and shares the spare height with the
		// help button's row, which also has weighty 1.0.
		add(panel, new GridBagConstraints(0, 4, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(helpButton, new GridBagConstraints(1, 5, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 0, 0, 0), 0, 0));
		userIdField.getDocument().addDocumentListener(this);
		passwordField.getDocument().addDocumentListener(this);
		confirmField.getDocument().addDocumentListener(this);
		emailField.getDocument().addDocumentListener(this);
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
	 * The checks run in a fixed order and stop at the first failure: mismatch, then length, then
	 * email. A password failure clears both password fields so both must be retyped; an email
	 * failure leaves them intact. Example: "abc" and "abc" match but have length 3, so the
	 * too-short dialog appears.
	 */
	public void onLeave() throws StepException {
		String password = new String(passwordField.getPassword());
		if (!password.equals(new String(confirmField.getPassword()))) {
			JOptionPane.showMessageDialog(this, Res.passwordMismatchMessage, Res.passwordMismatchTitle, JOptionPane.ERROR_MESSAGE);
			passwordField.setText("");
			confirmField.setText("");
			passwordField.requestFocus();
			throw new StepException();
		}
		// The untrimmed length is tested here, whereas updateNextButton trims. For "  ab", this
		// check sees 4 characters but Next sees 2.
		if (password.length() < 4) {
			JOptionPane.showMessageDialog(this, Res.passwordTooShortMessage, Res.passwordTooShortTitle, JOptionPane.ERROR_MESSAGE);
			passwordField.requestFocus();
			passwordField.setText("");
			confirmField.setText("");
			throw new StepException();
		}
		if (!state.isValidEmail(emailField.getText())) {
			JOptionPane.showMessageDialog(this, Res.invalidEmailMessage, Res.invalidEmailTitle, JOptionPane.ERROR_MESSAGE);
			emailField.requestFocus();
			throw new StepException();
		}
		updateNextButton();
	}
	/**
	 * The user ID and email are copied from the registrant only when non-null, so a null value
	 * leaves whatever the field already shows. The password fields are never prefilled.
	 */
	public void refreshView(WizardContainer controller) {
		setInstructions(Res.accountPageInstructions);
		String userId = state.getRegistrant().getUserId();
		String email = state.getRegistrant().getEmail();
		if (userId != null)
			userIdField.setText(userId);
		if (email != null)
			emailField.setText(email);
		updateNextButton();
		controller.getDialogParent().setTitle(SanctuaryState.defaultTitle);
		controller.getDialogParent().pack();
		userIdField.requestFocus();
	}
	private boolean saveValues() {
		state.getRegistrant().setValue(UserInfo.USERID, userIdField.getText().trim());
		// The password is trimmed before saving, so spaces typed around it are dropped from the
		// stored value.
		String password = new String(passwordField.getPassword()).trim();
		state.getRegistrant().setValue(UserInfo.PWD, password);
		state.getRegistrant().setValue(UserInfo.EMAIL, emailField.getText().trim());
		return true;
	}

	@Override
	public void release() {
		saveValues();
		updateNextButton();
	}
	/**
	 * The email only has to be non-blank here; its format is left to state.isValidEmail in
	 * onLeave. Example: user "u", email "x" and passwords "abcd" and "wxyz" enable Next, and the
	 * mismatch is caught later in onLeave.
	 */
	private void updateNextButton() {
		String password = new String(passwordField.getPassword()).trim();
		String confirmation = new String(confirmField.getPassword()).trim();
		boolean next = !userIdField.getText().trim().equals("") && password.length() >= 4 && confirmation.length() >= 4 && !emailField.getText().trim().equals("");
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
	/**
	 * Each click builds a new read-only pane that keyboard focus traversal skips. The content type
	 * is set to HTML before setPage, and an IOException shows Res.helpLoadError instead. The view
	 * starts scrolled to the top in a modal 400 by 500 dialog.
	 */
	private void showHelp() {
		JEditorPane helpPane = new JEditorPane() {
			public boolean isFocusTraversable() {
				return false;
			}
		};
		helpPane.setContentType("text/html");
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

	/**
	 * Builds a localhost file URL from the privacy file's absolute path; a MalformedURLException
	 * yields null.
	 */
	private URL helpUrl() {
		File help = state.getPrivacyFile();
		URL url;
		try {
			url = new URL("file", "localhost", help.getAbsolutePath());
		} catch (MalformedURLException exc) {
			url = null;
		}
		return url;
	}
}
