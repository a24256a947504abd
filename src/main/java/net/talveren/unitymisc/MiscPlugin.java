/*
 * Copies a string to the system clipboard for Unity, doing the work on the UI thread of Unity's
 * current activity with the older android.text.ClipboardManager.
 */
package net.talveren.unitymisc;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

import com.unity3d.player.UnityPlayer;

public class MiscPlugin {
	/**
	 * Copies the text to the clipboard.
	 * @param p_text Text.
	 */
	public static void setClipboardText (String p_text) {
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable() {
			public void run() {                    
				// The clipboard service is looked up through the application context.
				Context context = activity.getApplicationContext();
				
				try {
					ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		
				    // With no clipboard service nothing is copied. Errors are only printed, so the
				    // caller is never told.
				    if (clipboard != null) {
				    	clipboard.setText(p_text);
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});		

	}
}
