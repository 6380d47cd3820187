/*
 * Wraps one android MediaPlayer and mirrors its lifecycle in a PlayerState, so most commands are
 * refused with IllegalStateException before reaching the platform player. A command first records
 * itself through setAction, then asks PlayerCommand.isValidIn whether the current state permits
 * it, calls the player and moves the state. PreparedForwarder, CompletionForwarder and
 * ErrorForwarder move the state on asynchronous events and then call the optional listeners stored
 * here. For streaming sources the position is also estimated from wall-clock time while the player
 * itself reports zero.
 */
package com.mivorio.dev137114.app134164;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerController
{

    /**
     * Swaps in a new player, restoring the IDLE state, empty source and cleared stream timing,
     * then reattaches the forwarders and whichever optional listeners are stored. After release
     * the player is null, and the null check skips releasing it again.
     */
    public final void recreatePlayer()
    {
        // While preparing, the old player is released on a separate thread.
        if(isPreparing())
            (new Thread(new PlayerReleaser(player))).start();
        else
        if(player != null)
            player.release();
        player = new MediaPlayer();
        setState(PlayerState.IDLE);
        currentAction = PlayerCommand.NONE;
        if(playerCallback != null)
        {
            PlayerCallback callback = playerCallback;
            PlayerCommand command = PlayerCommand.NONE;
        }
        dataSourceType = DataSourceType.NONE;
        dataSource = "";
        streaming = false;
        positionOffset = 0L;
        positionTimestamp = 0L;
        // A new MediaPlayer carries no listeners, so without these the prepared, completion and
        // error events would no longer update state.
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
        if(bufferingUpdateListener != null)
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
        if(infoListener != null)
            player.setOnInfoListener(infoListener);
        if(seekCompleteListener != null)
            player.setOnSeekCompleteListener(seekCompleteListener);
        if(videoSizeChangedListener != null)
            player.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }

    public final void setVolume(float leftVolume, float rightVolume)
    {
        setAction(PlayerCommand.SET_VOLUME);
        if(!isActionAllowed(PlayerCommand.SET_VOLUME))
        {
            throw new IllegalStateException();
        } else
        {
            player.setVolume(leftVolume, rightVolume);
            return;
        }
    }

    public final void seekTo(int msec)
    {
        setAction(PlayerCommand.SEEK_TO);
        if(!isActionAllowed(PlayerCommand.SEEK_TO))
            throw new IllegalStateException();
        player.seekTo(msec);
        // Stream position is tracked locally: the seek target becomes the offset, and the clock
        // restarts now if started or stays stopped at 0 otherwise. E.g. seekTo(30000) while
        // started at time T lets getCurrentPosition estimate 30000 + (now - T).
        if(streaming)
        {
            positionOffset = msec;
            long timestamp;
            if(state == PlayerState.STARTED)
                timestamp = System.currentTimeMillis();
            else
                timestamp = 0L;
            positionTimestamp = timestamp;
        }
    }

    public final boolean isActionAllowed(PlayerCommand command)
    {
        return command.isValidIn(state);
    }

    final void setAction(PlayerCommand command)
    {
        // Only commands marked as tracked replace currentAction; others leave the previous action
        // recorded.
        if(command.isTracked())
            currentAction = command;
        if(playerCallback != null)
        {
            PlayerCallback callback = playerCallback;
        }
    }

    final void setState(PlayerState newState)
    {
        if(newState != state)
        {
            if(statusCallback != null)
            {
                StatusCallback callback = statusCallback;
            }
            state = newState;
        }
    }

    /**
     * Accepted only in IDLE. A failure from the platform player moves the state to ERROR and
     * rethrows the same exception, so callers see both.
     */
    public final void setDataSource(String path)
        throws IOException
    {
        setAction(PlayerCommand.SET_DATA_SOURCE);
        if(state != PlayerState.IDLE)
            throw new IllegalStateException();
        try
        {
            player.setDataSource(path);
            dataSourceType = DataSourceType.PATH_OR_URL;
            dataSource = path;
            setState(PlayerState.INITIALIZED);
            // Must follow the assignments and INITIALIZED above: isStreamingUrl returns false
            // unless the state is a playback state and the stored source is PATH_OR_URL.
            streaming = isStreamingUrl();
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
            setState(PlayerState.ERROR);
            throw illegalargumentexception;
        }
        catch(IllegalStateException illegalstateexception)
        {
            setState(PlayerState.ERROR);
            throw illegalstateexception;
        }
        catch(IOException ioexception)
        {
            setState(PlayerState.ERROR);
            throw ioexception;
        }
    }

    public final void setDataSource(FileDescriptor fd, long offset, long length)
        throws IOException
    {
        setAction(PlayerCommand.SET_DATA_SOURCE);
        if(state != PlayerState.IDLE)
            throw new IllegalStateException();
        try
        {
            // Only IOException moves the state to ERROR here; other exceptions propagate with the
            // state left at IDLE.
            player.setDataSource(fd, offset, length);
        }
        catch(IOException ioexception)
        {
            setState(PlayerState.ERROR);
            throw ioexception;
        }
        dataSourceType = DataSourceType.FILE_DESCRIPTOR;
        dataSource = "";
        streaming = false;
        setState(PlayerState.INITIALIZED);
    }

    public final void setAudioStreamType(int streamType)
    {
        setAction(PlayerCommand.SET_AUDIO_STREAM_TYPE);
        if(!isActionAllowed(PlayerCommand.SET_AUDIO_STREAM_TYPE))
            throw new IllegalStateException();
        player.setAudioStreamType(streamType);
    }

    public final void prepareAsync()
    {
        setAction(PlayerCommand.PREPARE_ASYNC);
        if(!isActionAllowed(PlayerCommand.PREPARE_ASYNC))
            throw new IllegalStateException();
        // PREPARING is set before the asynchronous call; PreparedForwarder later sets PREPARED or
        // ErrorForwarder sets ERROR, and a release meanwhile frees the player on a separate
        // thread.
        setState(PlayerState.PREPARING);
        player.prepareAsync();
    }

    public final void start()
    {
        setAction(PlayerCommand.START);
        if(!isActionAllowed(PlayerCommand.START))
            throw new IllegalStateException();
        player.start();
        // A stream's estimated position counts from here, as seekTo and pause expect.
        if(streaming)
            positionTimestamp = System.currentTimeMillis();
        setState(PlayerState.STARTED);
    }

    public final void stop()
    {
        setAction(PlayerCommand.STOP);
        if(!isActionAllowed(PlayerCommand.STOP))
            throw new IllegalStateException();
        player.stop();
        setState(PlayerState.STOPPED);
    }

    /** The duration in ms, or 0 where the state does not allow the query. */
    public final int getDuration()
    {
        setAction(PlayerCommand.GET_DURATION);
        return isActionAllowed(PlayerCommand.GET_DURATION) ? player.getDuration() : 0;
    }

    public final void setLooping(boolean looping)
    {
        setAction(PlayerCommand.SET_LOOPING);
        if(!isActionAllowed(PlayerCommand.SET_LOOPING))
        {
            throw new IllegalStateException();
        } else
        {
            player.setLooping(looping);
            return;
        }
    }

    public final boolean isInPlaybackState()
    {
        // STARTED is not listed: it counts only while isPlaying reports true. isPlaying goes
        // through setAction, so this check can also change currentAction.
        return isPlaying() || isPaused() || state == PlayerState.INITIALIZED || state == PlayerState.PREPARING || state == PlayerState.PREPARED || state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isStreamingUrl()
    {
        boolean streamingUrl = false;
        if(isInPlaybackState() && dataSourceType == DataSourceType.PATH_OR_URL)
        {
            String source = dataSource;
            if(source != null && (source.length() > 4 && "http:".equalsIgnoreCase(source.substring(0, 5)) || source.length() > 5 && "https:".equalsIgnoreCase(source.substring(0, 6)) || source.length() > 4 && "rtsp:".equalsIgnoreCase(source.substring(0, 5))))
                streamingUrl = true;
        }
        return streamingUrl;
    }

    public final boolean isFileUrl()
    {
        return isInPlaybackState() && dataSourceType == DataSourceType.PATH_OR_URL && dataSource != null && dataSource.length() > 4 && "file:".equalsIgnoreCase(dataSource.substring(0, 5));
    }

    public final boolean isPlaying()
    {
        setAction(PlayerCommand.IS_PLAYING);
        boolean playing;
        if(isActionAllowed(PlayerCommand.IS_PLAYING))
            playing = player.isPlaying();
        else
            playing = false;
        return playing;
    }

    public final boolean isPaused()
    {
        return state == PlayerState.PAUSED;
    }

    public final void pause()
    {
        setAction(PlayerCommand.PAUSE);
        if(!isActionAllowed(PlayerCommand.PAUSE))
            throw new IllegalStateException();
        player.pause();
        // Folds the time played since start or seek into the offset and stops the clock: offset
        // 5000, started at T, paused at T+2000 gives offset 7000 and timestamp 0. A zero
        // timestamp, as after a seek while paused, adds nothing.
        if(streaming && positionTimestamp > 0L)
        {
            positionOffset = positionOffset + (System.currentTimeMillis() - positionTimestamp);
            positionTimestamp = 0L;
        }
        setState(PlayerState.PAUSED);
    }

    public final void reset()
    {
        // Not checked against the state table; while a player exists it always ends in IDLE, and
        // stream timing restarts from zero.
        setAction(PlayerCommand.RESET);
        player.reset();
        if(streaming)
        {
            positionOffset = 0L;
            positionTimestamp = 0L;
        }
        setState(PlayerState.IDLE);
    }

    /**
     * Synchronized, and not checked against the state table. The state passes through RELEASING to
     * RELEASED and player becomes null; recreatePlayer can then build a new one.
     */
    public final synchronized void release()
    {
        boolean wasPreparing;
        // Read before setState below replaces PREPARING with RELEASING, which would hide it.
        wasPreparing = isPreparing();
        setAction(PlayerCommand.RELEASE);
        setState(PlayerState.RELEASING);
        if(wasPreparing)
            (new Thread(new PlayerReleaser(player))).start();
        else
            player.release();
        setState(PlayerState.RELEASED);
        player = null;
    }

    public final int getCurrentPosition()
    {
        setAction(PlayerCommand.GET_CURRENT_POSITION);
        int position;
        if(isActionAllowed(PlayerCommand.GET_CURRENT_POSITION))
            if(streaming)
            {
                int reported = player.getCurrentPosition();
                if(reported == 0)
                {
                    // The stream reports no position yet, so estimate it from the tracked time.
                    position = reported;
                    // If neither value is set, the reported 0 stands. Otherwise, while running,
                    // offset 30000 with timestamp T read at T+1500 gives 31500; while paused, the
                    // offset alone is used.
                    if(positionOffset > 0L || positionTimestamp > 0L)
                    {
                        if(positionTimestamp > 0L)
                            position = (int)(positionOffset + (System.currentTimeMillis() - positionTimestamp));
                        else
                            position = (int)positionOffset;
                    }
                } else
                {
                    // A nonzero report means the player now knows its position, so local tracking
                    // stops for good: streaming is cleared and later seeks, starts and pauses
                    // leave the timing fields alone.
                    positionOffset = 0L;
                    positionTimestamp = 0L;
                    streaming = false;
                    position = reported;
                }
            } else
            {
                position = player.getCurrentPosition();
            }
        else
            position = 0;
        return position;
    }

    private boolean isPreparing()
    {
        return state == PlayerState.PREPARING;
    }

    MediaPlayer player;
    private PlayerCallback playerCallback;
    private StatusCallback statusCallback;
    volatile PlayerCommand currentAction;
    volatile PlayerState state;
    /**
     * Wall-clock ms when stream playback was last started, or sought while started; 0 while the
     * clock is stopped.
     */
    long positionTimestamp;
    /**
     * Stream position in ms up to positionTimestamp: the last seek target plus time played before
     * each pause.
     */
    long positionOffset;
    boolean streaming;
    DataSourceType dataSourceType;
    String dataSource;
    ControllerRef controllerRef;
    private android.media.MediaPlayer.OnPreparedListener internalPreparedListener;

    private MediaPlayer.OnCompletionListener internalCompletionListener;

    private MediaPlayer.OnErrorListener internalErrorListener;

    /**
     * Optional listeners; the forwarders call the prepared, completion and error ones after
     * updating state, and recreatePlayer attaches the rest to the player directly.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    /**
     * Creates the first player in IDLE with only the three forwarders attached; stream fields
     * start at their defaults of 0 and false.
     */
    MediaPlayerController()
    {
        super();
        dataSourceType = DataSourceType.NONE;
        dataSource = "";
        internalPreparedListener = new PreparedForwarder(this);
        internalCompletionListener = new CompletionForwarder(this);
        internalErrorListener = new ErrorForwarder(this);
        player = new MediaPlayer();
        state = PlayerState.IDLE;
        currentAction = PlayerCommand.NONE;
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
    }
}
