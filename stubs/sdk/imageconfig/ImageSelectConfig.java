// Stand-in for ImageSelector's ISListConfig (com.yuyh.library.imgsel.config, not served by any
// registry), under the name the app imports: how the picture picker behaves.
package imageconfig;

import java.io.Serializable;

public class ImageSelectConfig implements Serializable {
    public boolean multiSelect;
    public int maxNum = 9;
    public int themeColor = 0xFF3F51B5;
    public String title = "图片";

    private ImageSelectConfig(Builder builder) {
        multiSelect = builder.multiSelect;
        themeColor = builder.themeColor;
    }

    public static class Builder {
        private boolean multiSelect = true;
        private int themeColor = 0xFF3F51B5;

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        /** Cutting the picked picture; the stand-in picker hands pictures back uncut. */
        public Builder needCrop(boolean needCrop) {
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public ImageSelectConfig build() {
            return new ImageSelectConfig(this);
        }
    }
}
