package com.lannonia.droidbridge.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * The activity a MIDlet suite runs in. onCreate starts the suite through runMIDletSuite; pause and
 * resume reach the MIDlet, and finishing (BACK) ends it; the options menu lists the current
 * commands.
 */
public abstract class MIDletLauncher extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runMIDletSuite(getIntent());
    }

    protected abstract void runMIDletSuite(Intent intent);

    @Override
    protected void onPause() {
        super.onPause();
        MIDLetManager manager = MIDLetManager.getInstance();
        if (manager != null && manager.getActivity() == this) {
            if (isFinishing())
                manager.destroy();
            else
                manager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MIDLetManager manager = MIDLetManager.getInstance();
        if (manager != null && manager.getActivity() == this)
            manager.resume();
    }

    /**
     * Menu item ids are the command's index in DisplayAccess.getCommands() plus one.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        MIDLetManager manager = MIDLetManager.getInstance();
        if (manager == null || manager.getActivity() != this)
            return false;
        Vector<Command> commands = manager.getDisplayAccess().getCommands();
        for (int i = 0; i < commands.size(); i++)
            menu.add(Menu.NONE, i + 1, i, commands.get(i).getLabel());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MIDLetManager manager = MIDLetManager.getInstance();
        if (manager == null || manager.getActivity() != this)
            return false;
        manager.getDisplayAccess().dispatchCommand(item.getItemId() - 1);
        return true;
    }
}
