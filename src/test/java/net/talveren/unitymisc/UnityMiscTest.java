/*
 * Runs AudioPlayer and MiscPlugin against Robolectric's media and clipboard shadows, with the
 * game's activity launched before each test. Each test issues a batch of calls, idles the main
 * looper so the work queued there runs, and then checks the MediaPlayer that AudioPlayer holds,
 * which it reads from a private field and inspects through its shadow. isPlaying is asked from a
 * worker thread while the test thread keeps idling the looper.
 */
package net.talveren.unitymisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.ClipboardManager;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

import net.torbetec.noraneco.NoranecoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UnityMiscTest {

    private static final String PATH = "/data/local/bgm.ogg";

    @Before
    public void launchGame() {
        Robolectric.buildActivity(NoranecoActivity.class).setup();
    }

    /**
     * Runs every task queued on the main looper so far. Robolectric's paused looper runs nothing
     * that was posted until this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** isPlaying blocks until the UI thread answers, so Unity's thread is played by another. */
    private static boolean isPlaying(AudioPlayer player) throws Exception {
        // The test thread is Robolectric's main thread, so a direct call here would wait on a
        // looper that nobody idles. The worker makes the call instead, and this loop idles the
        // looper every 2 ms until the answer is in.
        FutureTask<Boolean> task = new FutureTask<>(player::isPlaying);
        new Thread(task).start();
        while (!task.isDone()) {
            idle();
            Thread.sleep(2);
        }
        // get rethrows anything isPlaying threw, wrapped in an ExecutionException.
        return task.get();
    }

    private static MediaPlayer mediaPlayer(AudioPlayer player) throws Exception {
        // Depends on AudioPlayer keeping its MediaPlayer in a field named mp; renaming that field
        // breaks every check that reads it.
        Field field = AudioPlayer.class.getDeclaredField("mp");
        field.setAccessible(true);
        return (MediaPlayer) field.get(player);
    }

    @Test
    public void audioPlayerPlaysPausesSeeksStopsAndResets() throws Exception {
        // ShadowMediaPlayer needs media info registered for a path before that path can be
        // prepared: here it is 5000 ms long and is prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioPlayer player = new AudioPlayer();
        assertFalse(isPlaying(player));

        player.prepare(PATH);
        player.setVolume(0.5f, 0.5f);
        player.start();
        idle();
        assertTrue(isPlaying(player));
        assertTrue(mediaPlayer(player).isLooping());
        assertEquals(0.5f, shadowOf(mediaPlayer(player)).getLeftVolume(), 0);

        player.pause();
        player.seekTo(1200);
        idle();
        assertFalse(isPlaying(player));
        assertEquals(1200, mediaPlayer(player).getCurrentPosition());

        player.start();
        player.stop();
        idle();
        assertFalse(isPlaying(player));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mediaPlayer(player)).getState());
        player.reset();
        idle();
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(mediaPlayer(player)).getState());

        player.release();
        idle();
        // After release the field is null, and isPlaying must still answer false.
        assertEquals(null, mediaPlayer(player));
        assertFalse(isPlaying(player));
    }

    @Test
    public void setClipboardTextPutsTheTextOnTheClipboard() {
        MiscPlugin.setClipboardText("friend code 1234");
        idle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("friend code 1234", clipboard.getText().toString());
    }
}
