/*
 * Writes each main document of the view's storage into a temporary ".mrv" file and records the
 * view's visible row and column counts alongside it. serialize opens an export module, appends its
 * opening text, and schedules SaveThread on the view's sequential scheduler. SaveThread converts
 * the documents, runs itself again while the storage keeps growing, then appends the module's
 * closing text and fires a fileSaveEnd property change that carries this serializer. Every piece
 * of text goes through appendToFile, which keeps the order opening, molecules, closing.
 */
package beldetia.marvin.modules.print;

import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.SequentialScheduler;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RgMoleculeGraphIface;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class TableSerializer {
    public static final String FILE_SAVE_END = "fileSaveEnd";
    private File tempFile = null;
    private int visibleRows;
    private int visibleCols;
    private int convertedCount = 0;
    private boolean enableRgroups = false;
    private ViewPanel panel;
    private PropertyChangeSupport changeSupport = null;

    public TableSerializer(ViewPanel panel) {
        this.panel = panel;
        this.visibleRows = panel.getVisibleRows();
        this.visibleCols = panel.getVisibleCols();
        this.enableRgroups = panel.isEnableRgroups();

        // The file is removed when the JVM exits; if it cannot be created, tempFile stays null and
        // only a message is printed.
        try {
            File file = File.createTempFile("print", ".mrv");
            file.deleteOnExit();
            this.tempFile = file;
        } catch (IOException ex) {
            System.err.println("Cannot create temporary file.");
        }

    }

    private boolean writeDocument(File file, MDocument document, MolExportModule module) throws MolExportException, IOException {
        Molecule molecule = document != null ? document.getPrimaryMolecule() : null;
        // With R-groups disabled, a non-empty R-group molecule is reduced to its root structure
        // before export.
        if (molecule != null && !molecule.isEmpty() && !this.enableRgroups && molecule instanceof RgMoleculeGraphIface) {
            molecule = (Molecule)((RgMoleculeGraphIface)molecule).getRootG();
        }

        // A null document or primary molecule is skipped and not counted, so convertedCount,
        // returned by getRecordCount, counts only molecules actually written.
        if (molecule != null) {
            this.appendToFile((String)module.convert(molecule));
            ++this.convertedCount;
            return true;
        } else {
            return false;
        }
    }

    private void finishExport(File file, MolExportModule module, final String format) {
        try {
            this.appendToFile((String)module.close());
        } catch (final IOException ex) {
            // Runs on the scheduler's thread, so the error is shown later on the Swing event
            // thread.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    TableSerializer.this.showError("Cannot convert molecule(s) to `" + format + "' format", ex);
                }
            });
        }

    }

    private void showError(String message, Throwable error) {
        this.panel.getErrorDisplay().error(message, error);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // The support object is created on the first listener; without one, fireFileSaveEnd does
        // nothing.
        if (this.changeSupport == null) {
            this.changeSupport = new PropertyChangeSupport(this);
        }

        this.changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (this.changeSupport != null) {
            this.changeSupport.removePropertyChangeListener(listener);
        }

    }

    private void fireFileSaveEnd() {
        if (this.changeSupport != null) {
            // An old value of null makes the event fire every time.
            this.changeSupport.firePropertyChange(FILE_SAVE_END, null, this);
        }
    }

    public void serialize() {
        String format = "mrv";

        try {
            MolExportModule module = MFileFormatUtil.createExportModule(format);
            if (module == null) {
                throw new Exception("Cannot load export module for '" + format + "'");
            }

            this.appendToFile((String)module.open(format));
            // Only the opening text is written here; the hourglass ended in the finally block
            // covers this call, and SaveThread starts and ends its own.
            SequentialScheduler scheduler = this.panel.getViewHandler().getScheduler();
            scheduler.invokeLater(new TableSerializer.SaveThread(this.tempFile, module, format, scheduler), 0, "printAll");
        } catch (SecurityException ex) {
            this.panel.getErrorDisplay().firewallError(ex, null);
        } catch (Throwable ex) {
            this.showError("Cannot convert molecule(s) to `" + format + "' format", ex);
        } finally {
            this.panel.endHourglass();
        }

    }

    private void appendToFile(String text) throws IOException {
        // The file is reopened in append mode and closed on each call; getBytes uses the
        // platform's default charset.
        try (FileOutputStream stream = new FileOutputStream(this.tempFile, true)) {
            stream.write(text.getBytes());
        }
    }

    public File getFile() {
        return this.tempFile;
    }

    public int getVisibleRows() {
        return this.visibleRows;
    }

    public int getVisibleCols() {
        return this.visibleCols;
    }

    public int getRecordCount() {
        return this.convertedCount;
    }

    private class SaveThread implements Runnable {
        private File file;
        private final MolExportModule exporter;
        private final String format;
        private final SequentialScheduler scheduler;
        /**
         * Next document to write; it is kept across scheduled runs so that no document is written
         * twice.
         */
        private int index = 0;
        /**
         * Makes sure beginHourglass is called only on the first run.
         */
        private boolean started = false;

        private SaveThread(File file, MolExportModule exporter, String format, SequentialScheduler scheduler) {
            this.file = file;
            this.exporter = exporter;
            this.format = format;
            this.scheduler = scheduler;
        }

        private void finish() {
            try {
                TableSerializer.this.finishExport(this.file, this.exporter, this.format);
            } finally {
                TableSerializer.this.panel.endHourglass();
                TableSerializer.this.fireFileSaveEnd();
            }

        }

        public void run() {
            MDocStorage storage = TableSerializer.this.panel.getViewHandler().getStorage();
            int size = storage.getSize();
            if (!this.started) {
                TableSerializer.this.panel.beginHourglass();
                this.started = true;
            }

            try {
                // For example, a first run with 40 documents writes 0 to 39 and sets index to 40;
                // if the storage has grown to 55, the next run writes 40 to 54.
                for(int i = this.index; i < size; ++i) {
                    MDocument mainDoc = storage.getMainDoc(i);
                    TableSerializer.this.writeDocument(this.file, mainDoc, this.exporter);
                }

                this.index = size;
            } catch (final IOException ex) {
                this.finish();
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        TableSerializer.this.showError("Cannot convert molecule(s) to `" + format + "' format", ex);
                    }
                });
                return;
            } catch (MDocStorage.RecordUnavailableException ex) {
                this.finish();
                return;
            }

            // documents added while saving are written in a further scheduled pass
            if (storage.getSize() == size) {
                this.finish();
            } else {
                // Schedules this same runnable again so that index carries over to the next run.
                String taskName = "printSaveAll(" + size + "-";
                this.scheduler.invokeLater(this, size, taskName);
            }

        }
    }
}
