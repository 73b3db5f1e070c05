package app.viewport;

public final class ViewportFormatter {
    private ViewportFormatter() {
    }

    /**
     * The viewport meta content that lays the page out at width x height CSS pixels, fixed at scale
     * with zooming off.
     */
    public static String format(int width, int height, double scale) {
        return "width=" + width + ", height=" + height + ", initial-scale=" + scale + ", minimum-scale=" + scale
                + ", maximum-scale=" + scale + ", user-scalable=no";
    }
}
