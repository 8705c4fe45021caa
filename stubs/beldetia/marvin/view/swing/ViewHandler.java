/*
 * Stand-in for the viewer's view handler (the viewer is not part of this project): what a view
 * shows, how it fills its cells and where its background tasks run.
 */
package beldetia.marvin.view.swing;

import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.SequentialScheduler;

public class ViewHandler {

    private final MDocStorage storage;
    private final SequentialScheduler scheduler;
    private final CellFiller cellFiller;
    private final String nameAndArgs;

    /** nameAndArgs: the view's name, e.g. GridView, or SpreadsheetView:columns. */
    public ViewHandler(MDocStorage storage, SequentialScheduler scheduler, CellFiller cellFiller,
            String nameAndArgs) {
        this.storage = storage;
        this.scheduler = scheduler;
        this.cellFiller = cellFiller;
        this.nameAndArgs = nameAndArgs;
    }

    public MDocStorage getStorage() {
        return storage;
    }

    public SequentialScheduler getScheduler() {
        return scheduler;
    }

    public CellFiller getCellFiller() {
        return cellFiller;
    }

    public String getNameAndArgs() {
        return nameAndArgs;
    }
}
