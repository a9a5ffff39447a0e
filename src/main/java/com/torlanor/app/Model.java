package com.torlanor.app;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Where the file browser of FileManagerActivity stands: the home directory it starts in, the
 * directory shown and the one back leads to (the parent, up to home).
 */
public final class Model {
    private final File homeDirectory;
    private File currentDirectory;
    private File previousDirectory;

    public Model(Context context, File homeDirectory) {
        this.homeDirectory = homeDirectory;
        this.currentDirectory = homeDirectory;
    }

    public File getHomeDirectory() {
        return homeDirectory;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    /**
     * Back from the new directory leads one level up, and leaves the browser at home.
     */
    public void setCurrentDirectory(File currentDirectory) {
        this.currentDirectory = currentDirectory;
        this.previousDirectory = currentDirectory.equals(homeDirectory) ? null : currentDirectory.getParentFile();
    }

    public File getPreviousDirectory() {
        return previousDirectory;
    }

    public void setPreviousDirectory(File previousDirectory) {
        this.previousDirectory = previousDirectory;
    }

    public boolean hasPreviousDirectory() {
        return previousDirectory != null;
    }

    /**
     * The entries of directory, folders first, each group by name ignoring case. An unreadable
     * directory gives an empty list.
     */
    public List<File> getAllFiles(File directory) {
        List<File> files = new ArrayList<>();
        File[] list = directory.listFiles();
        if (list != null) {
            files.addAll(Arrays.asList(list));
        }
        Collections.sort(files, (a, b) -> {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        });
        return files;
    }
}
