/*
 * Stand-in for the viewer's print module interface (the viewer is not part of this project): the
 * viewer hands over its view, lets the module ask for its settings, then starts the printing.
 */
package beldetia.marvin.util;

public interface PrintControl {

    void setContent(Object content);

    void initSettings(int mode) throws CancelPrintException;

    void doPrint();
}
