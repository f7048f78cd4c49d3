// Stand-in for TakePhoto: the crop asked for, as an aspect ratio aspectX:aspectY.
package org.devio.takephoto.model;

import java.io.Serializable;

public class CropOptions implements Serializable {
    /**
     * Unlike TakePhoto's CropOptions, this stub holds no output size or own-crop flag.
     */
    private int aspectX;
    private int aspectY;

    private CropOptions() {
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
