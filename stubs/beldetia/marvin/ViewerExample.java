/*
 * Example that plays the viewer's part (the viewer is not part of this project): it shows the
 * records of an MRV file in a view laid out by a view settings file, then loads the print module
 * named and runs it as the viewer would.
 *
 *   ViewerExample <file.mrv> <view.properties> printer|pdf [mode]
 *   ViewerExample <file.mrv> <view.properties> print [record]
 *
 * printer and pdf: Print2Device or Print2Pdf with the mode given (2 prints every record as a
 * table, any other the view as shown). print: Print with the record given (1 by default).
 * Closing the window ends the program.
 */
package beldetia.marvin;

import beldetia.formats.MolImporter;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.CancelPrintException;
import beldetia.marvin.util.MarvinModule;
import beldetia.marvin.util.PrintControl;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.SequentialScheduler;
import beldetia.marvin.view.swing.CellFiller;
import beldetia.marvin.view.swing.ViewHandler;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ViewerExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: ViewerExample <file.mrv> <view.properties> printer|pdf [mode]"
                + "\n       ViewerExample <file.mrv> <view.properties> print [record]");
            System.exit(2);
        }
        Properties settings = new Properties();
        try (Reader reader = new FileReader(args[1])) {
            settings.load(reader);
        }
        MDocStorage storage = new MDocStorage();
        storage.setDocSource(new MolImporter(new FileInputStream(args[0])), 0, Integer.MAX_VALUE);
        ViewHandler handler = new ViewHandler(storage, new SequentialScheduler(),
            new CellFiller(settings), settings.getProperty("view", "GridView"));
        int number = args.length > 3 ? Integer.parseInt(args[3]) : args[2].equals("print") ? 1 : 0;
        SwingUtilities.invokeAndWait(() -> {
            ViewPanel view = new ViewPanel(handler, 4, settings);
            JFrame frame = new JFrame("View of " + args[0]);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(view);
            frame.setSize(900, 700);
            frame.setVisible(true);
            frame.validate();
            SwingUtilities.invokeLater(() -> {
                try {
                    fill(view, handler, settings.getProperty("layout", ""));
                    run(args[2], view, storage, number);
                } catch (Exception ex) {
                    view.getErrorDisplay().error("The example failed.", ex);
                }
            });
        });
    }

    /** Fills each visible cell: structure, index label, then name, SMILES and fields as shown. */
    private static void fill(ViewPanel view, ViewHandler handler, String layout) throws Exception {
        int labels = layout.split(":L:", -1).length - 1;
        int texts = layout.split(":T:", -1).length - 1;
        CellFiller filler = handler.getCellFiller();
        MDocStorage storage = handler.getStorage();
        for (int i = 0; i < view.getVisibleRows() * view.getVisibleCols() && i < storage.getSize(); i++) {
            Molecule mol = storage.getMainDoc(i).getPrimaryMolecule();
            view.setM(i, mol);
            for (int k = 0; k < labels; k++) {
                view.setL(i * labels + k, Integer.toString(i + 1));
            }
            List<String> values = new ArrayList<>();
            if (filler.isMolNameShown()) {
                values.add(mol.getName());
            }
            if (filler.isSMILESShown()) {
                values.add(mol.exportToFormat("smiles"));
            }
            if (filler.getFieldsShown()) {
                StringBuilder sb = new StringBuilder();
                for (String field : filler.getSelectedFields()) {
                    if (mol.getProperty(field) != null) {
                        sb.append(sb.length() > 0 ? "\n" : "").append(field).append(": ").append(mol.getProperty(field));
                    }
                }
                values.add(sb.toString());
            }
            for (int k = 0; k < texts && k < values.size(); k++) {
                view.setT(i * texts + k, values.get(k));
            }
        }
    }

    private static void run(String module, ViewPanel view, MDocStorage storage, int number)
            throws Exception {
        if (module.equals("print")) {
            MDocument doc = storage.getMainDoc(number - 1);
            CallbackIface print = (CallbackIface) MarvinModule.loadClass(
                "beldetia.marvin.common.swing.modules.Print", null);
            print.callback("setAtomSize", 0.4);
            print.callback("setBondSpacing", 0.18);
            print.callback("setDispopts", 0);
            print.callback("setDocument", doc);
            print.callback("print", null);
            return;
        }
        PrintControl control = (PrintControl) MarvinModule.loadClass(module.equals("pdf")
            ? "beldetia.marvin.modules.print.Print2Pdf" : "beldetia.marvin.modules.print.Print2Device", null);
        control.setContent(view);
        try {
            control.initSettings(number);
        } catch (CancelPrintException ex) {
            System.err.println("Printing cancelled: " + ex.getMessage());
            return;
        }
        control.doPrint();
    }
}
