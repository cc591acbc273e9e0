/*
 * Tests lcdui screens as Android views, driven the way a MIDlet drives them, using the screens of
 * ExampleMIDlet started as the suite's MIDlet. setUp builds the activity, takes the MIDlet
 * instance, and idles so its first screen, the form, is shown. Helpers walk the view tree: views
 * collects views of a type depth first, texts joins their text with a '|' after each, and inRows
 * builds every adapter row of a form or list. Tests click, type, send editor actions and use
 * menus, then check the MIDlet's command log and the current displayable.
 */
package com.lannonia.droidbridge.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.android.AndroidItemUI;
import com.lannonia.droidbridge.device.android.AndroidTextBoxUI;
import com.lannonia.droidbridge.example.ExampleMIDlet;
import com.minotra.dropplings.MidpTestRunner;
import com.minotra.dropplings.TestReset;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Properties;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The lcdui screens as a MIDlet drives them, run in ExampleMIDlet the way the runner starts it.
 */
@RunWith(MidpTestRunner.class)
public class LcduiTest {
    private Activity activity;
    private ExampleMIDlet m;

    @Before
    public void setUp() throws Exception {
        TestReset.reset();
        Properties props = new Properties();
        // Registers the example MIDlet as MIDlet-1 in the "name,icon,class" form, with an empty
        // icon.
        props.setProperty("MIDlet-1", "Example,,com.lannonia.droidbridge.example.ExampleMIDlet");
        DroidBridge.registerPropertiesBefore(props);
        activity = Robolectric.buildActivity(com.minotra.dropplings.DropplingsActivity.class).setup().get();
        // Read after the activity is built, because starting the MIDlet is what makes this
        // instance.
        m = ExampleMIDlet.instance;
        idle();
    }

    /**
     * Advances the main looper by 50 ms, enough to run the UI updates queued by setCurrent and by
     * form edits. Tests call it after each change they need to see.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Displayable current() {
        return Display.getInstance().getCurrent();
    }

    /** Views of type c under root, depth first. */
    private static <T> ArrayList<T> views(View root, Class<T> c) {
        // The root itself is included when it matches. Children come in order, each subtree in
        // full before the next, so list indexes follow on-screen order.
        ArrayList<T> out = new ArrayList<T>();
        if (c.isInstance(root))
            out.add(c.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(views(((ViewGroup) root).getChildAt(i), c));
        }
        return out;
    }

    private static String texts(View root) {
        return texts(views(root, TextView.class));
    }

    /**
     * Every text is followed by '|', so an empty EditText, which is a TextView, adds a lone "|".
     * The form's "Send||" ends that way.
     */
    private static String texts(ArrayList<TextView> tvs) {
        StringBuilder sb = new StringBuilder();
        for (TextView tv : tvs)
            sb.append(tv.getText()).append('|');
        return sb.toString();
    }

    /**
     * The Android view behind a displayable's UI peer.
     */
    private static View view(Displayable d) {
        return d.getUi().getView();
    }

    /** Views of type c in the rows of a form or list, as its ListView's adapter gives them. */
    private static <T> ArrayList<T> inRows(Displayable d, Class<T> c) {
        // Uses the first ListView found and asks its adapter to build each row with a null
        // convertView. Rows are therefore made fresh, in adapter order, without needing a layout
        // pass.
        ListView lv = views(view(d), ListView.class).get(0);
        ArrayList<T> out = new ArrayList<T>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.addAll(views(lv.getAdapter().getView(i, null, lv), c));
        return out;
    }

    @Test
    public void formShowsItemsAndSendsTheirCommands() {
        assertSame(m.form, current());
        assertSame(view(m.form), MIDLetManager.getInstance().getMIDletScreen().getContentView());
        ArrayList<TextView> tvs = inRows(m.form, TextView.class);
        // Indexes into tvs follow this string: 3 is "Open the list", 5 is "Say hello", 7 is "Send"
        // and 8 is the empty EditText.
        assertEquals("Plain|A plain StringItem|Hyperlink|Open the list|Button|Say hello|Name|Send||", texts(tvs));

        EditText edit = inRows(m.form, EditText.class).get(0);
        // Typing in the view updates the TextField's value at once, before any idle.
        edit.setText("Ann");
        assertEquals("Ann", m.name.getString());
        tvs.get(7).performClick(); // the field's Send button
        // The IME done action sends the same Send command as the field's button, so it appears
        // twice in the log.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        tvs.get(5).performClick(); // the BUTTON StringItem
        tvs.get(3).performClick(); // the HYPERLINK StringItem
        assertEquals("[Send@Name, Send@Name, Hello@Button, Open@Hyperlink]", m.log.toString());
        idle();
        // The hyperlink's Open command shows the list, but only after the looper runs.
        assertSame(m.list, current());
    }

    @Test
    public void formEditsShowAfterOneRefresh() {
        ListView lv = views(view(m.form), ListView.class).get(0);
        int[] changes = new int[1];
        lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });
        StringItem a = new StringItem("A", "a");
        StringItem b = new StringItem("B", "b");
        // Trace on a form of 4 items: append a makes 5; insert b at 0 shifts all by one; set(1, C)
        // replaces the old first item; delete(0) removes b. That leaves C first and 5 items. None
        // of the four edits notifies the adapter before the looper runs.
        m.form.append(a);
        m.form.insert(0, b);
        m.form.set(1, new StringItem("C", "c"));
        m.form.delete(0);
        assertEquals(0, changes[0]);
        idle();
        // The four edits together give a single onChanged call.
        assertEquals(1, changes[0]);
        assertEquals(m.form.size(), lv.getAdapter().getCount());
        assertEquals(5, m.form.size());
        assertEquals("C|c|", texts(lv.getAdapter().getView(0, null, lv)));
        m.form.deleteAll();
        idle();
        assertEquals(0, lv.getAdapter().getCount());
        // deleteAll adds exactly one more notification and empties the adapter.
        assertEquals(2, changes[0]);
    }

    @Test
    public void formOwnerAndIndexRules() {
        Form other = new Form("Other");
        StringItem s = new StringItem(null, "s");
        m.form.append(s);
        assertSame(m.form, s.getOwner());
        try {
            // An item can belong to only one form, so appending an owned item throws.
            other.append(s);
            fail("owned item appended");
        } catch (IllegalStateException e) {
        }
        m.form.set(m.form.size() - 1, new StringItem(null, "t"));
        assertNull(s.getOwner()); // the replaced item is free again
        // After being replaced, the item can join another form, and deleting it frees it again.
        other.append(s);
        other.delete(0);
        assertNull(s.getOwner());
        other.delete(7); // ignored, as the peer documents
        // other is empty here, so index 2 is past its size and -1 is negative; both throw.
        for (int bad : new int[] { -1, 2 }) {
            try {
                other.insert(bad, new StringItem(null, "x"));
                fail("insert " + bad);
            } catch (IndexOutOfBoundsException e) {
            }
        }
        try {
            other.set(0, new StringItem(null, "y"));
            fail("set on an empty form");
        } catch (IndexOutOfBoundsException e) {
        }
        try {
            // Unlike Form.delete, List.delete throws for an index past the end; the list has three
            // entries.
            m.list.delete(3);
            fail("list delete past the end");
        } catch (IndexOutOfBoundsException e) {
        }
    }

    @Test
    public void listTapSendsSelectAndLongPressShowsCommands() {
        Display.getInstance().setCurrent(m.list);
        idle();
        ListView lv = views(view(m.list), ListView.class).get(0);
        // Measuring and laying out at 480x800 makes the ListView create its row children, which
        // the checks below read.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        assertEquals(3, lv.getChildCount());
        View row = lv.getChildAt(1);
        assertEquals("Green|", texts(row));
        assertNotNull(views(row, ImageView.class).get(0).getDrawable());

        lv.performItemClick(row, 1, 1);
        assertEquals(1, m.list.getSelectedIndex());
        assertTrue(m.list.isSelected(1));
        // The select command is logged with an empty label, followed by the list's title.
        assertEquals("[@Example list]", m.log.toString());
        idle();
        assertSame(m.alert, current());
        assertTrue(texts(view(m.alert)).contains("Green chosen"));
        // After 2100 ms of looper time the alert has given way to the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertSame(m.list, current()); // the alert's next

        // A long press opens a dialog titled with the row's text that lists the commands.
        lv.getChildAt(2).performLongClick();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Blue", shadowOf(menu).getTitle().toString());
        MenuItem remove = (MenuItem) menu.getListView().getAdapter().getItem(1);
        assertEquals("Remove", remove.getTitle().toString());
        assertEquals(2, remove.getItemId()); // command index 1
        shadowOf(menu).clickOnItem(1);
        // Clicking Remove deletes "Blue", the third entry, so "Green" keeps index 1.
        assertEquals(2, m.list.size());
        assertEquals("Green", m.list.getString(1));
    }

    @Test
    public void textBoxKeepsTypedTextMaxSizeAndConstraints() {
        Display.getInstance().setCurrent(m.textBox);
        idle();
        EditText edit = views(view(m.textBox), EditText.class).get(0);
        assertEquals("Edit me", edit.getText().toString());
        edit.setText("typed");
        assertEquals("typed", m.textBox.getString());
        m.textBox.setMaxSize(5);
        // setString cuts the text to the maximum size: "abcdefg" with max 5 is stored as "abcde",
        // and the view shows it after the looper runs.
        m.textBox.setString("abcdefg");
        assertEquals("abcde", m.textBox.getString());
        idle();
        assertEquals("abcde", edit.getText().toString());
        edit.append("xyz"); // typed past the maximum
        assertEquals("abcde", edit.getText().toString());
        assertEquals("abcde", m.textBox.getString());
        ((AndroidTextBoxUI) m.textBox.getUi()).setCaretPosition(2);
        assertEquals(2, edit.getSelectionStart());

        EditText pass = views(view(new TextBox("P", "x", 8, TextField.PASSWORD)), EditText.class).get(0);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        // NUMERIC is checked only through the class bits, so flags outside TYPE_MASK_CLASS do not
        // affect this assertion.
        EditText num = views(view(new TextBox("N", "1", 8, TextField.NUMERIC)), EditText.class).get(0);
        assertEquals(InputType.TYPE_CLASS_NUMBER, num.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void textFieldConstraintsMapToInputTypes() {
        // Each case is a constraint value and the exact input type expected on a TextField's
        // EditText. With URL | PASSWORD the password variation wins over the URL one.
        int[][] cases = {
            { TextField.NUMERIC, InputType.TYPE_CLASS_NUMBER },
            { TextField.DECIMAL, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL },
            { TextField.PHONENUMBER, InputType.TYPE_CLASS_PHONE },
            { TextField.EMAILADDR, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS },
            { TextField.URL | TextField.PASSWORD, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD },
        };
        for (int[] c : cases) {
            TextField tf = new TextField(null, "", 10, c[0]);
            EditText edit = views(((AndroidItemUI) tf.getItemUI()).getView(),
                    EditText.class).get(0);
            // The hex form of the constraint names the failing case in the assertion message.
            assertEquals(Integer.toHexString(c[0]), c[1], edit.getInputType());
        }
    }

    @Test
    public void textBoxConstraintsMapToInputTypes() {
        // TextBox mapping differs from TextField's. SENSITIVE leaves the numeric type unchanged,
        // URL maps to the web edit text variation, and PASSWORD also sets the multi-line flag.
        int[][] cases = {
            { TextField.NUMERIC | TextField.SENSITIVE, InputType.TYPE_CLASS_NUMBER },
            { TextField.DECIMAL, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL },
            { TextField.EMAILADDR, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS },
            { TextField.URL, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT },
            { TextField.PASSWORD, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD },
        };
        for (int[] c : cases) {
            EditText edit = views(view(new TextBox(null, "", 10, c[0])), EditText.class).get(0);
            assertEquals(Integer.toHexString(c[0]), c[1], edit.getInputType());
        }
    }

    @Test
    public void customItemTakesKeysWhenSelectedAgain() {
        int[] traversals = new int[1];
        m.form.append(new CustomItem("C") {
            protected int getPrefContentWidth(int height) { return 10; }
            protected int getPrefContentHeight(int width) { return 10; }
            // Counts calls and always returns true, so every traversal stays inside the item.
            protected boolean traverse(int dir, int w, int h, int[] visRect) { traversals[0]++; return true; }
        });
        idle();
        ListView lv = views(view(m.form), ListView.class).get(0);
        int row = m.form.size() - 1;
        AdapterView.OnItemSelectedListener listener = lv.getOnItemSelectedListener();
        // Selecting the row, losing the selection and selecting it again leaves the item holding
        // the keys. After the three listener calls and the DPAD_DOWN key, traverse has been called
        // exactly once.
        listener.onItemSelected(lv, null, row, row);
        listener.onNothingSelected(lv); // as on entering touch mode
        listener.onItemSelected(lv, null, row, row);
        lv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(1, traversals[0]);
    }

    @Test
    public void optionsMenuListsCommandsAndSendsThem() {
        // Focusing the field selects the TextField, which adds its item command, Send, to the
        // options menu.
        inRows(m.form, EditText.class).get(0).requestFocus(); // selects the TextField
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(4, menu.size());
        assertEquals("Send", menu.findItem(4).getTitle().toString());
        // Item id 1 is the form's List command. It is logged as label@title and then switches to
        // the list.
        shadowOf(activity).clickMenuItem(1);
        assertEquals("[List@Example form]", m.log.toString());
        idle();
        assertSame(m.list, current());
        shadowOf(activity).clickMenuItem(1); // Back
        idle();
        assertSame(m.form, current());
        // Back on the form, id 4 still sends the command of the TextField, which stayed selected.
        shadowOf(activity).clickMenuItem(4); // the still selected TextField's command
        assertEquals("Send@Name", m.log.lastElement());
    }
}
