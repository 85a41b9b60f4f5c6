/*
 * Holds one image entry with id and two paths that start null, and a selection flag that starts
 * false.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1801828074752542060L;

    public boolean isSelected = false;

    public String imagePath;

    public String thumbnailPath;

    public String imageId;


}
