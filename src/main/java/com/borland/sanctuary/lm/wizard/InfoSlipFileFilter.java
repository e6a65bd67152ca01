/*
 * Chooser filter for the InfoEditor that accepts directories and files whose lowercased names end
 * in .slip, .txt or .eml.
 */
package com.borland.sanctuary.lm.wizard;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class InfoSlipFileFilter
extends FileFilter {
    private final InfoEditor editor;

    InfoSlipFileFilter(InfoEditor editor) {
        this.editor = editor;
    }

    public boolean accept(File f) {
        if (f != null) {
            return f.getName().toLowerCase().endsWith(".slip") || f.getName().toLowerCase().endsWith(".txt") || f.getName().toLowerCase().endsWith(".eml") || f.isDirectory();
        }
        return false;
    }

    /**
     * Same Res key as SlipFileFilter, so both choosers show the same label.
     */
    public String getDescription() {
        return Res.slipFileDescription;
    }
}
