package javax.microedition.media;

/**
 * A control that Player.getControl returns.
 */
public interface Control {
}
