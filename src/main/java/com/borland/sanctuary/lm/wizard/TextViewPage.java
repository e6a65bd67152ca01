/*
 * Wizard page showing a read-only, unwrapped text report built by the shared state. Each time it
 * is shown, refreshView asks the state for report section 4 without the flag, enables Next and
 * disables Finish. cleanup resets the state and then drops it.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextViewPage extends PageContainer {
	static final String titleKey = Res.textPageTitle;
	static final String headingKey = Res.textPageHeading;
	JScrollPane scrollPane = new JScrollPane();
	JTextArea textArea = new JTextArea();
	BorderLayout layout = new BorderLayout();
	private SanctuaryState state;

	public TextViewPage(SanctuaryState state) {
		this.state = state;
		try {
			buildUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void buildUi() throws Exception {
		setPageTitle(titleKey);
		setInstructions(headingKey);
		setWideIcon(SanctuaryState.getLargeIcon());
		setLayout(layout);
		add(scrollPane, java.awt.BorderLayout.CENTER);
		scrollPane.getViewport().add(textArea, null);
		// A zero preferred size stops the report's length from setting the page's preferred size,
		// while BorderLayout's center still fills whatever room it is given.
		scrollPane.setPreferredSize(new Dimension(0, 0));
	}

	protected boolean isReady() {
		return true;
	}
	public void refreshView(WizardContainer controller) {
		super.refreshView(controller);
		showSection(4);
		controller.setNextEnabled(true);
		controller.setFinishEnabled(false);
		controller.getDialogParent().setTitle(SanctuaryState.defaultTitle);
	}
	@Override
	public void release() {
		isReady();
	}
	public void cleanup() {
		if (state != null) {
			state.reset();
			state = null;
			removeAll();
		}
	}
	protected void showSection(int id) {
		String data = state.buildSystemInfoReport(id, false);
		textArea.setText(data);
		textArea.setLineWrap(false);
		textArea.setEditable(false);
		// Moving the caret to 0 scrolls the view back to the start of the report after each
		// reload.
		textArea.setCaretPosition(0);
	}
}
