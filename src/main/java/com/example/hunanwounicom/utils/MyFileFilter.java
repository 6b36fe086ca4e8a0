/*
 * Accepts non-hidden directories and non-hidden files whose extension is in the listed document
 * and archive types.
 */
package com.example.hunanwounicom.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

public class MyFileFilter implements FileFilter {

    private List<String> fileTypes = Arrays.asList("doc","docx","txt","xls","xlsx","ppt","pptx","pdf","rar","zip");

    public boolean accept(File file)  {
        // The extension is the text after the last dot, matched case-sensitively, so report.PDF is
        // rejected.
        return !file.isHidden() && (!file.isFile() || fileTypes.contains(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".")+1)));
    }
}
