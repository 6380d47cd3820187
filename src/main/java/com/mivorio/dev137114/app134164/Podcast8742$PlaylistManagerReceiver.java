package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
	 * BroadcastReceiver for handling broadcasts from 
	 * the playlist manager
	 */
	public class Podcast8742$PlaylistManagerReceiver extends BroadcastReceiver {
		final Podcast8742 activity;
		
	    public Podcast8742$PlaylistManagerReceiver(Podcast8742 activity) {
	    	super();
	    	this.activity = activity;
	    }
		
		@Override
		public void onReceive(Context context, Intent intent) {
	    	final String action = intent.getAction();
	    	if ("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    		boolean playlistPlaying = activity.audioService == null ? false :
	    				activity.audioService.getPlaylist() == null ? true :
	    					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
	    		RepeatMode repeatMode = RepeatMode.OFF;
	    		ShuffleMode playOrder = activity.getPlayOrder();
	    		Playlist playlist = Podcast8742_PlaylistManager.getCurrentPlaylist();
	    		if (playlist != null) {
	    			activity.playlist = playlist;
	    			activity.playlist.setRepeatMode(repeatMode);
	    			activity.playlist.setShuffleMode(playOrder);
	    			activity.syncWithService(activity.playlist);
		    		activity.updateListAdapter(activity.getListView());
		    		activity.savePlaylist();
		    		if (playlistPlaying) {
		    			activity.audioService.setPlaylist(activity.playlist);
			    		activity.audioService.setPlayerType(2);
		    		}
					activity.invalidateOptionsMenu();
	    		}
	    	} else if ("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    		
	    		activity.expandPlaylist();

	    	} else if ("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    		boolean playlistPlaying = activity.audioService == null ? false :
	    				activity.audioService.getPlaylist() == null ? true :
	    					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
	    		RepeatMode repeatMode = RepeatMode.OFF;
	    		ShuffleMode playOrder = activity.getPlayOrder();
	    		Playlist playlist = Podcast8742_PlaylistManager.getCurrentPlaylist();
	    		if (playlist != null) {
	    			activity.playlist = playlist;
	    			activity.playlist.setRepeatMode(repeatMode);
	    			activity.playlist.setShuffleMode(playOrder);
	    			activity.syncWithService(activity.playlist);
		    		activity.updateListAdapter(activity.getListView());
		    		if (playlistPlaying) {
		    			activity.audioService.setPlaylist(activity.playlist);
			    		activity.audioService.setPlayerType(2);
		    		}
					activity.invalidateOptionsMenu();
	    		}
	    		activity.hideRefreshProgress();
	    	} else if ("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    		
	    	} else if ("com.mivorio.dev137114.app134164.Podcast8742.PlaylistManager.broadcast.ERROR".equals(action)) {
		    	String statusText = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS");
		    	if (statusText != null) {
		    		PlaylistStatus status = 
		    				PlaylistStatus.valueOf(
		    						statusText);
		    		switch (status) {
		    		case ERROR_EXPANDING:
		    			activity.hideRefreshProgress();
		    			break;
		    		default:
		    			break;
		    		}
		    	}
	    	}
		}
	}
