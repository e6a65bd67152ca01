/*
 * Wizard page showing a license document above accept and decline radio buttons. buildUi loads the
 * text from the state's root directory. Each button click runs updateAccepted, which copies the
 * accept selection into state.autoRegister and enables Next only when accept is chosen.
 * refreshView repeats that update every time the page is shown, and onLeave repeats it on the way
 * out, so declining or choosing nothing leaves Next disabled.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class LicensePage extends PageContainer {
	private static final String titleKey = Res.licensePageTitle;
	private SanctuaryState state;
	JScrollPane scrollPane = new JScrollPane();
	ButtonGroup choiceGroup = new ButtonGroup();
	JRadioButton acceptButton = new JRadioButton(Res.acceptText);
	JRadioButton declineButton = new JRadioButton(Res.declineText);
	BorderLayout borderLayout = new BorderLayout();
	GridBagLayout gridLayout = new GridBagLayout();
	/**
	 * Returning false from isFocusTraversable makes keyboard focus traversal pass over the license
	 * text.
	 */
	JEditorPane licenseText = new JEditorPane() {
		public boolean isFocusTraversable() {
			return false;
		}
	};

	public LicensePage(SanctuaryState state) {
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
		setInstructions(Res.licensePageInstructions);
		try {
			// If reading the file throws IOException, the pane shows Res.licenseLoadError instead
			// and the page still builds.
			licenseText.setPage(licenseUrl());
		} catch (IOException e) {
			licenseText.setText(Res.licenseLoadError);
		}
		licenseText.setEditable(false);
		setLayout(gridLayout);
		scrollPane.getViewport().add(licenseText, null);
		scrollPane.setPreferredSize(new Dimension(0, 0));
		// Only the scroll pane has weights, so it takes all the spare space and the two buttons
		// keep their natural size beneath it.
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		add(acceptButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(declineButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				updateAccepted();
			}
		};
		choiceGroup.add(acceptButton);
		choiceGroup.add(declineButton);
		acceptButton.setSelected(false);
		declineButton.setSelected(false);
		acceptButton.addActionListener(listener);
		declineButton.addActionListener(listener);
	}

	private boolean checkReady() {
		return true;
	}
	public void onLeave() throws StepException {
		updateAccepted();
	}
	@Override
	public void refreshView(WizardContainer controller) {
		super.refreshView(controller);
		acceptButton.setSelected(false);
		declineButton.setSelected(false);
		updateAccepted();
		Dialog parent = controller.getDialogParent();
		parent.setTitle(SanctuaryState.defaultTitle);
		parent.pack();
	}

	@Override
	public void release() {
		checkReady();
	}
	/**
	 * The same boolean goes to state.autoRegister and to Next, so the two agree after every click,
	 * refresh and onLeave.
	 */
	private void updateAccepted() {
		state.autoRegister = acceptButton.isSelected();
		controller.setNextEnabled(acceptButton.isSelected());
	}
	public void cleanup() {
		if (state != null) {
			state.reset();
			state = null;
			removeAll();
		}
	}
	/**
	 * The state's named license file is preferred and shown as HTML. If it does not exist,
	 * license.txt in the same directory is used instead as plain text. A MalformedURLException
	 * yields null.
	 */
	private URL licenseUrl() {
		File license = new File(state.getRootDir(), state.getLicenseFileName());
		if (!license.exists()) {
			license = new File(state.getRootDir(), "license.txt");
			licenseText.setContentType("text/plain");
		} else {
			licenseText.setContentType("text/html");
		}
		URL url;
		try {
			url = new URL("file", "localhost", license.getAbsolutePath());
		} catch (MalformedURLException exc) {
			url = null;
		}
		return url;
	}
}
