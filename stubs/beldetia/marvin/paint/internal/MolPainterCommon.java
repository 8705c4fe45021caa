/*
 * Stand-in for the renderer's shared settings (the renderer is not part of this project).
 */
package beldetia.marvin.paint.internal;

public class MolPainterCommon {

    int dispopts;
    double bondSpacing = 0.18;

    /** Display options; this stand-in draws every structure in one plain style. */
    public void setDispopts(int dispopts) {
        this.dispopts = dispopts;
    }

    /** The distance of the lines of a double or triple bond, in document units. */
    public void setBondSpacing(double bondSpacing) {
        this.bondSpacing = bondSpacing;
    }
}
