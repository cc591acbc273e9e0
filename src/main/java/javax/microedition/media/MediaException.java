package javax.microedition.media;

/**
 * Thrown when a player cannot do what it was asked.
 */
public class MediaException extends Exception {

    public MediaException(String reason) {
        super(reason);
    }
}
