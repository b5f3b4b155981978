/*
 * A Swing time calculator that runs either as an applet or, through main, inside a frame. It adds
 * up minutes:seconds durations typed by the user. Input reaches addTime from the Add button, the
 * Enter key or the numeric-keypad plus key. parseInput normalises and validates the text and
 * leaves the parsed values in addMinutes/addSeconds. countTimes then folds those values into the
 * running totals, and the list, total and count fields are redrawn. Removal runs the same path in
 * reverse: each selected "m:ss" entry is re-parsed with getSelectedTime and subtracted by
 * removeTime, so the times vector and the totals stay in step.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Time Calculator is an applet to sum times/durations entered.
 */
public class TimeCalculator extends JApplet implements ActionListener, KeyListener { 
    // Constants
    private final int ENTERKEY = KeyEvent.VK_ENTER;
    /**
     * Numeric-keypad plus; it triggers an add on key release so the user can enter times from the
     * keypad alone.
     */
    private final int PLUSKEY = KeyEvent.VK_ADD;
    /**
     * Every accepted separator is rewritten to this character, and every stored list entry uses it
     * between minutes and seconds.
     */
    private final char DIVIDERCHAR = ':';
    /**
     * These strings serve as both the button labels and the action commands that actionPerformed
     * compares against.
     */
    private final String ADD = "Add";
    private final String CLEAR = "Clear";
    private final String LNF = "LNF";
    private final String INFO = "Info";
    private final String REMOVE = "Remove";
    // Variables
    private int totalMinutes = 0;
    /**
     * Kept in 0..59 by countTimes and removeTime, with overflow carried into totalMinutes.
     */
    private int totalSeconds = 0;
    /**
     * Set by parseInput only after validation succeeds, then read by countTimes; this pair is the
     * hand-off between parsing and summing.
     */
    private int addMinutes   = 0;
    private int addSeconds   = 0;
    /**
     * Position in the look-and-feel cycle; setLNF increments it before choosing, so clicks go 1,
     * 2, 0, 1 and so on.
     */
    private int lnfType      = 0;
    private boolean inAnApplet   = false;
    /**
     * Holds one "m:ss" string per entered time, in entry order; it is the data shown by countList
     * and is re-parsed on removal.
     */
    private Vector times         = new Vector();
    // Components
    private JList countList       = new JList();
    private JTextField countField = new JTextField();
    private JTextField totalField = new JTextField();
    private JTextField timeField  = new JTextField();
    private JButton countBtn  = new JButton(ADD);
    private JButton clearBtn  = new JButton(CLEAR);
    private JButton infoBtn   = new JButton(INFO);
    private JButton lnfBtn    = new JButton(LNF);
    private JButton removeBtn = new JButton(REMOVE);
    private JPanel pane       = new JPanel();

    // #####################
    // #                   #
    // #   Public Methods  #
    // #                   #
    // #####################
    /*
     * Default constructor
     */
    public TimeCalculator() {
        // The applet container calls this no-argument constructor, so it assumes applet mode.
        this(true);
    }

    /*
     * Constructor that takes the boolean if it is in an applet
     */
    public TimeCalculator(boolean inAnApplet) {
        this.inAnApplet = inAnApplet;

        if (inAnApplet== true) {
            // Skip Swing's system event queue check when running as an applet
            getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);
        }

        // Components must exist and be laid out before listeners are attached to them.
        buildScreen();
        addListeners();

    }

    /*
     * Applet init method
     */
    public void init() {
        // Applets get their UI here; main instead installs the same pane into a JFrame.
        setContentPane(getTimeCalculatorPane());
    }

    // ######################
    // #                    #
    // #   Private Methods  #
    // #                    #
    // ######################
    /*
     * Returns pane used for the bases for the frame or applet
     */
    private Container getTimeCalculatorPane() {
        return pane;
    }

    /*
     * Builds screen
     */
    private void buildScreen() {
        // Rows, top to bottom: LNF/Info, list label, scrolling list, count, total, input field,
        // Add/Clear, then Remove across both columns. Only the list row has vertical weight, so it
        // takes any extra height.
        JComponent scrollPane = new JScrollPane(countList);
        JPanel innerPane = new JPanel();
        innerPane.setLayout(new GridBagLayout());
        innerPane.add(lnfBtn, 
                      new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(2,0,0,0), 0, 0));
        innerPane.add(infoBtn, 
                      new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(2,0,0,0), 0, 0));
        innerPane.add(new JLabel("Entered Times:"), 
                      new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(0,0,0,0), 0, 0));
        innerPane.add(scrollPane,
                      new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.BOTH, 
                                             new Insets(0,0,0,0), 0, 0));
        innerPane.add(new JLabel("Number of Times:"), 
                      new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(0,0,0,0), 0, 0));
        innerPane.add(countField, 
                      new GridBagConstraints(0, 4, 2, 1, 0.1, 0.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(0,0,0,0), 0, 0));
        innerPane.add(new JLabel("Total Time:"), 
                      new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(0,0,0,0), 0, 0));
        innerPane.add(totalField, 
                      new GridBagConstraints(0, 6, 2, 1, 0.1, 0.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(0,0,0,0), 0, 0));
        innerPane.add(new JLabel("Enter Time:"), 
                      new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(0,0,0,0), 0, 0));
        innerPane.add(timeField, 
                      new GridBagConstraints(0, 8, 2, 1, 0.1, 0.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(0,0,0,0), 0, 0));
        innerPane.add(countBtn, 
                      new GridBagConstraints(0, 9, 1, 1, 0.5, 0.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(0,0,0,0), 0, 0));
        innerPane.add(clearBtn, 
                      new GridBagConstraints(1, 9, 1, 1, 0.5, 0.0, 
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(0,0,0,0), 0, 0));
        innerPane.add(removeBtn, 
                      new GridBagConstraints(0, 10, 2, 1, 0.5, 0.0,
                                             GridBagConstraints.CENTER, 
                                             GridBagConstraints.HORIZONTAL, 
                                             new Insets(0,0,0,0), 0, 0));

        // actionPerformed dispatches on action command; this sets the same string the label
        // already carries, so this button reaches the LNF branch.
        lnfBtn.setActionCommand(LNF);

        scrollPane.setPreferredSize(new Dimension(100,300));

        // Count and total are display-only; the program writes them and the user cannot edit them.
        countField.setEnabled(false);
        totalField.setEnabled(false);

        pane.setLayout(new GridBagLayout());
        pane.add(innerPane,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                        GridBagConstraints.CENTER, 
                                        GridBagConstraints.BOTH, 
                                        new Insets(0,2,2,2), 0, 0));
        pane.setVisible(true);

        timeField.grabFocus();
    }

    private void addListeners() {
        // Only the input field listens for keys, so Enter and keypad plus act only while it has
        // focus.
        timeField.addKeyListener(this);
        countBtn.addActionListener(this);
        clearBtn.addActionListener(this);
        lnfBtn.addActionListener(this);
        infoBtn.addActionListener(this);
        removeBtn.addActionListener(this);
    }

    /**
     * This method will be activated upon clicking buttons.
     * @param event The activating event
     */
    public void actionPerformed(ActionEvent event) {
        // The command strings are distinct, so at most one branch runs per event.
        String com = event.getActionCommand();
        if (com.equals(ADD)) {
            addTime(false);
        }
        if (com.equals(CLEAR)) {
            clearTimes();
        }
        if (com.equals(LNF)) {
            setLNF();
        }
        if (com.equals(INFO)) {
            showInfo();
        }
        if (com.equals(REMOVE)) {
            removeSelectedTimes();
        }
    }

    /**
     * Enter adds the field's text as typed; nothing needs stripping because Enter inserts no
     * character into a JTextField.
     */
    public void keyPressed(KeyEvent event) {
        if (ENTERKEY == event.getKeyCode() ) {
            addTime(false);
        }
    }

    public void keyTyped(KeyEvent event) {}

    /**
     * Handled on release rather than press, because by then the typed '+' is already in the field;
     * addTime(true) drops that last character.
     */
    public void keyReleased(KeyEvent event) {
        if (PLUSKEY == event.getKeyCode() ) {
            addTime(true);
        }
    }

    /**
     * Both addends are at most 59, so the sum is at most 118 and one carry is enough. Example:
     * 0:50 plus 0:25 gives 75 seconds, which becomes 15 with one minute carried.
     */
    private void countTimes() {
        totalSeconds += addSeconds;
        if (totalSeconds > 59) {
            totalSeconds = totalSeconds % 60;
            totalMinutes += 1;
        }
        totalMinutes += addMinutes;
    }

    /**
     * Inverse of countTimes: one borrow covers any sec in 0..59. Example: a total of 3:10 minus
     * 1:40 gives -30 seconds, which becomes 30 with one minute borrowed, leaving 1:30.
     */
    private void removeTime(int min, int sec) {
        totalSeconds -= sec;
        if (totalSeconds < 0) {
            totalSeconds += 60;
            totalMinutes -= 1;
        }
        totalMinutes -= min;
    }

    /**
     * Reads back a list entry made by createTimeString, which always contains the divider;
     * minsec[0] is minutes and minsec[1] is seconds.
     */
    private int[] getSelectedTime(String time) {
        int[] minsec = { 0, 0 };
        int dividerIndex = time.indexOf(DIVIDERCHAR);
        minsec[0] = Integer.parseInt(time.substring(0,dividerIndex));
        minsec[1] = Integer.parseInt(time.substring(dividerIndex+1));
        return minsec;
    }

    /**
     * Returns the canonical "m:ss" string and, as a side effect, sets addMinutes/addSeconds. Any
     * invalid input ends in NumberFormatException, which addTime turns into a dialog.
     */
    private String parseInput(String time) throws NumberFormatException {
        int seconds = 0;
        int minutes = 0;
        int dividerIndex = 0;
        String min = "";
        String sec = ""; 

        // Exchange " ", ".", ",", ";", "'" and '"' for ":"
        time = time.replace(' ',DIVIDERCHAR).replace('.',DIVIDERCHAR)
                .replace(',',DIVIDERCHAR).replace(';',DIVIDERCHAR)
                .replace('\'', DIVIDERCHAR).replace('"',DIVIDERCHAR);

        // Only the first divider counts; text after it must be a plain integer, so "1:2:3" fails
        // when "2:3" is parsed.
        dividerIndex = time.indexOf(DIVIDERCHAR);
        // Take Minutes and Seconds apart
        try {
            switch(dividerIndex) {
            // No divider, so the whole input is minutes: "7" becomes 7:00.
            case -1 : 
                minutes = Integer.parseInt( time );
                break;
            // A leading divider means seconds only: ".30" becomes 0:30, and a lone ":" becomes
            // 0:00.
            case 0 :
                sec = time.substring(1);
                if ( !(sec.equals("")) ) {
                    seconds = Integer.parseInt( sec );
                }
                break;
            // Minutes and seconds: "2.15" becomes 2:15, and "2." gives an empty seconds part,
            // which is read as 0.
            default :
                min = time.substring(0,dividerIndex);
                sec = time.substring(dividerIndex+1);
                minutes = Integer.parseInt( min );
                if ( !(sec.equals("")) ) {
                    seconds = Integer.parseInt( sec );
                }
            }

        } catch (NumberFormatException nfe) {
            // Rethrown unchanged so that addTime's handler shows the input-error dialog.
            throw nfe;
        }

        // Negative numbers parse without error (for example "-3"), so the range is checked here;
        // minutes have no upper bound.
        if ( minutes < 0 || seconds < 0  || seconds > 59 ) {
            throw new NumberFormatException(
                    "Minutes must be a positive integer and seconds " +
                    "must be an integer between 0 and 59.");
        }

        // Stored only after every check passes, so a rejected input never reaches countTimes with
        // half-set values.
        addMinutes = minutes;
        addSeconds = seconds;

        // Build time format (xx:xx) using given numbers
        return createTimeString(minutes, seconds);
    }

    /**
     * Minutes are not padded, but seconds always get two digits: (3, 5) gives "3:05" and (125, 0)
     * gives "125:00".
     */
    private String createTimeString(int minutes, int seconds) {
        StringBuffer sb = new StringBuffer();

        // Build time format (xx:xx) using given numbers
        sb.append(minutes);
        sb.append(DIVIDERCHAR);
        if ( seconds == 0) {
            sb.append("00");
        } else {
            if (seconds < 10 ) {
                sb.append("0");
            }
            sb.append(seconds);
        }

        return sb.toString();
    }

    private void updateCountField() {
        countField.setText(Integer.toString(times.size()));
    }

    private void updateTotalTime() {
        totalField.setText(createTimeString(totalMinutes, totalSeconds));
    }

    private void updateTimeList() {
        // The list shows the vector's current contents. Clearing the selection afterwards means
        // stale indices are never reused by a later removal.
        countList.setListData(times);
        countList.setSelectedIndex(-1);
        // Scrolls to the newest entry and empties the input field, ready for the next time.
        countList.ensureIndexIsVisible(times.size()-1);
        timeField.setText("");
    }

    /**
     * Focus goes briefly to the Add button and then back to the input field before Add is made the
     * root pane's default button. It needs timeField to be inside a root pane, which is why main
     * calls it only after the frame is shown.
     */
    private void focusToInput() {
        countBtn.grabFocus();
        timeField.grabFocus();
        SwingUtilities.getRootPane(timeField).setDefaultButton(countBtn);
    }

    /**
     * fromNumpad is true only when keyReleased sees the keypad plus, whose '+' sits at the end of
     * the field text.
     */
    private void addTime(boolean fromNumpad) {
        String input = timeField.getText().trim();
        if (fromNumpad == true ) {
            int lastChar = input.length() - 1;
            // For "5+" the '+' is stripped to leave "5". A field holding only "+" has lastChar 0,
            // so it is cleared and nothing is added.
            if (lastChar > 0) {
                input = input.substring(0,lastChar);
            } else {
                input = "";
                timeField.setText("");
            }
        }

        if (!input.equals("")) {

            try {

                // Order matters here: parseInput must succeed and set addMinutes/addSeconds before
                // countTimes reads them. On failure, neither the vector nor the totals change.
                String timeString = parseInput(input);
                times.add(timeString);
                countTimes();
                updateTimeList();
                updateTotalTime();
                updateCountField();

            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(
                                this,
                                "Please enter a valid time.\n" +
                                            "Example: 2.15",
                                "Input Error",
                                JOptionPane.ERROR_MESSAGE);
            }

        }

        timeField.grabFocus();
    }

    private void removeSelectedTimes() {

        // With an empty list, nothing happens apart from refocusing the input.
        if (times.size() > 0) {

            Object[] selTime = countList.getSelectedValues();
            // Selected indices come in ascending order and pair up with selTime by position.
            int[] indices = countList.getSelectedIndices();

            if (selTime != null && selTime.length > 0) {

                int[] minsec = null;
                for (int i = 0; i < selTime.length; i++ ) {
                    minsec = getSelectedTime((String)selTime[i]);
                    removeTime(minsec[0], minsec[1]);
                    // Each earlier removal shifts later entries down by one, so the i-th index is
                    // reduced by i. Example: with indices 1 and 3 selected, removing 1 moves the
                    // entry at 3 to 2, which is 3 - 1.
                    times.remove(indices[i]-i);
                }

                updateTimeList();
                updateTotalTime();
                updateCountField();
            } 
            else {
                JOptionPane.showMessageDialog(
                                this,
                                "Please select at least one time to remove.",
                                "Selection Error",
                                JOptionPane.ERROR_MESSAGE);
            }
        }

        timeField.grabFocus();
    }

    /**
     * Resets the totals and the vector together, then redraws all three displays so they show 0:00
     * and a count of 0.
     */
    private void clearTimes() {
        totalMinutes = 0;
        totalSeconds = 0;

        times.clear();
        updateTimeList();
        updateTotalTime();
        updateCountField();

        focusToInput();
    }

    private void setLNF() {
        try {
            try {
                // Incremented before the switch, so the first click leaves the starting value 0
                // and tries the Windows look and feel.
                lnfType++;
                switch (lnfType) {
                    case 0  : 
                              UIManager.setLookAndFeel(
                                  UIManager.getCrossPlatformLookAndFeelClassName());
                              break;
                    case 1  : 
                              UIManager.setLookAndFeel(
                                  "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                              break;
                    case 2  : 
                              UIManager.setLookAndFeel(
                                  "com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                              // The next click increments -1 to 0 and restores the cross-platform
                              // look and feel, closing the cycle.
                              lnfType = -1;
                              break;
                }
            } catch (UnsupportedLookAndFeelException ulfe) {
                // If the chosen look and feel is unsupported or absent on this platform, it falls
                // back to cross-platform. Setting lnfType to 0 makes the next click try Windows
                // again.
                UIManager.setLookAndFeel(
                                  UIManager.getCrossPlatformLookAndFeelClassName());
                lnfType = 0;
            } catch (ClassNotFoundException cnfe) {
                UIManager.setLookAndFeel(
                                  UIManager.getCrossPlatformLookAndFeelClassName());
                lnfType = 0;
            }
            focusToInput();
            // Existing components keep their old UI delegates until the tree is updated, so this
            // step is what makes the change visible.
            SwingUtilities.updateComponentTreeUI(getTimeCalculatorPane());
        } catch (Exception e) {
            // Catches the remaining setLookAndFeel exceptions, including any from the fallback
            // calls, and only prints them; the current look and feel is left as it is.
            e.printStackTrace();
        }
    }

    /**
     * Shows an information dialog with author and contact details, then returns focus to the input
     * field.
     */
    private void showInfo() {
        JOptionPane.showMessageDialog(
                    this,
                    "Written by Jane Sample, 2001.\n" +
                        "Contact: contact@timecalc.example\nURL: http://www.timecalc.example/",
                    "More Information",
                    JOptionPane.INFORMATION_MESSAGE);
        focusToInput();
    }


    // Main Method
    public static void main(String[] args) {
        JFrame frame = new JFrame("Times");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                // Closing the window ends the JVM, since the frame is the only window this path
                // creates.
                System.exit(0);
            }
        });
        // false skips the applet-only client property; init is not called here, so the pane is
        // installed in the frame directly.
        TimeCalculator calculator = new TimeCalculator(false);
        
        frame.setContentPane(calculator.getTimeCalculatorPane());

        frame.pack();
        frame.setVisible(true);
        // Called after setVisible so the input field sits in a shown root pane and can take focus
        // and set the default button.
        calculator.focusToInput();
    }
}
