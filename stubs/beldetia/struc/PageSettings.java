/*
 * Stand-in for the chemistry core's page settings (the core is not part of this project), in
 * document units (4.2 to the inch). y grows upwards, so the height and the top and bottom margins
 * are negative. By default one A4 page with half-inch margins.
 */
package beldetia.struc;

public class PageSettings {

    private final boolean multiPage;
    private final int rows;
    private final int columns;
    private final double width;
    private final double height;
    private final double leftMargin;
    private final double rightMargin;
    private final double topMargin;
    private final double bottomMargin;
    private final DPoint3 upperLeft;

    public PageSettings() {
        this(false, 1, 1, 34.72, -49.1, 2.1, 2.1, -2.1, -2.1, new DPoint3(0, 0, 0));
    }

    public PageSettings(boolean multiPage, int rows, int columns, double width, double height,
            double leftMargin, double rightMargin, double topMargin, double bottomMargin,
            DPoint3 upperLeft) {
        this.multiPage = multiPage;
        this.rows = rows;
        this.columns = columns;
        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.upperLeft = upperLeft;
    }

    public boolean isMultiPageEnabled() {
        return multiPage;
    }

    public int getRowCount() {
        return rows;
    }

    public int getColumnCount() {
        return columns;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getLeftMargin() {
        return leftMargin;
    }

    public double getRightMargin() {
        return rightMargin;
    }

    public double getTopMargin() {
        return topMargin;
    }

    public double getBottomMargin() {
        return bottomMargin;
    }

    public DPoint3 getUpperLeftPoint() {
        return upperLeft;
    }
}
