package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.interfaces.ICustomItemAccessor;
import com.lannonia.droidbridge.device.interfaces.IItemAccessor;

/**
 * An item the MIDlet draws itself. The form's peer sends D-pad keys to traverse while it is
 * selected.
 */
public abstract class CustomItem extends Item {

    protected CustomItem(String label) {
        super(label);
    }

    protected abstract int getPrefContentWidth(int height);

    protected abstract int getPrefContentHeight(int width);

    /**
     * Returns true when the item keeps the focus and moves inside itself. The default never does.
     */
    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
        return false;
    }

    @Override
    IItemAccessor createAccessor() {
        return new ICustomItemAccessor() {
            public Command getDefaultCommand() {
                return CustomItem.this.getDefaultCommand();
            }

            public boolean traverseItem(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
                return traverse(dir, viewportWidth, viewportHeight, visRect_inout);
            }

            public int getPrefContentWidthItem(int height) {
                return getPrefContentWidth(height);
            }

            public int getPrefContentHeightItem(int width) {
                return getPrefContentHeight(width);
            }
        };
    }
}
