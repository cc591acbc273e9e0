package javax.microedition.lcdui;

/**
 * A bar graph of a value in a form. Its peer shows only the label.
 */
public class Gauge extends Item {

    public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
        super(label);
    }
}
