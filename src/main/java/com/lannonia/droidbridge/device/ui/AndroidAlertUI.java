package com.lannonia.droidbridge.device.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.AlertUI;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Shows an Alert's title and text with a button per command (DISMISS_COMMAND when it has none).
 * The view is rebuilt at each attach, so it shows the alert as it is then, and the timeout starts
 * then too.
 */
public class AndroidAlertUI extends AndroidDisplayableUI implements AlertUI {
    private Alert alert;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            // An alert already replaced by another screen is not dismissed again.
            if (manager.getDisplayAccess().getCurrent() == alert)
                dismiss(Alert.DISMISS_COMMAND);
        }
    };

    public AndroidAlertUI(MIDLetManager manager, Alert alert) {
        super(manager, alert);
        this.alert = alert;
    }

    @Override
    protected void createAndroidView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(8, 8, 8, 8);
        TextView title = new TextView(activity);
        title.setTextAppearance(activity, UIUtils.getResourceIdForAttr(android.R.attr.textAppearanceLarge));
        title.setText(alert.getTitle());
        layout.addView(title);
        TextView text = new TextView(activity);
        text.setText(alert.getString());
        layout.addView(text);
        Vector<Command> commands = alert.getCommands();
        if (commands.isEmpty())
            commands.add(Alert.DISMISS_COMMAND);
        for (int i = 0; i < commands.size(); i++) {
            final Command cmd = commands.get(i);
            Button b = new Button(activity);
            // DISMISS_COMMAND has an empty label.
            b.setText(cmd.getLabel().length() > 0 ? cmd.getLabel() : activity.getString(android.R.string.ok));
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss(cmd);
                }
            });
            layout.addView(b);
        }
        view = layout;
    }

    @Override
    public void attachToAndroidUI() {
        view = null;
        super.attachToAndroidUI();
        handler.removeCallbacks(timeoutRunnable);
        if (alert.getTimeout() != Alert.FOREVER)
            handler.postDelayed(timeoutRunnable, alert.getTimeout());
    }

    /**
     * A listener of the alert's own gets the command; otherwise the display moves on.
     */
    private void dismiss(Command cmd) {
        handler.removeCallbacks(timeoutRunnable);
        CommandListener listener = alert.getCommandListener();
        if (listener != null)
            listener.commandAction(cmd, alert);
        else
            manager.getDisplayAccess().notifyAlertDismissed(alert);
    }
}
