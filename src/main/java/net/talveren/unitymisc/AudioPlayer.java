/*
 * Wraps one MediaPlayer for Unity scripts and runs each operation on the UI thread of Unity's
 * current activity. prepare replaces any existing player with a new looping one for the given
 * path. The other controls act on the current player and do nothing when there is none. Only
 * isPlaying waits for its task; the rest return at once, and posted tasks run in posting order.
 * Exceptions are printed only when debug is set.
 */
package net.talveren.unitymisc;

import android.app.Activity;
import android.media.MediaPlayer;

import com.unity3d.player.UnityPlayer;

public class AudioPlayer {
	/**
	 * Touched only inside UI-thread tasks; null before prepare and after release.
	 */
	private MediaPlayer mp;
	/**
	 * Written by the UI task and read by isPlaying once its wait ends.
	 */
	private boolean isPlaying;
	private boolean debug;
	
	public AudioPlayer() {
	}
	
	public void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public boolean isPlaying() {
		Activity activity = UnityPlayer.currentActivity;
		
		// Cleared first so that no player, or a throwing call, yields false.
		this.isPlaying = false;
		
		Runnable runnable = new Runnable() {
		    @Override
		    public void run() {
		    	
		    	try {
		    		if (mp != null) {
		    			isPlaying = mp.isPlaying();
		    		}
		    	} catch(Exception e) {
		    		if (debug) {
		    			e.printStackTrace();
		    		}
		    	}

		    	// Here this is the Runnable itself, the same object the caller locks and waits on,
		    	// so notify wakes that caller.
		    	synchronized(this){
		    		notify();
		        }
		    }
		};
		
		// Block until the UI thread has read the playing state.
		synchronized(runnable){
	        // When called from another thread, the caller holds the lock while posting. The task
	        // cannot enter its synchronized block until wait releases it, so notify cannot fire
	        // before the wait starts.
	        activity.runOnUiThread(runnable);
	        try {
	            runnable.wait();
	        } catch(Exception e) {
	        	if (debug) {
	                e.printStackTrace();
	        	}
	        }
	    }
		
		return isPlaying;
	}

	public void prepare(final String path) {
		Activity activity = UnityPlayer.currentActivity;
	
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The old player is stopped and freed first, so at most one player exists.
					if (mp != null) {
				    	mp.stop();
				    	mp.release();
				    	mp = null;
					}
					
					mp = new MediaPlayer();
					mp.setDataSource(path);
					// prepare blocks the UI thread until the source is ready. Looping is set
					// afterwards, so playback repeats until paused or stopped.
					mp.prepare();
					mp.setLooping(true);
					
				} catch(Exception e) {
					if (debug) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void release() {
		Activity activity = UnityPlayer.currentActivity;
	
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mp != null) {
				    	mp.release();
				    	// Cleared so later calls skip the freed player; playing again needs
				    	// prepare.
				    	mp = null;
					}
				} catch(Exception e) {
					if (debug) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void reset() {
		Activity activity = UnityPlayer.currentActivity;
	
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mp != null) {
				    	// The object stays, so the other methods still reach it, but it cannot
				    	// play until prepare builds a new one.
				    	mp.reset();
					}
				} catch(Exception e) {
					if (debug) {
						e.printStackTrace();
					}
				}
			}
		});
	}	
	
	public void start() {
		Activity activity = UnityPlayer.currentActivity;
	
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mp != null) {
				    	mp.start();
					}
				} catch(Exception e) {
					if (debug) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void pause() {
		Activity activity = UnityPlayer.currentActivity;
	
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mp != null) {
				    	mp.pause();
					}
				} catch(Exception e) {
					if (debug) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void stop() {
		Activity activity = UnityPlayer.currentActivity;
	
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mp != null) {					
				    	// A stopped MediaPlayer must be prepared before it can start again; here
				    	// that means calling prepare.
				    	mp.stop();
					}
				} catch(Exception e) {
					if (debug) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void seekTo(final int msec) {
		Activity activity = UnityPlayer.currentActivity;
	
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mp != null) {					
				    	// Position in milliseconds from the start of the track.
				    	mp.seekTo(msec);
					}
				} catch(Exception e) {
					if (debug) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void setVolume(final float leftVolume, final float rightVolume) {
		Activity activity = UnityPlayer.currentActivity;
	
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mp != null) {					
						// Each channel takes a scalar from 0.0 (silent) to 1.0 (full).
						mp.setVolume(leftVolume, rightVolume);
					}
				} catch(Exception e) {
					if (debug) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
