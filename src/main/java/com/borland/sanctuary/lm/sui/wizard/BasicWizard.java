/*
 * Keeps wizard pages in insertion order and serves them to a WizardContainer. invokeWizard returns
 * the first page, next returns the page after the given one, and finish ends the run. The
 * controller from each call is remembered so that later page list edits can update its step count.
 * Before next or finish moves on, a page that is a PageContainer gets onLeave. A StepException
 * from onLeave, or from onFinish, stops the move.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.util.ArrayList;

/**
 * Implements the basics of a wizard: an ordered list of pages which are shown
 * one after another. Pages that are a PageContainer are told when the wizard
 * moves on from them.
 */
public class BasicWizard implements Wizard {
  protected String title="Basic Wizard";
  protected WizardContainer controller;

  /**
   * Holds ViewProvider objects, in the order the wizard shows them.
   */
  protected ArrayList pages=new ArrayList();

  public BasicWizard() {
  }

  //-------------------------------------------------------------------------

  public void setWizardTitle(String title) {
    this.title=title;
  }

  public String getWizardTitle() {
    return title;
  }

  //-------------------------------------------------------------------------

  public void addPage(ViewProvider page) {
    pages.add(page);
    // Until a controller is stored, edits only change the list; initTotalSteps reports the count
    // later.
    if ( controller!=null ) {
      controller.setTotalSteps(pages.size());
    }
  }

  public void insertPage(int index, ViewProvider page) {
    pages.add(index, page);
    if ( controller!=null ) {
      controller.setTotalSteps(pages.size());
    }
  }

  public void removePageAt(int index) {
    pages.remove(index);
    if ( controller!=null ) {
      controller.setTotalSteps(pages.size());
    }
  }

  public void removePage(ViewProvider page) {
    pages.remove(page);
    if ( controller!=null ) {
      controller.setTotalSteps(pages.size());
    }
  }

  //-------------------------------------------------------------------------

  public void help(ViewProvider page, WizardContainer container) {
  }

  public void wizardCompleted() {
  }

  //-------------------------------------------------------------------------

  protected void leavePage(ViewProvider page)
    throws StepException
  {
    if ( page instanceof PageContainer ) {
      ((PageContainer) page).onLeave();
    }
  }

  protected void onFinish()
    throws StepException
  {
  }

  //-------------------------------------------------------------------------

  public int initTotalSteps() {
    return pages.size();
  }

  public ViewProvider invokeWizard(WizardContainer controller) {
    this.controller=controller;
    // Throws if no page has been added.
    return (ViewProvider) pages.get(0);
  }

  public ViewProvider next(ViewProvider page, WizardContainer controller)
    throws StepException
  {
    this.controller=controller;

    // Runs before the lookup, so a StepException leaves the wizard on the current page.
    leavePage(page);

    int index=pages.indexOf(page);
    // The page must be in the list. On the last page, index+1 is past the end and get throws
    // IndexOutOfBoundsException.
    return (ViewProvider) pages.get(index+1);
  }

  public ViewProvider finish(ViewProvider page, WizardContainer controller)
    throws StepException
  {
    this.controller=controller;
    leavePage(page);
    onFinish();

    // Null tells the caller there is no next page.
    return null;
  }
}
