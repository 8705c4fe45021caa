/*
 * Stand-in for the viewer's document settings (the viewer is not part of this project): the
 * papers offered, as widths in document units (4.2 to the inch) and as sizes in points. The last
 * entry is the custom size, which has no paper of its own.
 */
package beldetia.marvin.common.swing;

public interface DocumentSettingsConstants {

    /** A4, Letter, A3, custom. */
    double[] MOL_XPOS = {34.72, 35.7, 49.12, 0};

    double[] XPOS = {595.28, 612, 841.89, 0};

    double[] YPOS = {841.89, 792, 1190.55, 0};
}
