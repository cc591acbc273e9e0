package javax.microedition.pim;

/**
 * Thrown when a PIM list cannot be opened or a list operation fails (JSR-75).
 */
public class PIMException extends Exception {

    public PIMException(String detailMessage) {
        super(detailMessage);
    }
}
