/*
 * Provides a JDialog whose root pane will not shrink below the preferred size, whose bounds
 * round-trip through an "x,y,width,height" string, and which is centered and gets Escape bindings
 * in its combo boxes each time show runs. setOkButton makes the OK button the root pane default
 * and clears the default-capable flag on every other button already in the tree. setCancelButton
 * binds Escape for the whole window, and show later walks the tree to bind Escape in combo boxes,
 * so components and the cancel button should be in place before showing. Static helpers wrap a
 * component in an OK/Cancel or OK-only dialog and find the owner Frame of any component.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Base class for dialogs in this application. Its bounds can be saved and
 * restored as text, and it is centered on the screen when shown.
 */
public class BaseDialog extends JDialog {
  /**
   * Read by show: when true, centerOnScreen runs just before the dialog appears and replaces any
   * location set earlier, for example by setBoundsText. The size is kept.
   */
  private boolean centerOnShow=true;
  /**
   * Fixed at construction. When false, getEnforcedMinimumSize returns null and the root pane's
   * reshape override lets the dialog shrink freely.
   */
  private boolean enforceMinimumSize=true;
  /**
   * okButton is pressed by clickOkButton and made the root pane default. bindEscapeToCombos does
   * nothing while cancelButton is null.
   */
  private JButton okButton, cancelButton;

  /**
   * If 'enforceMinimumSize' is enabled, return 'getPreferredSize' of this
   * BaseDialog, otherwise 'null' will be returned. This method is called
   * when the dialog is being reshaped.
   */
  protected Dimension getEnforcedMinimumSize() {
    // getPreferredSize is computed again on every reshape, so a subclass that widens it, as
    // showConfirm does, also raises the minimum.
    return enforceMinimumSize?getPreferredSize():null;
  }

  public BaseDialog(Component parent, String title, boolean modal) {
    // Minimum size enforcement is on by default.
    this(parent, title, modal, true);
  }

  /**
   * Creates a dialog with the title 'title' and the modality 'modal', owned by
   * the frame that holds 'parent'.
   *
   * @param parent can be null, in which case the dialog has no owner frame.
   * @param enforceMinimumSize if true, the dialog can't be made smaller than
   * 'getPreferredSize()'.
   */
  public BaseDialog(Component parent, String title, boolean modal, boolean enforceMinimumSize) {
    // getOwnerFrame is static so it can run inside the super call. It yields null when parent is
    // null or has no Window ancestor.
    super(
      getOwnerFrame(parent),
      title,
      modal
    );
    this.enforceMinimumSize=enforceMinimumSize;
  }

  //-------------------------------------------------------------------------

  /**
   * Returns the bounds as "x,y,width,height".
   *
   * @see #setBoundsText
   */
  public String getBoundsText() {
    Rectangle bounds=getBounds();

    // No spaces are written, so the text splits on commas in setBoundsText; a dialog at (100,50)
    // sized 400x300 gives "100,50,400,300".
    return new StringBuffer().append(bounds.x).append(",").append(bounds.y).append(",").append(bounds.width).append(",").append(bounds.height).toString();
  }

  /**
   * Restores bounds written by getBoundsText, kept on the screen. Packs the
   * dialog if 'value' is null or can't be read.
   *
   * @see #getBoundsText
   */
  public void setBoundsText(String value) {
    try {
      if ( value!=null ) {
        Dimension size=Toolkit.getDefaultToolkit().getScreenSize();
        // Fewer than four tokens make nextToken throw, and a non-number makes parseInt throw. Both
        // land in the catch and fall back to pack, and tokens past the fourth are ignored.
        StringTokenizer tokens=new StringTokenizer(value, ",");
        Rectangle bounds=new Rectangle(
          Integer.parseInt(tokens.nextToken()),
          Integer.parseInt(tokens.nextToken()),
          Integer.parseInt(tokens.nextToken()),
          Integer.parseInt(tokens.nextToken())
        );

        // Each value is capped at the screen size minus 32, and only from above. On a 1920x1080
        // screen, "3000,50,2500,300" becomes x 1888, y 50, width 1888, height 300.
        bounds.x=Math.min(bounds.x, size.width-32);
        bounds.y=Math.min(bounds.y, size.height-32);
        bounds.width=Math.min(bounds.width, size.width-32);
        bounds.height=Math.min(bounds.height, size.height-32);

        setBounds(bounds);

        // Returning here skips pack, which is reached only for a null value or a caught failure.
        return;
      }
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }

    // pack sizes the dialog to its preferred size in place of the restored bounds.
    pack();
  }

  /**
   * Enables or disables centering on the screen when the dialog is shown.
   *
   * @see #centerOnScreen
   */
  public void setCenterOnShow(boolean enable) {
    centerOnShow=enable;
  }

  public boolean isCenterOnShow() {
    return centerOnShow;
  }

  /**
   * Centers the dialog on the screen.
   */
  public void centerOnScreen() {
    // Starts from the whole default screen with its origin at 0,0.
    Rectangle bounds=new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    Dimension size;

    // A very wide screen is taken as two monitors side by side; use the left
    // half.

    if ( (double) bounds.width/(double) bounds.height>2.0 ) {
      // A 3840x1080 screen has a ratio of 3.56, so the width becomes 1920 and the dialog centers
      // on the left 1920x1080 area. A 1920x1080 screen (ratio 1.78) is used whole.
      bounds.width/=2;
    }

    // Uses the current size, so the dialog must already be packed or sized. A 400x300 dialog on a
    // 1920x1080 screen lands at (760,390).
    size=getSize();
    setLocation(bounds.x+(bounds.width-size.width)/2, bounds.y+(bounds.height-size.height)/2);
  }

  //-------------------------------------------------------------------------

  public void setDefaultButton(JButton button) {
    // Sets the Enter target without touching any button's default-capable flag, unlike
    // setOkButton.
    getRootPane().setDefaultButton(button);
  }

  public void setOkButton(JButton button) {
    // A null button is stored, and configureDefaultButton then returns early, leaving any existing
    // default button in place.
    okButton=button;
    // Runs now, so only buttons already in the component tree lose default capability. Buttons
    // added later keep their own flag.
    configureDefaultButton();
  }

  /**
   * Checks if the ok button is set (that is, not null). It will then press
   * it, otherwise nothing will happen. You may call this to simulate the
   * Enter key press.
   *
   * @see #setOkButton
   */
  public void clickOkButton() {
    if ( okButton!=null ) {
      okButton.doClick();
    }
  }

  private void configureDefaultButton() {
    if ( okButton==null ) return;

    // Clearing defaultCapable on every nested JButton leaves okButton, enabled again on the next
    // line, as the only button here the root pane may use as default.
    disableDefaultCapable(this);
    okButton.setDefaultCapable(true);
    getRootPane().setDefaultButton(okButton);
    // Removes the Enter binding from the shared text field keymap.
    new JTextField().getKeymap().removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
  }

  /**
   * Recurses depth first through every Container, so buttons inside panels at any depth are
   * reached. A JButton is itself a Container, so its children are visited too.
   */
  private void disableDefaultCapable(Container root) {
    Component components[]=root.getComponents();

    if ( components!=null ) {
      for ( int i=0; i<components.length; i++ ) {
        if ( components[i] instanceof JButton ) {
          ((JButton) components[i]).setDefaultCapable(false);
        }

        if ( components[i] instanceof Container ) {
          disableDefaultCapable((Container) components[i]);
        }
      }
    }
  }

  /**
   * Called from show on each display and registers an Escape action on every JComboBox at any
   * depth. A combo box's own children are not searched further.
   */
  private void bindEscapeToCombos(Container root) {
    if ( cancelButton==null ) return;

    Component components[]=root.getComponents();

    if ( components!=null ) {
      for ( int i=0; i<components.length; i++ ) {
        if ( components[i] instanceof JComboBox ) {
          final JComboBox comboBox=(JComboBox) components[i];

          // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets this fire while the combo or its editor has
          // focus. The first Escape closes an open popup, and only a later Escape, with the popup
          // closed, clicks Cancel.
          comboBox.registerKeyboardAction(
            new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                if ( !comboBox.isPopupVisible() ) {
                  cancelButton.doClick();
                }
                else {
                  comboBox.setPopupVisible(false);
                }
              }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
          );
        }
        else if ( components[i] instanceof Container ) {
          bindEscapeToCombos((Container) components[i]);
        }
      }
    }
  }

  public void setCancelButton(JButton button) {
    // Stored so that bindEscapeToCombos, run from show, can reach it; call this before showing to
    // get the combo box bindings.
    cancelButton=button;

    // ButtonLink makes the keystroke act as a click on the button, so the button's own listeners
    // run.
    ButtonLink actionListener=new ButtonLink(button);

    // WHEN_IN_FOCUSED_WINDOW makes Escape click Cancel from whichever component in the dialog has
    // focus.
    getRootPane().registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  public void bindF1Button(JButton button) {
    ButtonLink actionListener=new ButtonLink(button);

    // F1 clicks the given button from anywhere in the dialog.
    getRootPane().registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  //-------------------------------------------------------------------------

  public static boolean showValidated(final Component parent, String title, final JComponent top) {
    // The component serves as its own validator only when it implements Validatable; otherwise OK
    // closes the dialog without checks.
    if ( top instanceof Validatable ) {
      return showConfirm(parent, title, top, (Validatable) top);
    }
    else {
      return showConfirm(parent, title, top, null);
    }
  }

  public static boolean showConfirm(final Component parent, String title, final JComponent top, final Validatable validService) {
    // The anonymous subclass widens the preferred size, which also raises the enforced minimum
    // checked by the root pane reshape.
    final BaseDialog dialog=new BaseDialog(getOwnerFrame(parent), title, true) {
      public Dimension getPreferredSize() {
        Dimension size=super.getPreferredSize();
        FontRenderContext context=new FontRenderContext(null, false, false);
        Font font=UIManager.getFont("InternalFrame.titleFont");

        // Leave room for the title and the title bar buttons.
        if ( font!=null ) {
          int titleWidth=(int) font.getStringBounds(getTitle(), context).getWidth();
          // A title measuring 250 pixels forces a width of at least 365.
          size.width=Math.max(size.width, titleWidth+115);
        }

        // 300 is the floor even when the font is missing or the title is short.
        size.width=Math.max(size.width, 300);
        return size;
      }
    };
    // A one-element array lets the final-capturing listeners write the answer. It stays false
    // unless OK passes validation.
    final boolean result[]={false};
    ButtonStripPanel buttons=new ButtonStripPanel(false);
    final JButton okButton=buttons.createOkButton(true);
    JButton cancelButton=buttons.createCancelButton(true);
    ActionListener listener=
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          boolean ok=e.getSource()==okButton;

          // A failed isInputValid returns without disposing, so the dialog stays open. Cancel
          // skips validation.
          if ( ok && validService!=null && !validService.isInputValid() ) return;

          result[0]=ok;
          // dispose ends the modal setVisible call below, which then returns result[0].
          dialog.dispose();
        }
      };

    dialog.addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          // Closing by the window's close button counts as Cancel.
          result[0]=false;
          dialog.dispose();
        }
      }
    );

    // The given component fills row 0 and takes all extra space. The button strip sits at the
    // right of row 1 at its own size.
    dialog.getContentPane().setLayout(new GridBagLayout());

    dialog.getContentPane().add(
      top,
      new GridBagConstraints(
        0, 0,
        1, 1,
        1.0, 1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(6, 6, 6, 6), 0, 0
      )
    );

    dialog.getContentPane().add(
      buttons,
      new GridBagConstraints(
        0, 1,
        1, 1,
        1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.NONE,
        new Insets(6, 6, 6, 6),
        0, 0
      )
    );

    okButton.addActionListener(listener);
    cancelButton.addActionListener(listener);

    // Wired after the components are added, so setOkButton clears the default flag on buttons
    // already inside top as well.
    dialog.setOkButton(okButton);
    dialog.setCancelButton(cancelButton);

    dialog.pack();
    dialog.getPreferredSize();

    // Blocks here because the dialog is modal. show centers it and binds Escape in combo boxes
    // first.
    dialog.setVisible(true);
    dialog.dispose();

    return result[0];
  }

  public static void showNotice(Component parent, String title, JComponent top) {
    showDialog(parent, title, top, false);
  }

  public static void showPanel(Component parent, String title, JComponent top) {
    showDialog(parent, title, top, true);
  }

  /**
   * Builds a dialog with only an OK button. OK and the window's close button both dispose it, and
   * no answer is returned.
   */
  private static void showDialog(Component parent, String title, final JComponent top, boolean modal) {
    final BaseDialog dialog=new BaseDialog(getOwnerFrame(parent), title, modal);
    ButtonStripPanel buttons=new ButtonStripPanel(false);
    final JButton okButton=buttons.createOkButton(true);
    ActionListener listener=
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dialog.dispose();
        }
      };

    dialog.addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          dialog.dispose();
        }
      }
    );

    dialog.getContentPane().setLayout(new GridBagLayout());

    // A bottom inset of 0 here and a top inset of 12 on the button row leave 12 pixels between
    // content and button, against 6 plus 6 in showConfirm.
    dialog.getContentPane().add(
      top,
      new GridBagConstraints(
        0, 0,
        1, 1,
        1.0, 1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(6, 6, 0, 6), 0, 0
      )
    );

    dialog.getContentPane().add(
      buttons,
      new GridBagConstraints(
        0, 1,
        1, 1,
        1.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.NONE,
        new Insets(12, 6, 6, 6),
        0, 0
      )
    );

    okButton.addActionListener(listener);

    dialog.setOkButton(okButton);
    dialog.pack();

    dialog.setVisible(true);
    dialog.dispose();
  }

  //-------------------------------------------------------------------------

  public static Frame getOwnerFrame(Component component) {
    // Climbs parents to the first Window, then follows owners from there to the first Frame; a
    // field in a dialog owned by a frame yields that frame. The break stops after the first
    // Window, so a Window with no Frame among its owners gives null, as do null input and a
    // component in no window.
    for ( ; component!=null; component=component.getParent() ) {
      if ( component instanceof Window ) {
        for ( Window window=(Window) component; window!=null; window=window.getOwner() ) {
          if ( window instanceof Frame ) return (Frame) window;
        }

        break;
      }
    }

    return null;
  }

  //-------------------------------------------------------------------------

  protected JRootPane createRootPane() {
    // Overriding reshape checks every resize of the root pane, whether by layout or by the user,
    // against the enforced minimum.
    return new JRootPane() {
      public void reshape(int x, int y, int width, int height) {
        Dimension size=getEnforcedMinimumSize();

        if ( size!=null ) {
          // When the requested pane size is too small, the shortfall is added to the dialog's
          // size. With a minimum of 300x200, a requested 250x200 pane grows the dialog by 50 in
          // width.
          if ( width<size.width || height<size.height ) {
            Dimension current=BaseDialog.this.getSize();

            if ( width<size.width ) {
              current.width+=(-width+size.width);
              width=size.width;
            }

            if ( height<size.height ) {
              current.height+=-height+size.height;
              height=size.height;
            }

            BaseDialog.this.setSize(current);
          }
        }

        // The pane itself is given at least the minimum size even before the enlarged dialog is
        // laid out again.
        super.reshape(x, y, width, height);
      }
    };
  }

  //-------------------------------------------------------------------------

  public void show() {
    // Runs on every show, so combo boxes added since the last display also get the binding.
    bindEscapeToCombos(this);

    // Runs after any pack or setBoundsText by the caller, so only the location is replaced.
    if ( centerOnShow ) centerOnScreen();
    super.show();
  }

  //-------------------------------------------------------------------------

  protected class ButtonLink implements ActionListener {
    JButton button;

    protected ButtonLink(JButton button) {
      this.button=button;
    }

    public void actionPerformed(ActionEvent e) {
      // doClick fires the button's listeners as a mouse click would, so keyboard shortcuts behave
      // like clicks.
      button.doClick();
    }
  }
}
