/*
 * Drives a Swing license-registration wizard whose pages all share one SanctuaryState, which the
 * pages read and fill in and which this class consults to route between them. invokeWizard builds
 * every page once and registers the starting sequence. After that, next picks the following page
 * by comparing the current page by identity against the page fields, and registers most pages with
 * addPage just before they are shown. saveData and onFinish report results taken from the shared
 * state once the flow ends.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.c4.SanctLicenseManager;
import com.borland.sanctuary.c4.SerialNumber;
import com.borland.sanctuary.lm.sui.wizard.BasicWizard;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.ViewProvider;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;
import com.borland.sanctuary.lm.sui.wizard.WizardDialog;

import javax.swing.UIManager;

public class SanctuaryWizard extends BasicWizard {
	
	static public final boolean TEST_MODE = false;
	
	/**
	 * Set by onFinish from the state's slipImported flag; it stays false until the wizard
	 * finishes.
	 */
	public boolean result = false;
	/**
	 * When true, the choice and serial-number pages are left out of the starting sequence and are
	 * only added later, when related products exist.
	 */
	private boolean newUser = false;
	private SanctuaryState state;
	private ChoicePage firstPage;
	private SerialNumberPage secondPage;
	private ImportPage importPage;
	private CompletionPage thirdPage;
	private ModeSelectPage decisionPage;
	private NameEntryPage detailsPage;
	private OptionChoicePage choicePage;
	private UserIdentityPanel checkPage;
	private AccountInfoPage summaryPage;
	private AddressPage progressPage;
	private ContactPreferencesPage donePage;
	private ProxyPage failPage;
	private TextViewPage afterFailPage;
	private StepPanel errorPage;
	private ConnectingPage finalPage;
	private PhoneListPage cancelPage;
	private CopyTextPanel alternatePage;
	private AbortPage abortPage;
	private ExitPage exitPage;
	private ErrorPage finishPage;

	/**
	 * Installs the named look-and-feel class. Any failure to load it is swallowed, so the current
	 * look-and-feel stays in effect.
	 */
	static public void uiSetup(String plaf) {
		if (plaf == null || plaf.equals("")) {
			// default to the system look-and-feel
			plaf =  UIManager.getSystemLookAndFeelClassName();
		}
		
		try {
			UIManager.setLookAndFeel(plaf);
		} catch (Exception exc) {}
	}
	public SanctuaryWizard(SanctLicenseManager slm, int productId, int productIndex, boolean newUser) {
		state = new SanctuaryState( slm, productId, productIndex);
		this.newUser = newUser;
		
	}
	/**
	 * Same as the other constructor, but also hands the given serial numbers to the shared state.
	 */
	public SanctuaryWizard(SanctLicenseManager slm, int productId, int productIndex, boolean newUser, SerialNumber[] newSNs) {
		state = new SanctuaryState( slm, productId, productIndex, newSNs);
		this.newUser = newUser;
		
	}

	/**
	 * Creates every page up front so that next can recognise each one by reference. The container
	 * must be a WizardDialog, because the step total is set through that cast.
	 */
	public ViewProvider invokeWizard(WizardContainer container) {

		setWizardTitle(SanctuaryState.defaultTitle);

		// Initialize all the pages
		firstPage = new ChoicePage(state);
		secondPage = new SerialNumberPage(state);
		importPage = new ImportPage(state);
		thirdPage = new CompletionPage(state);
		
		decisionPage = new ModeSelectPage( state );
		detailsPage = new NameEntryPage( state );
		choicePage = new OptionChoicePage( state );
		checkPage = new UserIdentityPanel( state );
		summaryPage = new AccountInfoPage( state );
		progressPage = new AddressPage( state );
		donePage = new ContactPreferencesPage( state );
		failPage = new ProxyPage( state );
		afterFailPage = new TextViewPage( state );
		errorPage = new StepPanel( state );
		finalPage = new ConnectingPage( state );
		cancelPage = new PhoneListPage( state );
		alternatePage = new CopyTextPanel( state );
		abortPage = new AbortPage( state );
		exitPage = new ExitPage( state );
		finishPage = new ErrorPage( state );
		
		// Set up the pages for the initial entry into the flow
		if (!newUser) {
			addPage(firstPage);
			addPage(secondPage);
		}
		addPage(decisionPage);
		addPage(importPage);
		addPage(thirdPage);
		addPage(finishPage);
		addPage(exitPage);
		addPage(choicePage);
		
		((WizardDialog)container).setTotalSteps(100);
		container.setFinishEnabled(false);
		container.setCancelEnabled(true);
		
		return super.invokeWizard(container);
	}
	
	/**
	 * Returns the page to show after the given one. A page not handled here falls back to
	 * BasicWizard's ordering, and a selection that no case matches leaves the result null.
	 */
	public ViewProvider next(ViewProvider page, WizardContainer container) throws StepException {
		
		// devise which page to show next
		ViewProvider nextPage = null;

		if (page == firstPage) {
			
			// Selections 1, 2 and 3 lead to the serial-number, import and completion pages
			// respectively.
			switch (firstPage.getSelection()) {
			case 1:
				nextPage = secondPage;
				break;
			case 2:
				nextPage = importPage;
				break;
			case 3:
				nextPage = thirdPage;
				break;
			}
			
		} else if (page == secondPage) {
			
			
			secondPage.validatePage();
			
			
			// While serials remain to be installed, the same serial page is returned and shown
			// again.
			if (secondPage.hasSerialsToInstall()) {
				nextPage = secondPage;
			} else {
				if ((firstPage != null) && (firstPage.getSelection() == 1)) 
					nextPage = decisionPage;
				else if (state.hasRelatedProducts()) {
					// New users never had the choice and serial pages registered, so both are
					// added now. Existing users get a newly built ChoicePage in place of the old
					// one.
					if (newUser) {
						addPage(firstPage);
						addPage(secondPage);
					} else {
						removePage(firstPage);
						firstPage = new ChoicePage(state);
						addPage(firstPage);
					}
					nextPage = firstPage;
				}
				else
					nextPage = exitPage;
			}
			
		} else if (page == importPage) {			
			
			
			importPage.onLeave();
			
			if ((firstPage != null) && (firstPage.getSelection() == 1))
				nextPage = decisionPage;
			else if (state.hasRelatedProducts()) {
				if (newUser) {
					addPage(firstPage);
					addPage(secondPage);
				} else {
					removePage(firstPage);
					firstPage = new ChoicePage(state);
					addPage(firstPage);
				}
				nextPage = firstPage;
			}
			else
				nextPage = exitPage;
			
		} else if (page == decisionPage) {
			
			
			// Option 4 with serials not all pre-assigned has no break, so control falls into case
			// 5. The test there is then also false, which leads to the option choice page.
			switch (decisionPage.getSelectedOption()) {
			case 4:
				if (state.allSerialsPreAssigned()) {
					addPage(failPage);
					return  failPage;
				}
			case 5:
				if (state.allSerialsPreAssigned()) {
					addPage(errorPage);
					nextPage = errorPage;
				}
				else {
					addPage( choicePage );
					nextPage = choicePage;
				}
				break;
				
			case 6:
				addPage(abortPage);
				return abortPage;
				
			case 7:
				addPage(cancelPage);
				return cancelPage;	
				
			default:
				nextPage = finishPage;
				break;
				
			}
			
		} else if (page == choicePage) {
			
			if (choicePage.isSecondChoiceSelected()) {
					addPage(detailsPage);
					nextPage = detailsPage;
			} else {
				addPage(checkPage);
				nextPage = checkPage;
			}
			
		} else if (page == checkPage || page == donePage) {
			
			if (page == checkPage)
				checkPage.onLeave();
			
			// Routes on the page number held by the state, using the same codes as mode selection:
			// 4 leads to the proxy page, 5 to the step panel, 7 to the phone list, and anything
			// else to the error page.
			switch(state.getWizardPage()) {
			case 4:
				addPage(failPage);
				nextPage = failPage;
				break;
			case 5:
				addPage(errorPage);
				nextPage = errorPage;
				break;
			case 7:
				addPage(cancelPage);
				nextPage = cancelPage;
				break;
			default:
				nextPage = finishPage;
				break;
			}
			
		} else if (page == detailsPage) {
			
			detailsPage.onLeave();
			nextPage = summaryPage;
			
		} else if (page == summaryPage) {
			
			summaryPage.onLeave();
			addPage(progressPage);
			nextPage = progressPage;
			
		} else if (page == progressPage) {
			
			addPage(donePage);
			nextPage = donePage;
			
		} else if (page == failPage) {
			
			
			addPage(afterFailPage);
			nextPage = afterFailPage;
			
		} else if (page == afterFailPage) {

			
			addPage(finalPage);
			nextPage = finalPage;
			
		} else if (page == finalPage) {
			
			
			// After a successful import, related products restart the choice and serial pages with
			// a fresh ChoicePage; otherwise the flow ends at the exit page.
			if (state.slipImported) {
				if (state.hasRelatedProducts()) {
					if (!newUser) {
						removePage(firstPage);
						firstPage = new ChoicePage(state);
						removePage(secondPage);
					} 
					addPage(firstPage);
					addPage(secondPage);
					nextPage = firstPage;
				}
				else
					nextPage = exitPage;
			} else {
				// A failed import replaces the error page with a new instance. The field is
				// reassigned too, so later identity checks in next match the page now shown.
				removePage(finishPage);
				finishPage = new ErrorPage( state );
				addPage( finishPage );
				nextPage = finishPage;
			}
			
		} else if (page == errorPage) {
			addPage( alternatePage );
			nextPage = alternatePage;
		} else if (page == alternatePage) {
			nextPage = exitPage;
		} else if (page == cancelPage) {
			nextPage = exitPage;
		} else if (page == finishPage) {
			// Retry sends new users back to mode selection and others back to the choice page.
			// Declining goes to the completion page.
			if  (finishPage.isRetrySelected()) {
				if (newUser) 
					nextPage = decisionPage;
				else
					nextPage = firstPage;
			} else 
				nextPage = thirdPage;
		} else {
			nextPage = super.next(page, container);
		}
		
		return nextPage;
	}
		
	public boolean saveData() {
		return state.autoRegister;
	}
	protected void onFinish() throws StepException{
		result = state.slipImported;
	}

}
