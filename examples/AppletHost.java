/*
 * Example applet host. No applet host runs on current JDKs, so this file does the host's part for
 * TimeCalculator and no more: it creates the applet with the no-argument constructor, calls init()
 * and start(), and shows the applet in a window that ends the program when it is closed.
 *
 * Build first (mvn -B package), then run: java -cp target/classes examples/AppletHost.java
 */
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            TimeCalculator applet = new TimeCalculator();
            applet.init();
            applet.start();

            JFrame frame = new JFrame("Time Calculator");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(applet);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
