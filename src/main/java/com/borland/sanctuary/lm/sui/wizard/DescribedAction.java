/*
 * Holds an action's texts, mnemonic and icons in the AbstractAction value table and adds typed
 * accessors for them. Each getter returns null, or NUL for the mnemonic, when the stored value is
 * absent or of another type. The long description can carry a removable suffix: setSuffix strips
 * the old suffix from the text before appending the new one, and the suffix field records which
 * text to strip next time.
 */
package com.borland.sanctuary.lm.sui.wizard;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Each constructor chains to the one with one fewer argument and stores one more value.
 */
public abstract class DescribedAction
	extends AbstractAction
		implements Describable
{
	public static final int KIND_NONE = 0;
	/**
	 * KIND_DEFAULT and KIND_NONE share the value 0, so callers cannot tell them apart.
	 */
	public static final int KIND_DEFAULT = 0;
	public static final int KIND_SMALL = 1;
	public static final int KIND_LARGE = 2;
	public static final int KIND_TEXT = 3;
	public static final int KIND_BOTH = 4;

	/**
	 * Zero length array
	 */
	public static final DescribedAction[] EMPTY_ARRAY = new DescribedAction[0];

	/**
	 * Key used in the value table for this class's own entries, separate from Action's standard
	 * keys.
	 */
	public static final String MNEMONIC_KEY = "Mnemonic";
	public static final String ACCELERATOR_KEY = "Accelerator";
	public static final String HELP_TOPIC_KEY = "HelpTopic";
	public static final String LARGE_ICON_KEY = "LargeIcon";
	public static final String ALT_SHORT_DESCRIPTION_KEY = "AltShortDescription";

	/**
	 * Suffix added to long description.
	 */
	protected String suffix;

	public DescribedAction()
	{
	}

	public DescribedAction(String shortDescription)
	{
		super.putValue(Action.SHORT_DESCRIPTION, shortDescription);
	}

	public DescribedAction(String shortDescription, char mnemonic)
	{
		this(shortDescription);
		super.putValue(MNEMONIC_KEY, new Character(mnemonic));
	}

	public DescribedAction(String shortDescription, char mnemonic,
		String longDescription)
	{
		this(shortDescription, mnemonic);
		super.putValue(Action.LONG_DESCRIPTION, longDescription);
	}

	public DescribedAction(String shortDescription, char mnemonic,
		String longDescription, Icon smallIcon)
	{
		this(shortDescription, mnemonic, longDescription);
		super.putValue(Action.SMALL_ICON, smallIcon);
	}

	public DescribedAction(String shortDescription, char mnemonic,
		String longDescription, Icon smallIcon,
		String altShortDescription)
	{
		this(shortDescription, mnemonic, longDescription);
		super.putValue(Action.SMALL_ICON, smallIcon);
		setAltShortDescription(altShortDescription);
	}

	public DescribedAction(String shortDescription, char mnemonic,
		String longDescription, Icon smallIcon,
		Icon largeIcon)
	{
		this(shortDescription, mnemonic, longDescription, smallIcon);
		super.putValue(LARGE_ICON_KEY, largeIcon);
	}

	public void setShortDescription(String shortDescription)
	{
		super.putValue(Action.SHORT_DESCRIPTION, shortDescription);
	}

	public String getShortDescription()
	{
		Object value = super.getValue(Action.SHORT_DESCRIPTION);
		if (value instanceof String)
			return (String)value;
		else
			return null;
	}

	/**
	 * Stores the alternate text only when it is null, the short description is null, or the two
	 * differ. A value equal to the short description leaves the previous alternate in place.
	 */
	public void setAltShortDescription(String altShortDescription)
	{
		String shortDescription = getShortDescription();
		if (shortDescription == null
			|| altShortDescription == null
			|| !shortDescription.equals(altShortDescription))
			super.putValue(ALT_SHORT_DESCRIPTION_KEY, altShortDescription);
	}

	public String getAltShortDescription()
	{
		Object value = super.getValue(ALT_SHORT_DESCRIPTION_KEY);
		if (value instanceof String)
			return (String)value;
		else
			return null;
	}

	public void setMnemonic(char mnemonic)
	{
		super.putValue(MNEMONIC_KEY, new Character(mnemonic));
	}

	public char getMnemonic()
	{
		Object value = super.getValue(MNEMONIC_KEY);
		if (value instanceof Character)
			return ((Character)value).charValue();
		else
			return '\0';
	}

	public void setLongDescription(String longDescription)
	{
		super.putValue(Action.LONG_DESCRIPTION, longDescription);
	}

	public String getLongDescription()
	{
		Object value = super.getValue(Action.LONG_DESCRIPTION);
		if (value instanceof String)
			return (String)value;
		else
			return null;
	}

	public void setSmallIcon(Icon smallIcon)
	{
		super.putValue(Action.SMALL_ICON, smallIcon);
	}

	public Icon getSmallIcon()
	{
		Object o = super.getValue(Action.SMALL_ICON);
		if (o instanceof Icon)
			return (Icon)o;
		else
			return null;
	}

	public void setLargeIcon(Icon largeIcon)
	{
		super.putValue(LARGE_ICON_KEY, largeIcon);
	}

	public Icon getLargeIcon()
	{
		Object o = super.getValue(LARGE_ICON_KEY);
		if (o instanceof Icon)
			return (Icon)o;
		else
			return null;
	}

	private String getNonNullSuffix()
	{
		if (suffix != null)
			return suffix;
		else
			return null;
	}

	/**
	 * Cuts the long description at the first occurrence of the current suffix. If the suffix does
	 * not occur, the text is returned unchanged.
	 */
	private String getLongDescriptionWithoutSuffix()
	{
		String longDescription = getLongDescription();
		int index;
		String nonNullSuffix = getNonNullSuffix();
		if (nonNullSuffix != null)
			if ((index = longDescription.indexOf(nonNullSuffix)) > -1)
				longDescription = longDescription.substring(0, index);
		return longDescription;
	}

	/**
	 * Enables the action whatever the target is.
	 */
	public void enableAction(Object target)
	{
		setEnabled(true);
	}

	public int getKind()
	{
		return KIND_DEFAULT;
	}

	/**
	 * Suffix appended to the long description by {@link #setSuffix}.
	 */
	public String getSuffix()
	{
		return suffix;
	}
	
	/**
	 * Removes the old suffix, then appends the new one. With long text "Open file", setSuffix("
	 * (x)") gives "Open file (x)" and setSuffix(null) restores "Open file". If there was no long
	 * description, the text becomes the suffix alone. If both the old and the new suffix are null,
	 * nothing is written.
	 */
	public void setSuffix(String suffix)
	{
		String longDescription = null;
		// The old suffix has to be stripped before the field is replaced, because stripping uses
		// the field's current value.
		if (this.suffix != null)
			longDescription = getLongDescriptionWithoutSuffix();
		this.suffix = suffix;
		if (this.suffix != null)
		{
			if (longDescription == null)
				longDescription = getLongDescription();
			longDescription = (longDescription != null ? longDescription : "") + getNonNullSuffix();
		}
		if (longDescription != null)
			setLongDescription(longDescription);
	}

	/**
	 * Passing false attaches the not-configured text and passing true removes any suffix.
	 */
	public void setSuffixDisabled(boolean disabled)
	{
		setSuffix(disabled ? null : Res.notConfiguredAction);
	}

	public void setSuffixNonEmpty(String suffix)
	{
		// Treats an empty string like null, so an empty suffix removes the current one instead of
		// appending nothing.
		setSuffix((suffix != null && !"".equals(suffix)) ? suffix : null);
	}
}
