package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.interfaces.IChoiceGroupAccessor;
import com.lannonia.droidbridge.device.interfaces.IItemAccessor;

/**
 * A group of choices in a form. Its peer shows only the label.
 */
public class ChoiceGroup extends Item implements Choice {

    public ChoiceGroup(String label, int choiceType) {
        super(label);
    }

    @Override
    IItemAccessor createAccessor() {
        return new IChoiceGroupAccessor() {
            public Command getDefaultCommand() {
                return ChoiceGroup.this.getDefaultCommand();
            }
        };
    }
}
