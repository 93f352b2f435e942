package com.drararia.sy233.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Names the character set of a text file by its byte order mark (UrlEncoder.detectCharset):
 * UTF-8, UTF-16, else GBK; null when the file cannot be read.
 */
public class GroupItems {

    public String charsetOf(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return UrlEncoder.detectCharset(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing more to read
                }
            }
        }
    }
}
