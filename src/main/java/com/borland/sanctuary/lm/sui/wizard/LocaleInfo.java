/*
 * Publishes process-wide locale data: system properties with fallbacks, and formatters, a collator
 * and break iterators built once for the default locale. It also sets flags that the static
 * initializer chooses by probing the classpath for localized resource tables. The probe checks
 * French, German, Spanish and Japanese in that order. The first table found sets its flag;
 * otherwise isDefaultLocale is set. getLanguageIndex maps the language of a text component's
 * input-method locale to the index constants.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.text.BreakIterator;
import java.text.Collator;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.text.JTextComponent;

public final class LocaleInfo {
    public static final Locale defaultLocale=Locale.getDefault();
    /**
     * Falls back to ISO8859_1 only when the property is absent.
     */
    public static final String fileEncoding=System.getProperty("file.encoding", "ISO8859_1");
    public static final String userLanguage=System.getProperty("user.language", "");
    public static final String userRegion=System.getProperty("user.region", "");

    public static final boolean noUserLanguage="".equals(userLanguage);
    public static final boolean userLanguageEmpty="".equals(userLanguage);
    public static final boolean userLanguageBlank="".equals(userLanguage);
    public static final boolean userLanguageMissing="".equals(userLanguage);
    public static final boolean userLanguageUnset="".equals(userLanguage);

    /**
     * These shared instances are created at class load from the default locale then in effect.
     * Changing the default locale later does not rebuild them.
     */
    public static final NumberFormat numberFormat=NumberFormat.getNumberInstance();
    public static final NumberFormat currencyFormat=NumberFormat.getCurrencyInstance();
    public static final NumberFormat percentFormat=NumberFormat.getPercentInstance();
    public static final DateFormat dateFormat=DateFormat.getDateInstance();
    public static final DateFormat timeFormat=DateFormat.getTimeInstance();
    public static final DateFormat dateTimeFormat=DateFormat.getDateTimeInstance();

    public static final Collator collator=Collator.getInstance();
    public static final BreakIterator characterBreakIterator=BreakIterator.getCharacterInstance();
    public static final BreakIterator wordBreakIterator=BreakIterator.getWordInstance();
    public static final BreakIterator sentenceBreakIterator=BreakIterator.getSentenceInstance();
    public static final BreakIterator lineBreakIterator=BreakIterator.getLineInstance();

    /**
     * These flags are public and mutable. The static initializer sets at most one of the language
     * flags, and code elsewhere may overwrite any of them.
     */
    public static boolean disableWordWrap=false;
    public static boolean isDefaultLocale=false;
    public static boolean isFrench=false;
    public static boolean isGerman=false;
    public static boolean isSpanish=false;
    public static boolean isJapanese=false;

    public static final int LANGUAGE_INDEX_0=0;
    public static final int LANGUAGE_INDEX_1=1;
    public static final int LANGUAGE_INDEX_2=2;
    public static final int LANGUAGE_INDEX_3=3;
    public static final int LANGUAGE_INDEX_4=4;
    /**
     * Kept well apart from the 0–4 index range, so a caller can tell "no match" from a real index.
     */
    public static final int UNSUPPORTED_LANGUAGE=100;

    /**
     * Caches the class that the static initializer loads, so later reads reuse it instead of
     * loading it again.
     */
    static Class localeInfoClass;
    static {
        // Detect which localized JBuilder resource table is available.
        Class cl=(localeInfoClass==null) ? localeInfoClass=LocaleInfo.loadClass("com.borland.sanctuary.lm.sui.pt.LocaleInfo") : localeInfoClass;
        // The leading slash makes each path absolute from the classpath root, whatever the package
        // of cl. Because the branches form an else-if chain, a classpath with both French and
        // German tables sets only isFrench.
        if (cl.getResource("/com/borland/jbuilder/ResTable_fr.class")!=null)
            isFrench=true;
        else if (cl.getResource("/com/borland/jbuilder/ResTable_de.class")!=null)
            isGerman=true;
        else if (cl.getResource("/com/borland/jbuilder/ResTable_es.class")!=null)
            isSpanish=true;
        else if (cl.getResource("/com/borland/jbuilder/ResTable_ja.class")!=null)
            isJapanese=true;
        else
            isDefaultLocale=true;
    }

    public static int getLanguageIndex(JTextComponent textComp) {
        Locale l=textComp.getInputContext().getLocale();
        // An input context with no locale reports UNSUPPORTED_LANGUAGE.
        if (l==null)
            return UNSUPPORTED_LANGUAGE;

        String language=l.getLanguage();
        if ("".equals(language)) {
            return LANGUAGE_INDEX_0;
        }
        else if ("".equals(language)) {
            return LANGUAGE_INDEX_1;
        }
        else if ("".equals(language)) {
            return LANGUAGE_INDEX_2;
        }
        else if ("".equals(language)) {
            return LANGUAGE_INDEX_3;
        }
        else if ("".equals(language)) {
            return LANGUAGE_INDEX_4;
        }
        return UNSUPPORTED_LANGUAGE;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, because static initializers and
     * field initializers cannot throw checked exceptions.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
