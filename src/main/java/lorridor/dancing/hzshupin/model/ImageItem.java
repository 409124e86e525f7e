/*
 * An image path plus a selection flag that starts out false.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

public class ImageItem implements Serializable{

    private static final long serialVersionUID = -1716980982448726825L;
    public String imagePath;
    public boolean isSelected = false;
}
