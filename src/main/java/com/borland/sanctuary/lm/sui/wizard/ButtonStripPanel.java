/*
 * Lays out a row or column of buttons inside a fixed margin and builds the standard buttons it
 * holds. The panel installs its own inner layout manager, which reads the panel's edge margin
 * through getInsets and the leftToRight flag when it sizes and places children. Horizontal strips
 * are right aligned and vertically centred. Vertical strips stack children from the top at full
 * inner width. The constructors check the look and feel once to pick the Mac help button and the
 * default button order.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Button strip panel; horizontal strips are right aligned.
 */
public class ButtonStripPanel
	extends JPanel
{
	private boolean mac;
	private boolean leftToRight;
	private static final int GAP = 6;
	private static final int MARGIN = 6;
	/**
	 * Inner layout that reads this panel's leftToRight flag and margins, so it only works when
	 * installed on this panel.
	 */
	private ButtonStripLayout layout;
	/**
	 * Margin in pixels on all four sides: MARGIN when edge is requested, otherwise 0.
	 */
	private int edge;

	public ButtonStripPanel()
	{
		this(true);
	}

	public ButtonStripPanel(boolean edge)
	{
		mac = Platform.isMacLookAndFeel();
		// On a Mac look and feel the strip defaults to leftToRight, which reverses the visual
		// order of the added buttons.
		leftToRight = mac;
		layout = new ButtonStripLayout();
		setLayout(layout);
		this.edge = edge ? MARGIN : 0;
	}

	public ButtonStripPanel(boolean edge, boolean leftToRight)
	{
		mac = Platform.isMacLookAndFeel();
		this.leftToRight = mac;
		layout = new ButtonStripLayout();
		setLayout(layout);
		this.edge = edge ? MARGIN : 0;
		// The explicit argument overrides the look-and-feel default set two lines above.
		this.leftToRight = leftToRight;
	}

	/**
	 * 0 selects the horizontal layout and any other value the vertical one.
	 */
	public void setOrientation(int orientation)
	{
		layout.setOrientation(orientation);
	}

	public JButton createButton(String label, boolean add)
	{
		// The NUL character means no mnemonic is set.
		return createButton(label, '\0', add);
	}

	public JButton createButton(String label, char mnemonic, boolean add)
	{
		JButton button = new JButton(label);
		if (mnemonic != '\0')
			button.setMnemonic(mnemonic);
		if (add)
			add(button);
		return button;
	}

	public JButton createHelpButton(boolean add)
	{
		JButton button;
		if (mac)
		{
			button = createButton(Res.macHelpButton, add);
			Insets margin = button.getInsets();
			FontMetrics fontMetrics =
				button.getFontMetrics(button.getFont());
			Dimension preferredSize = button.getPreferredSize();
			// Shrinks the Mac help button to its insets plus 5 pixels plus the text width, keeping
			// the preferred height.
			preferredSize.width = margin.left + margin.right
				+ 5 + fontMetrics.stringWidth(button.getText());
			button.setPreferredSize(preferredSize);
		}
		else
			button = createButton(Res.helpButton, add);
		return button;
	}

	public JButton createNoButton(boolean add)
	{
		return createButton(Res.noButton, Res.noButtonMnemonic.charAt(0), add);
	}

	public JButton createYesButton(boolean add)
	{
		return createButton(Res.yesButton, Res.yesButtonMnemonic.charAt(0), add);
	}

	public JButton createOkButton(boolean add)
	{
		return createButton(Res.okButton, add);
	}

	public JButton createCancelButton(boolean add)
	{
		return createButton(Res.cancelButton, add);
	}

	public Insets getInsets()
	{
		// Builds a new Insets on each call so callers cannot change the stored edge.
		return new Insets(edge, edge, edge, edge);
	}

	private class ButtonStripLayout
		implements LayoutManager
	{
		private int orientation = 0;

		private void setOrientation(int orientation)
		{
			this.orientation = orientation;
		}

		/**
		 * Children are read straight from the parent, so add and remove need no bookkeeping.
		 */
		public void addLayoutComponent(String name, Component comp)
		{
			return;
		}

		public void removeLayoutComponent(Component comp)
		{
			return;
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			// The strip never shrinks below its preferred size.
			return preferredLayoutSize(parent);
		}

		/**
		 * Sums the children along the strip axis with GAP between neighbours and takes the largest
		 * size across it. For two 80x24 and 60x24 buttons horizontally with edge 6 the result is
		 * 6+6+80+6+60 = 158 wide and 12+24 = 36 high.
		 */
		public Dimension preferredLayoutSize(Container parent)
		{
			synchronized(parent.getTreeLock())
			{
				Insets margin = parent.getInsets();
				Dimension size = new Dimension(
					margin.left + margin.right,
					margin.top + margin.bottom);
				int count = parent.getComponentCount();
				int maxHeight = 0;
				int maxWidth = 0;
				for (int i = 0; i < count; i++)
				{
					Dimension c = parent.getComponent(i).getPreferredSize();
					if (orientation == 0)
					{
						if (i > 0)
							size.width += GAP;
						size.width += c.width;
						maxHeight = Math.max(maxHeight, c.height);
					}
					else
					{
						if (i > 0)
							size.height += GAP;
						size.height += c.height;
						maxWidth = Math.max(maxWidth, c.width);
					}
				}
				// Only one of maxHeight and maxWidth is nonzero, depending on the orientation, so
				// these two additions apply the cross-axis size.
				size.height += maxHeight;
				size.width += maxWidth;
				return size;
			}
		}

		public void layoutContainer(Container parent)
		{
			synchronized(parent.getTreeLock())
			{
				Insets margin = parent.getInsets();
				int count = parent.getComponentCount();
				Dimension containerSize = parent.getSize();

				if (orientation == 0)
				{
					int pixel = margin.top;
					// Buttons are placed right to left starting at the inner right edge.
					int pointer = parent.getWidth() - margin.right;
					for (int i = 0; i < count; i++)
					{
						// With leftToRight false the last child is placed first at the right, so
						// OK then Cancel reads "OK Cancel". With leftToRight true the first child
						// takes the right end and reads "Cancel OK".
						Component c = parent.getComponent(
							leftToRight ? i : count - i - 1);
						Dimension preferredSize = c.getPreferredSize();
						// Each button keeps its preferred size and is centred vertically in the
						// full panel height.
						c.setBounds(pointer - preferredSize.width,
							(containerSize.height - preferredSize.height) / 2,
							preferredSize.width,
							preferredSize.height);
						pointer -= preferredSize.width + GAP;
					}
				}
				else
				{
					int pixel = margin.top;
					// Every child gets the full inner width between the left and right margins.
					int pointer = containerSize.width - margin.left
						- margin.right;
					for (int i = 0; i < count; i++)
					{
						Component c = parent.getComponent(i);
						Dimension preferredSize = c.getPreferredSize();
						c.setBounds(margin.left, pixel, pointer,
							preferredSize.height);
						// Moves down by the child's height plus GAP for the next child.
						pixel += preferredSize.height + GAP;
					}
				}
			}
		}
	}
}
