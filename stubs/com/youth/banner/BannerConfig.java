// Stand-in for Banner 1.x: banner styles and indicator positions.
package com.youth.banner;

public class BannerConfig {
    // styles
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    // indicator positions
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
