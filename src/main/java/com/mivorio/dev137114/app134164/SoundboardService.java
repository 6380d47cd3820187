/*
 * The soundboard variant of AudioService. It supplies its own intent action strings, returns a
 * LocalBinder around itself on bind, and routes onStartCommand actions to the base class playback
 * calls. Playing while a sound is already playing restarts it from the beginning. The track, stop,
 * pause, completion and release hooks are left empty.
 */
package com.mivorio.dev137114.app134164;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	final int getMediaKind() {
		return 1;
	}

	@Override
	protected final void onTrackChanged(String track) {
	}

	@Override
	protected final void onTrackChangedAt(String track, long seek) {
	}

	@Override
	final int getMediaMode() {
		return 2;
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev137114.app134164.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev137114.app134164.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev137114.app134164.soundboard.action.STOP";
	}
	
	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev137114.app134164.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev137114.app134164.soundboard.action.REWIND";
	}

	@Override
	protected final void onStopped() {
	}

	@Override
	protected final void onPaused() {
	}

	@Override
	protected final void onCompleted() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder<SoundboardService>(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Once prepared, the state becomes Playing and the notification shows the title with the
		// playing label before playback starts.
		setState(PlaybackState.Playing);
		updateNotification(getTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayback();
	}

	@Override
	final void requestFocus() {
		// Focus is requested only when it is not already held and a helper exists; a refused
		// request leaves audioFocus unchanged, so the next call asks again.
		if(audioFocus != AudioFocus.Focused && focusHelper != null) {
			if(focusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
				audioFocus = AudioFocus.Focused;
			}
		}
	}

	
	@Override
	final void play(Intent intent) {
		// Example: tapping a sound while it plays seeks to 0 when the player allows SEEK_TO, then
		// the base play runs.
		if(state == PlaybackState.Playing && player != null) {
			if(player.isActionAllowed(PlayerCommand.SEEK_TO)) {
				player.seekTo(0);
			}
		}
		super.play(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent does nothing and still returns START_NOT_STICKY.
		if(intent == null)
			return START_NOT_STICKY;

		final String action = intent.getAction();

		// equals is called on the constant side, so a null action matches no branch and is
		// ignored, as is any action not listed.
		if (getPlayAction().equals(action)) {
			play(intent);
		}
		else if (getPauseAction().equals(action)) {
			pause(true);
		}
		else if (getSkipAction().equals(action)) {
			skip();
		}
		else if (getStopAction().equals(action)) {
			stop();
		}
		else if (getRewindAction().equals(action)) {
			rewind();
		}
		else if ("com.mivorio.dev137114.app134164.soundboard.action.URL".equals(action)) {
			playUrl(intent);
		}
		else if("com.mivorio.dev137114.app134164.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
			pauseIfPlaying();
		}
		else if("com.mivorio.dev137114.app134164.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
			playIfPaused(intent);
		}

		return START_NOT_STICKY; // Means we started the service, but don't want it to restart in case it's killed.
	}

	@Override
	protected final void onReleased() {
	}

}
