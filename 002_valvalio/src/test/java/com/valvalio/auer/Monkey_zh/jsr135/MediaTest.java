/*
 * Opens the MIDlet screen the way the launcher does and keeps the AbstractFramework that receives
 * surface callbacks. Through vm(), the tests then call its private media callbacks by name, as the
 * VM would. Results are checked against Robolectric's media shadows, the music stream volume, temp
 * files under Config's folders, and the lines written to the VM log. openMidlet runs before each
 * test: it empties the log, ends any MIDlet an earlier test left running, and collects every
 * MediaPlayer created, so a test takes the newest with players.get(size - 1).
 */
package com.valvalio.auer.Monkey_zh.jsr135;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.framework.AbstractFramework;
import com.valvalio.auer.Monkey_zh.jam.JAMLauncher;
import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;
import com.valvalio.auer.Monkey_zh.midp.MidpActivity1;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.view.CameraView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

/** The VM's media callbacks on the running MIDlet screen, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the create listener in creation order; the last entry is the player the latest
	 * open or create made.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private MidpActivity1 midp;
	/**
	 * Set by surfacesAppear to the surface callback that is an AbstractFramework; every vm() call
	 * goes to it.
	 */
	private AbstractFramework vm;
	private final SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 240, 320);
		}
	};

	/** Starts the app from its icon, opens the MIDlet screen that it starts and lets its surfaces appear. */
	@Before
	public void openMidlet() throws Exception {
		Files.write(Paths.get(System.getenv("NEMO_VM_LOG")), new byte[0]);
		Intent icon = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		JAMLauncher jam = Robolectric.buildActivity(JAMLauncher.class, icon).setup().get();
		BaseMIDPActivity.destoryOneJAM(1); // as the VM's exit does: a MIDlet left running by an earlier test is gone
		midp = Robolectric.buildActivity(MidpActivity1.class, shadowOf(jam).getNextStartedActivity()).setup().get();
		surfacesAppear();
		// the device's media: each source lasts 1000 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The host creates the surfaces of the MIDlet screen's views (the VM starts on its own). */
	private void surfacesAppear() {
		ViewGroup main = midp.findViewById(R.id.main_layout);
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof SurfaceView) {
				for (SurfaceHolder.Callback callback
						: shadowOf((SurfaceView) main.getChildAt(i)).getFakeSurfaceHolder().getCallbacks()) {
					callback.surfaceCreated(surface);
					// The ternary keeps an earlier value when a callback is not a framework. This
					// lets a later call, such as the one in a17, surface new views without losing
					// the VM.
					vm = callback instanceof AbstractFramework ? (AbstractFramework) callback : vm;
				}
			}
		}
	}

	/** Calls the framework's callback of that name, as the VM does. */
	private Object vm(String name, Object... args) throws Exception {
		// Matches by name alone and invokes the first declared method found, so overloads aren't
		// told apart. Primitive returns come back boxed, which is why tests compare with
		// assertEquals(true, ...) or assertEquals(1000, ...).
		for (Method m : AbstractFramework.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(vm, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private String vmLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get(System.getenv("NEMO_VM_LOG"))));
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's runtime class, not its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private int musicVolume() {
		return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void a14AudioAndTonesPlayAndTheEndIsReportedToTheVm() throws Exception {
		int midi = MediaType.NM_MEDIA_TYPE_MIDI;
		// Moves any temp folder aside under a unique name, so the open below has to create the
		// folder itself.
		new File(Config.MIDLET_TEMP_STORAGE).renameTo(new File(Config.MIDLET_Install_PATH, "old" + System.nanoTime())); // no temp folder yet
		// 1000 is the duration the media info provider gives every source.
		assertEquals(1000, vm("media_audio_get_duration_info", midi, new byte[] { 1 }, null));
		assertEquals(true, vm("media_audio_open", midi, 7, new byte[] { 1, 2, 3 }, null));
		// The copy's number is not the player id: the first open, of player 7, gets file 0.
		File copy = new File(Config.AUDIO_STORAGE_PATH, "em1audiotmp0.mid");
		assertTrue(copy.exists());
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(true, vm("media_audio_open", midi, 8, null, copy.getPath())); // by file name
		assertEquals(true, vm("media_audio_play", midi, 7, 1));
		assertTrue(player.isPlaying());
		// The seek returns 1 and takes effect after the looper runs; only then does get_media_time
		// read 400.
		assertEquals(1, vm("media_audio_set_media_time", midi, 7, 400));
		ShadowLooper.idleMainLooper();
		assertEquals(400, vm("media_audio_get_media_time", midi, 7));
		assertEquals(true, vm("media_audio_pause", midi, 7));
		assertFalse(player.isPlaying());
		assertEquals(50, vm("media_audio_set_volume", midi, 7, 50));
		// The expected volume uses the same arithmetic, and the cast truncates it to an int stream
		// level.
		assertEquals((int) (15 * 0.5f * JAMAudioPlayer.nemoAudioConvert), musicVolume()); // half the app's ceiling
		assertEquals(true, vm("media_audio_play", midi, 7, 2)); // from 400 ms, then once more
		// Playing twice from 400 ms takes 600 + 1000 = 1600 ms, so one 1600 ms idle reaches both
		// ends. Splitting the log on the marker then gives 3 pieces, which means two completion
		// reports, the last at 1000.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		assertEquals(vmLog(), 3, vmLog().split("nativetriggerAudioPlayerComplete 0 7 ").length);
		assertTrue(vmLog(), vmLog().endsWith("nativetriggerAudioPlayerComplete 0 7 1000\n"));
		assertFalse(player.isPlaying());
		assertEquals(true, vm("media_audio_close", midi, 7));
		assertFalse(copy.exists());
		// Closing the player deletes its copy, and a later play on the closed id returns false.
		assertEquals(false, vm("media_audio_play", midi, 7, 1));

		vm("media_audio_play_tone", 69, 200, 50);
		// The tone player keeps an AudioTrack in its audioTrack field; it must be playing right
		// after the call.
		AudioTrack track = (AudioTrack) field(midp.getTonePlayer(), "audioTrack");
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
	}

	@Test
	public void audioPlayersKeepTheirOwnTempFilesAndTheAppResumesOnlyThoseThatPlayed() throws Exception {
		int midi = MediaType.NM_MEDIA_TYPE_MIDI;
		MediaPlayer[] opened = new MediaPlayer[5];
		// Player 1 is closed before player 4 opens. opened is indexed by id, so slot 0 stays
		// unused.
		for (int id = 1; id <= 4; id++) {
			if (id == 4) {
				assertEquals(true, vm("media_audio_close", midi, 1));
			}
			assertEquals(true, vm("media_audio_open", midi, id, new byte[] { (byte) id }, null));
			opened[id] = players.get(players.size() - 1);
		}
		// Opening player 4 after closing 1 must not overwrite player 3's file, which still holds
		// byte 3.
		assertArrayEquals(new byte[] { 3 }, Files.readAllBytes(Paths.get(Config.AUDIO_STORAGE_PATH, "em1audiotmp2.mid")));
		assertEquals(true, vm("media_audio_play", midi, 2, 1));
		assertEquals(true, vm("media_audio_play", midi, 3, 1));
		assertEquals(true, vm("media_audio_pause", midi, 3)); // by the game
		vm.triggleAudioPlayerPause(); // the screen pauses, then resumes
		vm.triggleAudioPlayerResume();
		// Only player 2, which was playing at the screen pause, resumes. Player 3, paused by the
		// game, stays paused, and player 4 never played.
		assertEquals("true false false", opened[2].isPlaying() + " " + opened[3].isPlaying() + " " + opened[4].isPlaying());
	}

	@Test
	public void a15RecordingGoesToTheTempFolderAndItsEndIsReportedToTheVm() throws Exception {
		int mic = MediaType.NM_MEDIA_TYPE_MICPHONE;
		assertEquals(true, vm("media_micphone_create", mic, 5));
		assertEquals(1, vm("media_record_set_limit", 5, 4096));
		assertEquals(1, vm("media_record_start", 5));
		// getMediaTables maps the id passed to the callbacks to its media object.
		MediaRecorder recorder = ((MediaType.MediaRecordable) vm.getMediaTables().get(5)).getRecorder();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		File cache = new File(shadowOf(recorder).getOutputPath());
		// Compared canonically, since the recorder's path and Config's may spell the same folder
		// differently.
		assertEquals(new File(Config.MIDLET_TEMP_STORAGE).getCanonicalFile(), cache.getParentFile());
		// the recorder reaches the limit
		shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
		// The VM must be told that recording stopped once the size limit is reached, and the
		// recorder must be released.
		assertTrue(vmLog(), vmLog().contains("nativetriggerRecordStopped 2 5"));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertEquals(cache.getPath(), vm("media_record_get_location", 5));
		assertTrue(cache.exists());
		vm("media_micphone_close", mic, 5);
		// Closing removes id 5 from the media table.
		assertFalse(vm.getMediaTables().containsKey(5));
	}

	@Test
	public void a16CameraShowsItsPreviewAndSnapsAJpegIntoTheTempFolder() throws Exception {
		int cam = MediaType.NM_MEDIA_TYPE_CAMERA;
		assertEquals(true, vm("media_camera_create", cam, 3, 10, 20, 160, 120));
		// A snapshot works before the preview starts and writes a .jpg into the temp folder.
		String jpeg = (String) vm("media_camera_getsnapshot", cam, 3, "encoding=jpeg");
		assertTrue(jpeg, jpeg.endsWith(".jpg") && new File(jpeg).exists());
		assertEquals(new File(Config.MIDLET_TEMP_STORAGE).getCanonicalFile(), new File(jpeg).getParentFile());
		assertEquals(true, vm("media_camera_play", cam, 3));
		Camera camera = ((MediaType.MediaCamera) vm.getMediaTables().get(3)).getPlayer();
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(320, camera.getParameters().getPreviewSize().width);
		assertEquals(1, vm("media_camera_show", cam, 3, 10, 20, 160, 120));
		// The view changes run on the main thread, so the looper is idled before the layout is
		// read.
		ShadowLooper.idleMainLooper();
		CameraView view = midp.getCameraView();
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(Arrays.asList(View.VISIBLE, 10, 20, 160, 120),
				Arrays.asList(view.getVisibility(), at.leftMargin, at.topMargin, at.width, at.height));
		assertEquals(160, vm("media_camera_get_width", cam, 3));
		assertEquals(true, vm("media_camera_stop", cam, 3));
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(camera).isPreviewing());
		assertEquals(View.INVISIBLE, view.getVisibility());
		// With the preview stopped, record_start still returns 1, but the view must stay hidden.
		assertEquals(1, vm("media_record_start", 3)); // with the preview stopped, the view stays hidden
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, view.getVisibility());
		vm("media_camera_close", cam, 3);
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void a17VideoPlaysInItsViewAndIsClosed() throws Exception {
		int mp4 = MediaType.NM_MEDIA_TYPE_MP4;
		assertEquals(true, vm("media_video_create", mp4, 4, new byte[] { 0, 0 }, null, 0, 0, 0, 0));
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(1, vm("media_video_show_media", mp4, 4, 10, 20, 160, 120));
		ShadowLooper.idleMainLooper();
		// Called again because showing the video adds a surface view whose callbacks need the fake
		// surface; the player must then hold that holder.
		surfacesAppear();
		assertEquals(surface, field(player, "mSurfaceHolder"));
		SurfaceView view = midp.getVideoView();
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(Arrays.asList(View.VISIBLE, 10, 20, 160, 120),
				Arrays.asList(view.getVisibility(), at.leftMargin, at.topMargin, at.width, at.height));
		assertEquals(true, vm("media_video_play", mp4, 4));
		assertTrue(player.isPlaying());
		assertEquals(true, vm("media_video_pause", mp4, 4));
		assertFalse(player.isPlaying());
		assertEquals(true, vm("media_video_resume", mp4, 4));
		assertEquals(300, vm("media_video_set_media_time", mp4, 4, 300));
		ShadowLooper.idleMainLooper();
		assertEquals(300, vm("media_video_get_media_time", mp4, 4));
		assertEquals(1000, vm("media_video_get_duration", mp4, 4));
		assertEquals(1, vm("media_video_set_volume", mp4, 4, 50));
		// Setting volume 50 on the video leaves the music stream at 7.
		assertEquals(7, musicVolume());
		assertEquals(0, vm("media_video_get_width", mp4, 4)); // no frame decoded yet
		assertEquals(0, vm("media_video_get_height", mp4, 4));
		assertEquals(true, vm("media_video_stop", mp4, 4));
		ShadowLooper.idleMainLooper();
		assertFalse(player.isPlaying());
		// Stop rewinds to 0, so the next play runs the full 1000 ms and reports completion with
		// position 1000 through the audio callback line.
		assertEquals(0, player.getCurrentPosition());
		assertEquals(true, vm("media_video_play", mp4, 4));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertTrue(vmLog(), vmLog().contains("nativetriggerAudioPlayerComplete 0 4 1000"));
		assertEquals(1, vm("media_video_hide_media", mp4, 4));
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, view.getVisibility());
		vm("media_video_close", mp4, 4);
		// Closing releases the player to END and deletes its temp file video0.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(new File(Config.VIDEO_STORAGE_PATH, "video0").exists());
	}

	@Test
	public void mediaTypesMapToFileExtensionsAndTheDeviceStateIsTakenByOneRequestAtATime() {
		assertEquals("mid", MediaType.convertTypeToExt(MediaType.NM_MEDIA_TYPE_MIDI));
		assertEquals("wav", MediaType.convertTypeToExt(MediaType.NM_MEDIA_TYPE_WAVE));
		assertEquals("3gp", MediaType.convertTypeToExt(MediaType.NM_MEDIA_TYPE_263));
		assertEquals("mpg", MediaType.convertTypeToExt(MediaType.NM_MEDIA_TYPE_MPG));
		assertNull(MediaType.convertTypeToExt(MediaType.NM_MEDIA_TYPE_CAMERA));
		// A value that combines two type bits has no extension, so null is returned.
		assertNull(MediaType.convertTypeToExt(MediaType.NM_MEDIA_TYPE_MIDI | MediaType.NM_MEDIA_TYPE_WAVE));

		MediaType.MediaCamera cam = new MediaType.MediaCamera();
		// A request locks the state; while it is locked, a second request is refused. apply
		// accepts only the value the pending request gave (0 here) and then sets the state to it,
		// and abort returns to the state held before the request.
		assertTrue(cam.request(-1, 0));
		assertEquals(MediaType.NM_MEDIA_STATE_LOCKED, cam.getState());
		assertFalse(cam.request(-1, 1)); // one request at a time
		assertFalse(cam.apply(1));
		assertTrue(cam.apply(0));
		assertEquals(0, cam.getState());
		assertTrue(cam.request(0, 1));
		cam.abort();
		assertEquals(0, cam.getState());
	}

	@Test
	public void tonesPlayNotesAtTheirFrequencyAndRefuseNotesOrVolumesOutOfRange() throws Exception {
		J2METone tone = midp.getTonePlayer();
		// A note outside 0..127 and a volume above 100 each return their own nonzero code, and
		// nothing plays.
		assertEquals(0x00100001, tone.playTone(128, 100, 50));
		assertEquals(0x00100001, tone.playTone(-1, 100, 50));
		assertEquals(0x00100002, tone.playTone(69, 100, 101));
		int[] samplesPerWave = (int[]) field(tone, "waveSampleLen");
		for (int[] noteHz : new int[][] { { 69, 440 }, { 57, 220 }, { 60, 262 }, { 81, 880 } }) {
			assertEquals(0, tone.playTone(noteHz[0], 100, 50));
			// The samples per wave at 44100 Hz must match the note within 1; note 69 at 440 Hz
			// gives 44100 / 440 ≈ 100.2.
			assertEquals(44100.0 / noteHz[1], samplesPerWave[noteHz[0]], 1);
		}
	}

	@Test
	public void previewSizeKeepsTheAspectAndTheNearestHeightElseOnlyTheNearestHeight() {
		Camera camera = Camera.open();
		List<Camera.Size> sizes = Arrays.asList(camera.new Size(320, 240), camera.new Size(640, 480),
				camera.new Size(800, 480), camera.new Size(1280, 720));
		// 800x450 is 16:9, and 1280x720 is the only 16:9 size. For 160x120, 4:3 matches 320x240
		// and 640x480, and height 240 is nearest 120. A 2:1 target has no match, so the nearest
		// height, 480, is taken and 640x480 comes first in the list.
		assertEquals(sizes.get(3), CameraView.getOptimalPreviewSize(sizes, 800, 450));
		assertEquals(sizes.get(0), CameraView.getOptimalPreviewSize(sizes, 160, 120));
		assertEquals(sizes.get(1), CameraView.getOptimalPreviewSize(sizes, 1000, 500)); // 2:1 is not offered
		assertNull(CameraView.getOptimalPreviewSize(null, 160, 120));
		camera.release();
	}
}
