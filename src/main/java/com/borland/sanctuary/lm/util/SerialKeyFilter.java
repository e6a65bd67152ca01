/*
 * Formats a JTextField as a serial key that follows a mask. Each 'x' in the mask takes one
 * character from a fixed accepted set, any other mask character is a literal that is inserted
 * where the user left it out, and text past the mask's length is removed. Document changes queue
 * run on the event thread. run uppercases a copy of the text, reshapes it through applyMask with
 * the selection kept in step, and always writes it back to the field.
 */
package com.borland.sanctuary.lm.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SerialKeyFilter implements DocumentListener, Runnable {
    
    private JTextField field;
    private String text;
    private String mask;
    private int selectionStart;
    private int selectionEnd;
    
    /**
     * EDITING is set for the whole of run, so the document events raised by its own setText are
     * not queued again.
     */
    private int state = STATE_IDLE;
    
    private static final int STATE_IDLE = 0;
    private static final int STATE_QUEUED = 1;
    private static final int STATE_EDITING = 2;
    
    /** Creates a new instance of SerialKeyFilter */
    public SerialKeyFilter(JTextField field, String mask) {
        this.field = field;
        this.mask = mask;
        field.getDocument().addDocumentListener(this);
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
    
    /**
     * position walks the text and maskPosition walks the mask. Both advance together, except that
     * a deletion shrinks only the text. With mask "xx-xx", two accepted characters followed by a
     * third put the third in the '-' slot, so a '-' is inserted before it, and a caret that sat
     * after it moves from 3 to 4.
     */
    private void applyMask() {
        int position = 0;
        int maskPosition = 0;
        boolean beep = false;
        
        while (position < text.length()) {
            if (maskPosition >= mask.length()) {
                beep = true;
                deleteText(position, 1);
            } else {
                char ch = text.charAt(position);
                char mch = mask.charAt(maskPosition);
                if (mch == 'x') {
                    if ("ABC2DE34FGHJKM5NPQRST6U7VWX8YZ?9".indexOf(ch) == -1) {
                        // A '-' in an 'x' slot is removed without a beep, since the mask puts its
                        // own separators back.
                        beep |= (ch != '-');
                        deleteText(position, 1);
                    } else {
                        maskPosition++;
                        position++;
                    }
                } else {
                    // insert the mask's literal character where it is missing
                    if (ch != mch) {
                        // After the inserted literal is passed, the same typed character is
                        // checked against the next mask position.
                        insertChar(position, mch);
                    }
                    position++;
                    maskPosition++;
                }
            }
        }
        if (beep) Toolkit.getDefaultToolkit().beep();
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
        // Uppercasing first means only the uppercase form of each character is checked against the
        // accepted set.
        text = field.getText().toUpperCase();
        selectionStart = field.getSelectionStart();
        selectionEnd = field.getSelectionEnd();
        
        state = STATE_EDITING;
        applyMask();
        // The text is written back on every pass, even when applyMask changed nothing.
        field.setText(text);
        
        field.select(selectionStart, selectionEnd);
        
        state = STATE_IDLE;
        text = null;
    }
    
}
