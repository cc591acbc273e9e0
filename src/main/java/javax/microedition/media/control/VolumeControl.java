package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * The volume of a player, as a level from 0 (silent) to 100 (loudest).
 */
public interface VolumeControl extends Control {

    /**
     * Sets the level; values below 0 are taken as 0, above 100 as 100.
     * @return The level set.
     */
    int setLevel(int level);
}
