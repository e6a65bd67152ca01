/*
 * File chooser filter for ImportPage's browse dialog that lists directories, so the user can
 * navigate, and files ending in .slip, .txt or .eml in any letter case.
 */
package com.borland.sanctuary.lm.wizard;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class SlipFileFilter extends FileFilter {
    private final ImportPage page;

    SlipFileFilter(ImportPage page) {
        this.page = page;
    }

    /**
     * A null file is rejected.
     */
    public boolean accept(File f) {
        return f != null ? f.getName().toLowerCase().endsWith(".slip") || f.getName().toLowerCase().endsWith(".txt") ||
                f.getName().toLowerCase().endsWith(".eml") || f.isDirectory() : false;
    }

    public String getDescription() {
        return Res.slipFileDescription;
    }
}
