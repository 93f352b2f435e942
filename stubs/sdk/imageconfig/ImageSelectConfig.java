// Stand-in for ImageSelector's ISListConfig (com.yuyh.library.imgsel.config, not served by any
// registry), under the name the app imports: how the picture picker behaves.
package imageconfig;

import java.io.Serializable;

public class ImageSelectConfig implements Serializable {
    public boolean multiSelect;
    public boolean needCrop;
    public int maxNum = 9;
    public int themeColor = 0xFF3F51B5;
    public String title = "图片";

    private ImageSelectConfig(Builder builder) {
        multiSelect = builder.multiSelect;
        needCrop = builder.needCrop;
        maxNum = builder.maxNum;
        themeColor = builder.themeColor;
        title = builder.title;
    }

    public static class Builder {
        private boolean multiSelect = true;
        private boolean needCrop;
        private int maxNum = 9;
        private int themeColor = 0xFF3F51B5;
        private String title = "图片";

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        /** Cutting the picked picture; the stand-in picker hands pictures back uncut. */
        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public ImageSelectConfig build() {
            return new ImageSelectConfig(this);
        }
    }
}
