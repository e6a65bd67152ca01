package com.borland.sanctuary.lm.sui.wizard;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class BasePanel extends JPanel {
  public BasePanel() {
    super();
  }

  public BasePanel(LayoutManager layout) {
    super(layout);
  }

  /**
   * Selects this panel's tab if it sits in a tabbed pane, shows 'message'
   * (if not null) in an error dialog and focuses 'toFocus' (if not null).
   */
  protected void showError(final Component toFocus, final String message) {
    Component component;

    for ( component=getParent(); component!=null; component=component.getParent()) {
      if ( component instanceof JTabbedPane ) break;
    }

    if ( component!=null ) {
      ((JTabbedPane) component).setSelectedComponent(BasePanel.this);
    }

    if ( message!=null ) {
      JOptionPane.showMessageDialog(
        BaseDialog.getOwnerFrame(this),
        message,
        Res.validationError,
        JOptionPane.ERROR_MESSAGE
      );
    }

    if ( toFocus!=null ) {
      toFocus.requestFocus();
    }
  }

  /**
   * Called when the panel is entered.
   */
  public abstract void onEnter();

  /**
   * Called when the panel is left.
   */
  public abstract void onLeave();

  public void onShow() {
  }

  public boolean isPageValid() {
    return true;
  }
}
