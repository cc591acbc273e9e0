package javax.microedition.media;

/**
 * A MIDP player. It moves UNREALIZED -> REALIZED -> PREFETCHED -> STARTED; stop goes back to
 * PREFETCHED, and so does the end of the last loop; close makes it CLOSED for good.
 */
public interface Player {
    int UNREALIZED = 100;
    int REALIZED = 200;
    int PREFETCHED = 300;
    int STARTED = 400;
    int CLOSED = 0;

    /** Finds the media. Does nothing past UNREALIZED. */
    void realize() throws MediaException;

    /** Gets the media ready to start, realizing it first if needed. Does nothing past REALIZED. */
    void prefetch() throws MediaException;

    /**
     * Starts playing, prefetching first if needed. A stopped player resumes where it stopped; one
     * that reached the end plays from the beginning.
     */
    void start() throws MediaException;

    /** Pauses a started player, which becomes PREFETCHED. Does nothing in other states. */
    void stop() throws MediaException;

    /** Releases the media. */
    void close();

    int getState();

    /** The number of times the media plays on start; -1 plays it without end. */
    void setLoopCount(int count);

    /**
     * Moves to the given time in microseconds; a negative time is the beginning.
     * @return The time set.
     */
    long setMediaTime(long now) throws MediaException;

    /**
     * @param controlType "VolumeControl", with or without the javax.microedition.media.control
     *            package.
     * @return The control, or null if the player has none of that type.
     */
    Control getControl(String controlType);
}
