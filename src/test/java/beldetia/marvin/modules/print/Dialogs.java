/*
 * Drives the print module's windows from the test thread as a user would, and finds the PDF that
 * the printer writes. An action that opens modal windows goes to start, so it blocks a pool thread
 * instead of the test. The test thread then polls for a window by title, searches its component
 * tree for a button, option pane or file chooser, and acts on it on the event dispatch thread.
 * Printer output is found by comparing the PRINTED folder's listing with one taken before
 * printing, and closeAll disposes all windows between tests.
 */
package beldetia.marvin.modules.print;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Answers the windows that the module shows, as a user would, and finds what it printed. */
public final class Dialogs {

    /**
     * The folder named PDF in the user's home, scanned by printedNow and printed for the files
     * that printing writes there.
     */
    public static final File PRINTED = new File(System.getProperty("user.home"), "PDF");

    /**
     * A cached pool starts a new thread whenever every existing one is still blocked in a modal
     * window, so several actions can wait at once.
     */
    private static final ExecutorService USER = Executors.newCachedThreadPool();

    /** Runs an action that opens modal windows, so that the test can answer them. */
    public static <T> Future<T> start(Callable<T> action) {
        return USER.submit(action);
    }

    public static Window waitFor(String title) throws InterruptedException {
        // Polls every 100 ms up to 600 times, about a minute; only a showing Dialog or Frame whose
        // title matches exactly counts.
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
                if (w.isShowing() && title.equals(t)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No window " + title);
    }

    public static void answer(String title, String button) throws Exception {
        click(waitFor(title), button);
    }

    public static void click(Window window, String text) throws Exception {
        // A window without such a button makes find return null, and the bound method reference
        // below then throws NullPointerException on the test thread.
        AbstractButton button = find(window, AbstractButton.class, b -> text.equals(b.getText()));
        // invokeLater returns before the click happens, so the caller must not assume the window
        // has closed yet.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The message of the option pane in the window, after which the window is closed with OK. */
    public static String message(String title) throws Exception {
        Window window = waitFor(title);
        // The message is read before OK is clicked, while the pane is still in the window; a null
        // message gives the string "null".
        String message = String.valueOf(find(window, JOptionPane.class, p -> true).getMessage());
        click(window, "OK");
        return message;
    }

    public static void save(File file) throws Exception {
        JFileChooser chooser = find(waitFor("Save"), JFileChooser.class, c -> true);
        // Both steps run together on the event dispatch thread; approveSelection accepts the
        // selected file as if the user had pressed the approve button.
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    public static List<String> printedNow() {
        String[] names = PRINTED.list();
        // list gives null when the folder is missing or cannot be read, which counts here as no
        // files.
        return names == null ? List.of() : List.of(names);
    }

    /** Accepts the page setup and print dialogs, then waits for the printed PDF. */
    public static File printThrough(List<String> before) throws Exception {
        answer("Page Setup", "OK");
        answer("Print", "Print");
        return printed(before);
    }

    /** The PDF that the printer writes beside those listed before, once it is complete. */
    public static File printed(List<String> before) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (String name : printedNow()) {
                File f = new File(PRINTED, name);
                long length = f.length();
                if (!before.contains(name) && name.endsWith(".pdf") && length > 0) {
                    // A new .pdf with bytes is returned only if its length stays the same over one
                    // second, so a PDF still being written is not loaded; 4000 bytes then 4000
                    // returns it, while 4000 then 6000 waits for the next round.
                    Thread.sleep(1000);
                    if (f.length() == length) {
                        return f;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Nothing printed");
    }

    public static void closeAll() {
        // getWindows also lists hidden windows, so each one is disposed, not only those showing.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    private static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        // The component itself is checked before its children, depth first in child order, so the
        // first match in that order wins; no match gives null.
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
