/*
 * Shows read-only label text in a text area so long text can wrap. The area takes the look and
 * feel's label font and colours and stays out of focus traversal.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class LabelTextArea
	extends JTextArea
{
	private int fontStyle = -1;
	boolean initialized = false;
	private Border border = null;
	private int maxWidth;

	public LabelTextArea()
	{
		this(true);
	}

	public LabelTextArea(boolean wrap)
	{
		super();
		setLineWrap(wrap);
		maxWidth = -1;
		if (LocaleInfo.disableWordWrap)
		{
			setWrapStyleWord(false);
			setMargin(new Insets(0, 0, 0, 4));
		}
		else
			setWrapStyleWord(wrap);
		// Applies the label styling again, since the superclass constructor called updateUI before
		// these settings existed.
		updateUI();
	}

	public LabelTextArea(boolean wrap, int fontStyle)
	{
		this(wrap);
		this.fontStyle = fontStyle;
		// Runs a third time so the newly set font style is applied.
		updateUI();
	}

	public LabelTextArea(int fontStyle)
	{
		this(true, fontStyle);
	}

	public LabelTextArea(int fontStyle, int maxWidth)
	{
		this(fontStyle);
		this.maxWidth = maxWidth;
	}

	public boolean isFocusTraversable()
	{
		return false;
	}

	/**
	 * Remembers the border so updateUI can put it back after a look-and-feel change resets it.
	 */
	public void setBorder(Border border)
	{
		this.border = border;
		super.setBorder(border);
	}

	public void updateUI()
	{
		super.updateUI();
		Font font = UIManager.getFont("Label.font");
		// -1 means keep the label font as is. Any other value is passed to deriveFont as the
		// style.
		if (fontStyle != -1)
			font = font.deriveFont(fontStyle);
		setFont(font);
		setEditable(false);
		setBorder(border);
		setBackground(UIManager.getColor("Label.background"));
		setForeground(UIManager.getColor("Label.foreground"));
		setRequestFocusEnabled(false);
	}

	public Dimension getPreferredSize()
	{
		Dimension preferredSize = super.getPreferredSize();
		// -1 means uncapped. Otherwise the width is limited to maxWidth and the height keeps the
		// wrapped value.
		if (maxWidth > -1)
			preferredSize.width = Math.min(preferredSize.width, maxWidth);
		return preferredSize;
	}
}
