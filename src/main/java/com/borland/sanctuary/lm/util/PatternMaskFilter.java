/*
 * Limits a JTextField to a maximum length and, when a pattern is given, to a character class per
 * position, deleting each character that fails and beeping once per pass. Each document change
 * queues run on the Swing event thread through invokeLater. run copies the field's text and
 * selection into fields, and applyMask edits that copy while deleteText keeps the selection in
 * step. The text is written back only if something was removed, and the state field makes the
 * listener ignore the events that write-back raises.
 */
package com.borland.sanctuary.lm.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PatternMaskFilter implements DocumentListener, Runnable {
    
    private JTextField field;
    private String text;
    private int selectionStart;
    private int selectionEnd;
    private int maxLength;
    private boolean allowSpaces;
    
    /**
     * IDLE lets document events queue a pass; QUEUED and EDITING suppress them while run works,
     * and EDITING also records that applyMask changed the text.
     */
    private int state = STATE_IDLE;
    /**
     * When null, acceptsChar passes every character and only maxLength and allowSpaces limit the
     * text.
     */
    private String pattern = null;
    
    private static final int STATE_IDLE = 0;
    private static final int STATE_QUEUED = 1;
    private static final int STATE_EDITING = 2;
    
    public PatternMaskFilter(JTextField field, int maxLength) {
        this(field, maxLength, true);
    }
    
    /** Creates a new instance of PatternMaskFilter */
    public PatternMaskFilter(JTextField field, int maxLength, boolean allowSpaces) {
        this.field = field;
        this.maxLength = maxLength;
        this.allowSpaces = allowSpaces;
        
        field.getDocument().addDocumentListener(this);
    }
    
    /**
     * The pattern's length becomes maxLength, so acceptsChar is only reached for positions inside
     * the pattern.
     */
    public PatternMaskFilter(JTextField field, String pattern) {
        this(field, pattern.length());
        this.pattern = pattern;
    }
    
    private void insertText(int position, String insertion) {
        state = STATE_EDITING;
        text = new StringBuffer().append(text.substring(0, position)).append(insertion).
                append(text.substring(position)).toString();
        if (selectionStart > position) selectionStart += insertion.length();
        if (selectionEnd > position) selectionEnd += insertion.length();
    }
    
    private void insertChar(int position, char ch) {
        state = STATE_EDITING;
        text = new StringBuffer().append(text.substring(0, position)).append(ch).
                append(text.substring(position)).toString();
        if (selectionStart > position) selectionStart++;
        if (selectionEnd > position) selectionEnd++;
    }
    
    /**
     * A selection end inside the removed range moves to position, and one after it moves left by
     * numChars, so the caret stays beside the same surviving character.
     */
    private void deleteText(int position, int numChars) {
        state = STATE_EDITING;
        text = new StringBuffer().append(text.substring(0, position)).
                append(text.substring(position + numChars)).toString();
        if (selectionStart > position) {
            if (selectionStart > position + numChars) selectionStart -= numChars;
            else selectionStart = position;
        }
        if (selectionEnd > position) {
            if (selectionEnd > position + numChars) selectionEnd -= numChars;
            else selectionEnd = position;
        }
    }
    
    private void applyMask() {
        int position = 0;
        boolean beep = false;
        
        // position only advances past a kept character, because deleteText shifts the next one
        // into the same index. For pattern "99A" and text "1a2", '1' is kept, 'a' fails the digit
        // test and is deleted, then '2', now at index 1, is kept, leaving "12" and one beep.
        while (position < text.length()) {
            if (position >= maxLength) {
                beep = true;
                deleteText(position, 1);
            } else {
                char ch = text.charAt(position);
                // When allowSpaces is false, spaces are dropped even where the pattern would
                // accept them.
                if (!acceptsChar(position, ch) || !allowSpaces && ch == ' ') {
                    // delete it
                    deleteText(position, 1);
                    beep = true;
                }
                else position++;
            }
        }
        if (beep) Toolkit.getDefaultToolkit().beep();
    }
    
    /**
     * '9' needs a digit, 'A' a letter, and any other pattern character accepts anything.
     */
    private boolean acceptsChar(int position, char ch) {
        if (pattern == null) return true;
        switch (pattern.charAt(position)) {
            case '9':
                return Character.isDigit(ch);
            case 'A':
                return Character.isLetter(ch);
            case 'X':
            default:
                return true;
        }
    }
    
    private void scheduleUpdate() {
        // ignore document events caused by our own edits
        if (state == STATE_IDLE) {
            SwingUtilities.invokeLater(this);
        }
    }
    
    public void insertUpdate(DocumentEvent event) {
        scheduleUpdate();
    }
    
    public void removeUpdate(DocumentEvent event) {
        scheduleUpdate();
    }
    
    public void changedUpdate(DocumentEvent event) {
        scheduleUpdate();
    }
    
    public void run() {
        text = field.getText();
        selectionStart = field.getSelectionStart();
        selectionEnd = field.getSelectionEnd();
        
        state = STATE_QUEUED;
        applyMask();
        
        // A pass that removed nothing leaves the field's text and caret untouched.
        if (state == STATE_EDITING) {
            field.setText(text);
            field.select(selectionStart, selectionEnd);
        }
        state = STATE_IDLE;
        text = null;
    }
    
}
