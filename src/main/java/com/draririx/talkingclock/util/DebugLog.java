/*
 * Keeps the public logging calls as empty methods, so calling them writes nothing. Private helpers
 * format timestamped lines into a text file in the app's internal files directory. A private
 * dialog shows a given log string, with buttons to dismiss it, clear the file or share the text.
 */
package com.draririx.talkingclock.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draririx.libs.util.DateFormatUtils;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;

import java.io.FileWriter;
import java.util.Date;

/**
 * Debug logging helpers; logging is disabled in this build.
 */
public class DebugLog {
	
	/**
	 * Resolved against getFilesDir, so the file lives in the app's internal storage.
	 */
	private static final String LOG_FILENAME = "logs.txt";
	
	/**
    * Debug log dialog is disabled; does nothing.
    */
    public static void showDebugLodDialog(final Context context) {
	}
    
    /**
     * Disabled; does nothing.
     */
    public static void logPeriodEnabled(Context context, TalkingItem item, TalkingPeriod talkingPeriod, boolean isEnabled) {
    }
    
    /**
     * Disabled; does nothing.
     */
    public static void logPeriodTalk(Context context, TalkingItem item, TalkingPeriod talkingPeriod, boolean startStop) {
    }

    /**
     * Disabled; does nothing.
     */
	public static void log(Context context, String message) {
	}
	
	private static void appendLog(Context context, String text) {
	    Date date = new Date(System.currentTimeMillis());
	    // Each entry is one line: the DB_DATETIME_FORMAT timestamp, a colon, a space, then the
	    // message.
	    text = String.format("%1$s: %2$s\n", DateFormatUtils.formatDate(DateFormatUtils.DB_DATETIME_FORMAT, date), text);
        writeText(context, text, true);
    }

    private static void writeText(Context context, String text, boolean append) {
	    // Any exception is swallowed, so a failed write loses the text without notice.
	    try {
	        // With append true the text goes to the end; false truncates the file first, which is
	        // how the dialog clears it.
	        FileWriter writer = new FileWriter(context.getFilesDir() + "/" + LOG_FILENAME, append);
	        writer.write(text);
	        writer.flush();
	        writer.close();
        } catch (Exception e) {
        }
	}
	
    /**
     * Shows the log text in 9sp type inside a ScrollView so long logs can be scrolled.
     */
    @SuppressWarnings("deprecation")
    private static class DebugDialog extends AlertDialog{

        @TargetApi(11)
        protected DebugDialog(final Context context, final String log) {
            super(context);
            
            // Create Layout
            TextView messageLabel = new TextView(context);
            messageLabel.setText(log);
            messageLabel.setTextSize(9);
            messageLabel.setScrollContainer(false);
            ScrollView sv = new ScrollView(context);
            sv.addView(messageLabel);
            setView(sv);

            
            // With a null listener, OK only dismisses the dialog.
            setButton(BUTTON_NEUTRAL, context.getString(R.string.generic_ok), (DialogInterface.OnClickListener) null);
            setButton(BUTTON_NEGATIVE, context.getString(R.string.generic_delete), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Writing an empty string without append truncates the log file.
                    writeText(context, "", false);
                }
            });
            setButton(BUTTON_POSITIVE, "Share", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // Shares the string passed to the constructor, not the current file
                        // contents.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, log);
                        
                        Intent toSend = Intent.createChooser(sendIntent, "Share"); // performs action on the intent
                        // Any exception while starting the chooser is swallowed, so the button
                        // then does nothing.
                        getContext().startActivity(toSend);
                    } catch (Exception e) {
                    }

                }
            });
        }
    }
}
