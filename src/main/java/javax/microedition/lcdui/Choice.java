package javax.microedition.lcdui;

/**
 * The choice types of List and ChoiceGroup.
 */
public interface Choice {
    int EXCLUSIVE = 1;
    int MULTIPLE = 2;
    int IMPLICIT = 3;
    int POPUP = 4;
}
