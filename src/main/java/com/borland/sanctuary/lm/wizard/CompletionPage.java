/*
 * The closing page enables Finish instead of Next each time it is shown and sets the shared
 * state's autoRegister flag when it is released. The title, instructions and icon are set once in
 * the constructor. dispose resets the state and drops it, and does nothing on later calls.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

public class CompletionPage
	extends PageContainer {

	private SanctuaryState state;
    private static final String title     = Res.completionTitle;
    private static final String description     = Res.completionInstructions;

	public CompletionPage( SanctuaryState state )
	{
		this.state = state;

        try {
    		buildLayout();
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
	}

	private boolean confirm()
	{
		// Set unconditionally, so every release of this page turns the flag on, and the method
		// always reports success.
		state.autoRegister = true;
		
		return true;
	}
	
	public void onLeave()
		throws StepException
	{
		refresh();
	}

    public void refreshView( WizardContainer controller )
    {
        super.refreshView(controller);

        controller.setFinishEnabled(true);
        controller.setNextEnabled( false );
        refresh();
        controller.getDialogParent().setTitle( SanctuaryState.defaultTitle );
        controller.getDialogParent().pack();
    }

	public void release()
	{
		confirm();
	}

	private void refresh()
	{
	}

	private void buildLayout() throws Exception {
		setPageTitle( title );
		setInstructions( description );
		setWideIcon( SanctuaryState.getLargeIcon() );
	}

	public void dispose()
	{
		if( state != null )
		{
			state.reset();
			state = null;
	    	this.removeAll();
		}
	}

} // CompletionPage
