/*
 * Drives the calculator end to end through its Swing components. Each test starts the program,
 * either through main or through the applet's init, and stores the resulting content pane. It then
 * types into fields, clicks buttons or dispatches key events, and checks the list, the count field
 * and the total field. Every component lookup walks the component tree below that stored pane, so
 * the pane must be set before any lookup. Actions that may open a modal dialog are queued on the
 * event thread without waiting, and the dialog that is showing afterwards is returned for the test
 * to check and close.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalButtonUI;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the calculator through its window as a user does. Needs a display: run under xvfb-run.
 */
public class TimeCalculatorTest {
    /**
     * Root for every lookup, set by startProgram or by the applet test; if it is still null, find
     * throws NullPointerException on getComponents.
     */
    private Container pane;

    /**
     * Disposes every window so that frames and dialogs left by one test cannot be found by the
     * frame search in startProgram or the dialog search in act during the next test.
     */
    @After
    public void closeWindows() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    @Test
    public void mainShowsTimesFrameHoldingCalculator() {
        JFrame frame = startProgram();
        assertSame(frame, SwingUtilities.getWindowAncestor(field("Enter Time:")));
        assertSame(frame, SwingUtilities.getWindowAncestor(button("Add")));
    }

    @Test
    public void appletInitInstallsCalculatorPane() throws Exception {
        // Runs init without any frame, so the calculator's components must already sit in the
        // applet's own content pane.
        TimeCalculator applet = new TimeCalculator();
        applet.init();
        pane = applet.getContentPane();
        add("2.15");
        assertShows("2:15", "2:15");
    }

    @Test
    public void addsByButtonEnterAndNumpadPlus() throws Exception {
        startProgram();
        add("2.15");
        type("5");
        // The Enter key goes to the field here; the next Enter goes to the button instead.
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
        // Add is the frame's default button, so Enter works where the field has no focus too.
        type("1.30");
        key(button("Add"), KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
        key(button("Add"), KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, '\n');
        type(":50");
        numpadPlus();
        // Trace: 2:15 + 5:00 + 1:30 + 0:50 adds to 8:95 in seconds, which carries to 9:35.
        assertShows("9:35", "2:15", "5:00", "1:30", "0:50");
        assertEquals("", field("Enter Time:").getText());

        // A lone '+' leaves nothing to add.
        numpadPlus();
        assertEquals("", field("Enter Time:").getText());
        assertShows("9:35", "2:15", "5:00", "1:30", "0:50");
    }

    @Test
    public void invalidInputOpensInputErrorAndChangesNothing() throws Exception {
        startProgram();
        add("1:30");
        // Each input is rejected: it must open the Input Error dialog and leave the single 1:30
        // entry and its total as they were.
        for (String input : new String[] { "1:75", "abc", "-5", "1:2:3" }) {
            type(input);
            closeDialog(click("Add"), "Input Error");
            assertShows("1:30", "1:30");
        }
    }

    @Test
    public void everyDividerReadsAsColon() throws Exception {
        startProgram();
        add("1 05", "1.05", "1,05", "1;05", "1'05", "1\"05");
        // The six inputs each read as 1:05, so the total is 6 × 1:05 = 6:30.
        assertShows("6:30", "1:05", "1:05", "1:05", "1:05", "1:05", "1:05");
    }

    @Test
    public void missingMinutesOrSecondsCountAsZero() throws Exception {
        startProgram();
        // "2." parses as 2:00 and ":" parses as 0:00, so the total stays 2:00.
        add("2.", ":");
        assertShows("2:00", "2:00", "0:00");
    }

    @Test
    public void removeTakesSelectedTimesOffTheTotal() throws Exception {
        startProgram();
        add("2.15", "5", ":50", "1.30");
        // Indices 0 and 2 select 2:15 and 0:50, which together make 3:05.
        onEdt(() -> list().setSelectedIndices(new int[] { 0, 2 }));
        assertNull(click("Remove"));
        // 9:35 less 3:05 borrows a minute for the seconds.
        assertShows("6:30", "5:00", "1:30");
    }

    @Test
    public void removeWithNoTimesDoesNothingAndWithNoSelectionShowsError() throws Exception {
        startProgram();
        // A null result means no dialog opened.
        assertNull(click("Remove"));
        assertEquals(0, list().getModel().getSize());

        add("1");
        closeDialog(click("Remove"), "Selection Error");
        assertShows("1:00", "1:00");
    }

    @Test
    public void clearEmptiesListAndResetsTotals() throws Exception {
        startProgram();
        add("2.15", ":50");
        click("Clear");
        assertShows("0:00");
        add(":30");
        assertShows("0:30", "0:30");
    }

    @Test
    public void lookAndFeelFallsBackToCrossPlatformWhereWindowsIsMissing() throws Exception {
        startProgram();
        onEdt(() -> {
            try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Without this refresh the existing buttons would keep their old UI delegates, and the
            // getUI check would not show that the click changed them.
            SwingUtilities.updateComponentTreeUI(pane);
        });
        // A second pass checks that clicking again while already on Metal still leaves Metal
        // installed.
        for (int i = 0; i < 2; i++) {
            assertNull(click("LNF"));
            assertTrue(UIManager.getLookAndFeel() instanceof MetalLookAndFeel);
            assertTrue(button("Add").getUI() instanceof MetalButtonUI);
        }
    }

    @Test
    public void infoOpensMoreInformation() throws Exception {
        startProgram();
        closeDialog(click("Info"), "More Information");
    }

    private JFrame startProgram() {
        TimeCalculator.main(new String[0]);
        // Takes the first visible frame titled Times.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible() && "Times".equals(frame.getTitle())) {
                pane = ((JFrame) frame).getContentPane();
                return (JFrame) frame;
            }
        }
        throw new AssertionError("no visible Times frame");
    }

    private void assertShows(String total, String... times) {
        List<Object> shown = new ArrayList<>();
        // Collects the model's entries in list order, so both the order and any duplicates must
        // match exactly.
        for (int i = 0; i < list().getModel().getSize(); i++) {
            shown.add(list().getModel().getElementAt(i));
        }
        assertEquals(Arrays.asList(times), shown);
        assertEquals(Integer.toString(times.length), field("Number of Times:").getText());
        assertEquals(total, field("Total Time:").getText());
    }

    /** Types each time into the field and clicks Add. */
    private void add(String... times) throws Exception {
        for (String time : times) {
            type(time);
            click("Add");
        }
    }

    private void type(String text) throws Exception {
        onEdt(() -> field("Enter Time:").setText(text));
    }

    /**
     * Sends pressed, typed and released events in that order, as a physical keypad press does, so
     * the field's handler sees whichever event it listens for.
     */
    private void numpadPlus() throws Exception {
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ADD, '+');
        key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '+');
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ADD, '+');
    }

    private void key(int id, int keyCode, char keyChar) throws Exception {
        key(field("Enter Time:"), id, keyCode, keyChar);
    }

    private static void key(Component to, int id, int keyCode, char keyChar) throws Exception {
        // Goes through act because handling the key may open a modal dialog.
        act(() -> to.dispatchEvent(
                new KeyEvent(to, id, System.currentTimeMillis(), 0, keyCode, keyChar)));
    }

    private JDialog click(String label) throws Exception {
        return act(button(label)::doClick);
    }

    /**
     * Runs the action on the event thread without waiting on a modal dialog that it opens; returns
     * that dialog, or null.
     */
    private static JDialog act(Runnable action) throws Exception {
        // invokeLater is used because invokeAndWait would block until a modal dialog opened by the
        // action closed.
        SwingUtilities.invokeLater(action);
        // The empty task runs only after the action's earlier events; a modal dialog pumps events,
        // so the task still runs while the dialog is open.
        onEdt(() -> { });
        // Returns the first showing JDialog, which relies on windows from earlier tests having
        // been disposed.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private void closeDialog(JDialog dialog, String title) throws Exception {
        // A null dialog is compared as a null title, so a missing dialog fails as an assertion
        // instead of a NullPointerException.
        assertEquals(title, dialog == null ? null : dialog.getTitle());
        onEdt(dialog::dispose);
        // Lets the modal loop end and the queued action finish before the test goes on.
        onEdt(() -> { });
    }

    private static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    private JButton button(String label) {
        for (JButton button : find(JButton.class, pane)) {
            if (label.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The text field that follows the label. */
    private JTextField field(String label) {
        for (JLabel text : find(JLabel.class, pane)) {
            if (label.equals(text.getText())) {
                // Assumes the field is the component right after its label in the same parent; any
                // other layout fails with a cast or index exception.
                List<Component> row = Arrays.asList(text.getParent().getComponents());
                return (JTextField) row.get(row.indexOf(text) + 1);
            }
        }
        throw new AssertionError("no label " + label);
    }

    private JList<?> list() {
        // Takes the first JList in depth-first order.
        return find(JList.class, pane).get(0);
    }

    private static <T> List<T> find(Class<T> type, Container in) {
        List<T> found = new ArrayList<>();
        // Depth-first search that adds a parent before its children; every Swing component is a
        // Container, so the search also descends into buttons and fields.
        for (Component child : in.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find(type, (Container) child));
            }
        }
        return found;
    }
}
