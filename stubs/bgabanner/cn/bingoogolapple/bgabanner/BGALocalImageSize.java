// Stand-in for BGABanner's BGALocalImageSize: the size local banner images are decoded down to.
package cn.bingoogolapple.bgabanner;

public class BGALocalImageSize {
    final int maxWidth, maxHeight;

    /** The minimum sizes are accepted but not needed: images are never decoded below the maximum size. */
    public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }
}
