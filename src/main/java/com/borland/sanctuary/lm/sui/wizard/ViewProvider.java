/*
 * Declares the hooks an implementation uses to create and refresh a view for a wizard container.
 */
package com.borland.sanctuary.lm.sui.wizard;

import javax.swing.JComponent;

public interface ViewProvider
{
	JComponent createView(WizardContainer container);

	void refreshView(WizardContainer container);

	void release();

	void activate(WizardContainer container);

	void leave();
}
