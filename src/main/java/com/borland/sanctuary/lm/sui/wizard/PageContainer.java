/*
 * Lays out a wizard page in a GridBagLayout with an icon, a title, instructions and a content
 * panel, in one of two arrangements chosen by setLayoutStyle. Callers' add and setLayout calls are
 * redirected to the content panel; only relayout, with the rebuilding flag set, places parts on
 * the page itself. The wizard container drives the page through createView, then activate each
 * time the page is shown and leave when it is left; these run the enterPage, commitPage and
 * release hooks. onLeave is a separate hook that can stop the wizard from moving on by throwing
 * StepException.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A wizard page made of an icon, a title, instructions and a content panel.
 * Components added to the page and its layout manager go to the content panel.
 */
public class PageContainer extends JPanel implements ViewProvider {
  /**
   * setLayoutStyle accepts only these two values. WIDE is 0, the field's default, so a new page
   * starts in the wide style.
   */
  public static final int LAYOUT_WIDE=0;
  public static final int LAYOUT_NARROW=1;

  protected int layoutStyle;
  protected WizardContainer controller;

  protected Icon wideIcon;
  protected Icon compactIcon;

  /**
   * Sized to the icon of the current style and reports that size as its minimum as well, so the
   * grid cannot squeeze the icon. With no icon it takes 0x0.
   */
  JPanel iconPanel=new JPanel() {
    @Override
    public Dimension getPreferredSize() {
      Dimension size=new Dimension(0, 0);
      Icon icon=(layoutStyle==LAYOUT_WIDE)?wideIcon:compactIcon;

      if ( icon!=null ) {
        size.width=icon.getIconWidth();
        size.height=icon.getIconHeight();
      }

      return size;
    }

    @Override
    public Dimension getMinimumSize() {
      return getPreferredSize();
    }

    @Override
    public void paintComponent(Graphics g) {
      Icon icon=(layoutStyle==LAYOUT_WIDE)?wideIcon:compactIcon;

      if ( icon!=null ) {
        icon.paintIcon(this, g, 0, 0);
      }
    }
  };

  /**
   * Applied to the page itself by relayout through super.setLayout, because this class's setLayout
   * sends layouts to the content panel.
   */
  GridBagLayout layout=new GridBagLayout();
  JPanel contentPanel=new JPanel();
  LabelTextArea titleLabel=new LabelTextArea(1);
  LabelTextArea instructionsLabel=new LabelTextArea(0);
  /**
   * True only while relayout adds the page's own parts, so that addImpl keeps them on this panel
   * instead of the content panel.
   */
  private boolean rebuilding;

  public void setLayoutStyle(int style) {
    // Rejects anything but 0 and 1. An unchanged style skips the rebuild.
    if ( style<LAYOUT_WIDE || style>LAYOUT_NARROW ) throw new IllegalArgumentException();

    if ( layoutStyle!=style ) {
      layoutStyle=style;
      relayout();
    }
  }

  public int getLayoutStyle() {
    return layoutStyle;
  }

  public void setWideIcon(Icon wideIcon) {
    this.wideIcon=wideIcon;

    // Only the icon of the active style affects the size, so the panel is refreshed only then. The
    // other icon is stored for a later style change.
    if ( layoutStyle==LAYOUT_WIDE ) {
      iconPanel.invalidate();
      validate();
      repaint();
    }
  }

  public Icon getWideIcon() {
    return wideIcon;
  }

  public void setCompactIcon(Icon compactIcon) {
    this.compactIcon=compactIcon;

    if ( layoutStyle==LAYOUT_NARROW ) {
      iconPanel.invalidate();
      validate();
      repaint();
    }
  }

  public Icon getCompactIcon() {
    return compactIcon;
  }

  public void setPageTitle(String value) {
    titleLabel.setText(value);
    validate();
    repaint();
  }

  public String getPageTitle() {
    return titleLabel.getText();
  }

  public void setInstructions(String value) {
    instructionsLabel.setText(value);
    invalidate();
    repaint();
  }

  public String getInstructions() {
    return instructionsLabel.getText();
  }

  //-------------------------------------------------------------------------

  public WizardContainer getController() {
    return controller;
  }

  public JComponent createView(WizardContainer controller) {
    this.controller=controller;
    return this;
  }

  public void refreshView(WizardContainer controller) {
    this.controller=controller;
  }

  public void release() {
  }

  /**
   * Called by the wizard dialog each time the page is shown.
   */
  public void activate(WizardContainer controller) {
    // Stores the controller first, so enterPage sees the current one.
    refreshView(controller);
    enterPage(controller);
  }

  /**
   * Called by the wizard dialog when another page is shown: pages save their input in
   * commitPage or release.
   */
  public void leave() {
    // commitPage always runs before release.
    commitPage();
    release();
  }

  public void enterPage(WizardContainer controller) {
  }

  public void commitPage() {
  }

  public void setStartIndex(int index) {
  }

  //-------------------------------------------------------------------------

  /**
   * Called when the wizard moves on from this page; throwing keeps the wizard
   * from moving on.
   */
  public void onLeave()
    throws StepException
  {
  }

  //-------------------------------------------------------------------------

  public PageContainer() {
    try {
      // Exceptions from building are printed rather than thrown, so the page is still constructed.
      buildUi();
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }
  }

  //-------------------------------------------------------------------------

  public void setLayout(LayoutManager manager) {
    // JPanel's constructor calls setLayout before the field initializers run, while contentPanel
    // is still null, so that call reaches the page itself.
    if ( contentPanel!=null ) {
      contentPanel.setLayout(manager);
    }
    else {
      super.setLayout(manager);
    }
  }

  public LayoutManager getLayout() {
    if ( contentPanel!=null ) {
      return contentPanel.getLayout();
    }
    else {
      return super.getLayout();
    }
  }

  /**
   * Outside a rebuild, each addition goes to contentPanel with the same constraints and index, and
   * that panel is validated at once.
   */
  protected void addImpl(Component component, Object constraints, int index) {
    if ( rebuilding ) {
      super.addImpl(component, constraints, index);
    }
    else {
      contentPanel.add(component, constraints, index);
      contentPanel.validate();
    }
  }

  //-------------------------------------------------------------------------

  private static Class sanctuaryStateClass;

  private void buildUi()
    throws Exception
  {
    titleLabel.setText("Set the 'pageTitle' property to change this text");
    instructionsLabel.setText("Set the 'instructions' property to change this text");

    // Both style icons use the same image. The class it is read relative to is loaded by name on
    // first use and cached in the static field for later pages.
    setWideIcon(
      Icons.getResourceIcon(
        sanctuaryStateClass==null?(sanctuaryStateClass=loadClass("com.borland.sanctuary.lm.sui.SanctuaryState")):sanctuaryStateClass,
        "SanctuaryWizard.gif"
      )
    );

    setCompactIcon(
      Icons.getResourceIcon(
        sanctuaryStateClass==null?(sanctuaryStateClass=loadClass("com.borland.sanctuary.lm.sui.SanctuaryState")):sanctuaryStateClass,
        "SanctuaryWizard.gif"
      )
    );

    relayout();
  }

  private void relayout() {
    // Set before removeAll and the super.add calls so that addImpl keeps these parts on the page;
    // cleared after the switch.
    rebuilding=true;

    super.setLayout(layout);
    // Clears the previous arrangement. contentPanel's children stay inside contentPanel, so page
    // content survives style changes.
    super.removeAll();

    switch ( layoutStyle ) {
      case LAYOUT_NARROW: {
        // The icon spans only the title and instruction rows. The content panel spans both columns
        // below, using the full page width.
        super.add(
          iconPanel,
          new GridBagConstraints(
            0, 0, 1, 2,
            0.0, 0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0
          )
        );

        super.add(
          titleLabel,
          new GridBagConstraints(
            1, 0, 1, 1,
            1.0, 0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 10, 0, 0), 0, 0
          )
        );

        super.add(
          instructionsLabel,
          new GridBagConstraints(
            1, 1, 1, 1,
            1.0, 0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(6, 10, 0, 0), 0, 0
          )
        );

        super.add(
          contentPanel,
          new GridBagConstraints(
            0, 2, 2, 1,
            1.0, 1.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(10, 0, 0, 0), 0, 0
          )
        );
        break;
      }

      case LAYOUT_WIDE: {
        // The icon spans all three rows in column 0. Title, instructions and content stack in
        // column 1, each inset 10 pixels from the icon.
        super.add(
          iconPanel,
          new GridBagConstraints(
            0, 0, 1, 3,
            0.0, 0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0
          )
        );

        super.add(
          titleLabel,
          new GridBagConstraints(
            1, 0, 1, 1,
            1.0, 0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 10, 0, 0), 0, 0
          )
        );

        super.add(
          instructionsLabel,
          new GridBagConstraints(
            1, 1, 1, 1,
            1.0, 0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(6, 10, 0, 0), 0, 0
          )
        );

        super.add(
          contentPanel,
          new GridBagConstraints(
            1, 2, 1, 1,
            1.0, 1.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(10, 10, 0, 0), 0, 0
          )
        );
        break;
      }
    }

    rebuilding=false;

    validate();
    repaint();
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch ( ClassNotFoundException e ) {
      // The checked exception becomes NoClassDefFoundError, an Error that buildUi's catch of
      // Exception does not stop, so it escapes the constructor.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
