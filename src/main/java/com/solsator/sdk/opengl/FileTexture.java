/*
 * Texture whose bitmap is decoded from a file path at construction.
 */
package com.solsator.sdk.opengl;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A texture read from an image file.
 */
public class FileTexture extends Texture {

    public FileTexture(String path, boolean linear) throws FileNotFoundException {
        super(BitmapFactory.decodeFile(path), linear);
        // decodeFile returns null for a missing or undecodable file, and the message tells the two
        // cases apart by checking whether the file exists.
        if (bitmap == null) {
            throw new FileNotFoundException(new File(path).exists() ? "Cannot decode " + path : path);
        }
    }
}
