/*
 * Shows one podcast's episode list and drives playback, downloads and track-info lookups through
 * bound services. onCreate either builds the playlist at once from resource arrays or asks the
 * playlist manager service to load a saved file. The manager's broadcasts later install that list,
 * hand it to the audio service and refill the adapter. onStart binds the audio and cache services
 * and registers four receivers, which onStop unregisters; buttons, the options menu and the
 * long-press menu then send intents or calls to those services. Track info runs as a chain: a menu
 * choice stores pendingTrackItem and opens the progress dialog, whose preparation starts a loader
 * whose result fills the fields shown by the info dialog.
 */
package com.mivorio.dev137114.app134164;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class Podcast657 extends SherlockListActivity implements OnClickListener {
	/**
	 * Static, so one value is shared by every instance of this activity; it gates the download
	 * entries of the long-press menu and is passed to the audio service whenever a loaded or
	 * expanded playlist is handed over.
	 */
	static boolean cacheMenuEnabled = true;
	/**
	 * Looked up through ActionBarHelper only while still -1, in onCreate; later used to theme the
	 * action bar and as the title in fallback share text.
	 */
	int appIndex = -1;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	Playlist playlist;
	private PlaybackMode playMode = PlaybackMode.STREAM;
	/**
	 * One Toast reused by the shuffle and repeat setters, so quick repeated taps replace the shown
	 * text instead of queueing a new toast each time.
	 */
	private Toast toast = null;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection3(this);
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Bound is expected to turn true once the connection arrives; the binding flag below marks a
	 * bind already requested, so startAudioService and playTrack do not bind a second time while
	 * it is pending. onStop clears both.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	/**
	 * These three flags gate context-menu groups 1 to 3 in onContextItemSelected and start false.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action item entirely.
	 */
	private boolean shareMenuEnabled = false;
	boolean pendingDialog = false;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * The time_current label, looked up lazily by AudioServiceReceiver on the first position
	 * update.
	 */
	TextView timeCurrentText;
	private TextView trackTitleText;
	private ImageView coverImage;
	SeekBar seekBar;
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	/**
	 * Added to each adapter position before it is used as a playlist index, in
	 * onCreateContextMenu, onContextItemSelected and onListItemClick alike, so all three mean the
	 * same item by a row.
	 */
	private int listOffset;
	/**
	 * Last text passed to setTrackTitle; saved as "StatusText" so a recreated activity shows the
	 * same line.
	 */
	private String statusText;
	/**
	 * Whether the playlist is built by the manager service instead of from fixed resources;
	 * decides saving in onStop and the LifecycleTracker call in onRestart.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * ListView state taken from the saved bundle in onRestoreInstanceState and applied once in
	 * onResume, then set back to null.
	 */
	private Parcelable listState;
	/**
	 * True when a refresh spinner was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu shows the spinner as soon as it finds the item.
	 */
	private boolean refreshPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist can be
	 * expanded.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Started when the cache reports its data file loaded; cancelled and dropped in onStop.
	 */
	LoadCacheTask loadCacheTask;
	CacheEntry cacheEntry;
	private ServiceConnection audioCacheConnection = new AudioCacheConnection2(this);
	AudioCacheService audioCache;
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	private AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * True while the info dialog should be on screen; survives restarts in the bundle and is
	 * cleared by the dialog's OK and cancel listeners.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Texts for the rows of the info dialog; onPrepareDialog hides any row whose value is null or
	 * empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched: set before showDialog(3), read in onPrepareDialog, cleared
	 * when a result is posted or the load is cancelled. A non-null value saved across a restart
	 * makes onCreate request the playlist with a zero age limit.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running lookup task, kept so the progress dialog's cancel listener and onDestroy can cancel
	 * it.
	 */
	TrackInfoLoader trackInfoLoader;
	/**
	 * Scroll offset of the info dialog, read from its scroll view only in onSaveInstanceState and
	 * restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Page URL that last failed with error -3 or -1; isNewHtml compares each live-stream URI with
	 * it. Volatile, so a write from another thread is seen by the next read.
	 */
	volatile String lastBadHtml;
	/**
	 * When true, the next updateListView that finds both a playlist and a bound service may start
	 * track 0, then clears it.
	 */
	boolean resumePending;
	private ProgressTicker progressTicker = new ProgressTicker(new ProgressBlinkTask(this));
	Runnable updateRunnable = new UpdateRunnable(this);

	/**
	 * Builds the share sentence for one item. With no title it uses the URI alone; with a title it
	 * appends album, artist and formatted date in parentheses, each only when non-empty, then a
	 * space and the URI. Example: title "Ep 1", album "Show", no artist, a pub date present gives
	 * "Ep 1 (Show, <short date>) " followed by the URI, passed into the listening_to string. A
	 * null item passes an empty argument.
	 */
	private String describeItem(AudioItem item) {
		String playingText = "";
		if (item != null) {
			String itemArtist;
			String itemTitle = item.getTitle();
			// A null or empty title falls back to the URI; a null or empty URI leaves the argument
			// empty, with no parentheses part at all.
			if ((itemTitle == null) || (itemTitle.length() <= 0)) {
				itemTitle = item.getUri();
				if ((itemTitle != null) && (itemTitle.length() > 0)) {
					itemTitle = item.getUri();
				} else {
					itemTitle = "";
				}
				playingText += itemTitle;
			} else {
				String itemAlbum = item.getAlbum();
				itemArtist = item.getArtist();
				String itemYear = item.getPubDate();
				boolean hasAlbum = (itemAlbum != null) && (itemAlbum.length() > 0);
				boolean hasArtist = (itemArtist != null) && (itemArtist.length() > 0);
				boolean hasYear = (itemYear != null) && (itemYear.length() > 0);
				// Only the first present part goes in without a leading comma; each later one gets
				// ", ". Album, artist, year gives "(A, B, date)", artist and year alone give "(B,
				// date)".
				if (hasAlbum || hasArtist || hasYear) {
					itemTitle += " (";
					if (hasAlbum) {
						itemTitle += itemAlbum;
						if (hasArtist) {
							itemTitle += ", " + itemArtist;
						}
						if (hasYear) {
							// DateUtils formats the parsed date with abbreviated names and the
							// date shown, following the device's locale.
							Date date = DateParser.parse(itemYear);
							String dateText = DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
							itemTitle += ", " + dateText;
						}
					} else if (hasArtist) {
						itemTitle += itemArtist;
						if (hasYear) {
							Date date = DateParser.parse(itemYear);
							String dateText = DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
							itemTitle += ", " + dateText;
						}
					} else if (hasYear) {
						Date date = DateParser.parse(itemYear);
						String dateText = DateUtils.formatDateTime(this, date.getTime(),
								DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
						itemTitle += dateText;
					}
					itemTitle += ")";
				}
				String trackTitle = itemTitle;
				// The space separates the title block from the URI and is skipped when the title
				// is empty.
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				playingText += (trackTitle + item.getUri());
			}
		}
		return getString(R.string.listening_to, playingText);
	}

	/**
	 * Checks in order: mounted external storage, a playlist, a valid index, a non-live item and,
	 * for the phone ringtone only, a device with telephony. The first failure shows its toast and
	 * nothing more happens. When all pass, SetRingtoneService gets the item, the playlist's audio
	 * folder and the type, and reports back through SetRingtoneReceiver.
	 */
	private void setRingtone(int which, int type) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// getRingtoneLabel names the type inside the message; it throws for any type other
			// than the three RingtoneManager constants.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
		} else {
			if (this.playlist != null) {
				AudioItem item = null;
				if (this.playlist.isValidIndex(which)) {
					item = this.playlist.getItem(which);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
					} else {
						boolean canSet = true;
						TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (mTelephonyMgr != null) {
							// PHONE_TYPE_NONE means a device with no phone radio; only
							// TYPE_RINGTONE is refused there, so such a device can still set a
							// notification or alarm sound.
							if (mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
								canSet = false;
							}
						}
						if (!canSet && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.AUDIO_FOLDER", this.playlist.getAudioFolder());
							intent.putExtra("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Creates the PlaylistAdapter2 on first use and afterwards swaps in the current playlist and,
	 * when bound, the cache service, so it can run after every load or expansion. It then scrolls
	 * to the row saved by saveListState, row 0 at offset 0 if none was saved, and handles a
	 * pending resume. A null list view makes it do nothing.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				final PlaylistAdapter2 listAdapter = new PlaylistAdapter2(this, this.playlist,
						this.audioCache, R.layout.podcast_list_row_podcast657);
				setListAdapter(listAdapter);
			} else {
				PlaylistAdapter2 listAdapter = (PlaylistAdapter2) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					if (this.audioCache != null) {
						listAdapter.setCacheService(this.audioCache);
					}
				}
			}
			// Same per-activity preferences file that saveListState writes, so a refresh that
			// saves first lands back on the same rows.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (this.resumePending && (this.playlist != null) && (this.audioService != null)) {
				boolean playingPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				// Example: the service is paused on another list, so playingPlaylist is false and
				// track 0 of this list starts; if it is paused on this list nothing restarts.
				// resumePending is cleared in both cases.
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !playingPlaylist)) {
					this.playTrack(0);
				}
				this.resumePending = false;
			}
		}
	}

	/**
	 * Clears the loader and pending item first, so a later cancel of the progress dialog finds
	 * nothing running. It then hands item and metadata to the main-thread handler through
	 * TrackInfoPoster.
	 */
	private void postTrackInfo(final AudioItem item,
			final StreamMetadata streamMetadata) {
		this.trackInfoLoader = null;
		this.pendingTrackItem = null;
		if (this.handler != null) {
			this.handler.post(new TrackInfoPoster(this, item, streamMetadata));
		}
	}

	/**
	 * Fills the info-dialog fields. Metadata counts only when non-null and not the same instance
	 * StreamMetadata.empty() returns. Then a non-empty song title follows a blank line: title
	 * "Radio" and song "News" give "Radio", two line separators, "News". Artist, album and year
	 * always end up empty, so onPrepareDialog hides those rows; the description comes from the
	 * item.
	 */
	void setTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A stream status of zero reads as offline and any other value as online; listener
			// counts and bitrate follow on separate lines.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** Sets the play order of this list, which the service shares while it plays it. */
	private void setShuffleMode(final ShuffleMode shuffleMode, final String message) {
		// Without a playlist the mode is kept nowhere, yet the toast is still shown;
		// getShuffleMode then falls back to the service or SEQUENTIAL.
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
		// A null message, as the options menu passes, changes the mode without a toast.
		if (message != null) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Applies the mode to the bound service and to the playlist, each only when present. It also
	 * stores the enum name under REPEAT_MODE in the named shared-preferences file with a
	 * synchronous commit. The message toast appears only for a non-empty message; the options-menu
	 * paths pass null.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137114.app134164.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			if ((message != null) && (message.length() > 0)) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * True only with a bound cache, a non-empty URI and an existing file at the path the cache
	 * maps that URI to; it checks the disk on each call.
	 */
	boolean isCachedFileAvailable(final String uri) {
		return (this.audioCache != null) && (uri != null) && (uri.length() > 0)
				&& new File(this.audioCache.getPath(uri)).exists();
	}

	/**
	 * False for a null URL or one equal to the last page that failed, so onPrepareDialog skips
	 * fetching that page again; any other URL counts as new.
	 */
	boolean isNewHtml(final String url) {
		return ((url != null) && !url.equals(lastBadHtml));
	}

	/**
	 * Marks the track current in the playlist, hands the playlist to the service and sends the
	 * service's own play action with the track index. When the cache returns a position of zero or
	 * more for the URI, it goes along as the seek target; a negative value leaves it out. While no
	 * service is bound, only the index changes.
	 */
	private void playTrack(final int which) {
		if (playlist != null) {
			playlist.setCurrentIndex(which);
		}
		// The item comes from the adapter at the same position that was just set as the playlist
		// index.
		AudioItem item = (AudioItem) getListAdapter().getItem(which);
		if (item != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(playlist);
				this.audioService.setPlayerType(2);
				this.audioService.setContinuousPlay(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", which);
				int seekTo = -1;
				if (this.audioCache != null) {
					seekTo = this.audioCache.getProgress(item.getUri());
					if (seekTo >= 0) {
						intent.putExtra("com.mivorio.dev137114.app134164.extra.SEEK_TO", seekTo);
					}
				}
				startService(intent);
				// Dropping the cached title view makes the next setTrackTitle look it up again
				// with findViewById.
				trackTitleText = null;
				// startService alone gives no reference; binding here, unless already bound, lets
				// the connection object receive the service.
				if (!this.audioServiceBound) {
					this.audioServiceBinding = true;
					bindService(intent, this.audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	// Hands the playlist to the audio service; when the service plays the same list,
	// the service's current track is selected in the new playlist first.
	private void applyPlaylistToService(final Playlist newPlaylist) {
		// Three cases. If the service plays this activity's current playlist object, only the
		// playback state is copied. If it plays a different object judged the same playlist, the
		// playing track is located in the new one. If it plays another playlist, the method
		// returns without handing anything over. The receivers assign this.playlist before
		// calling, so the first test compares against the new object.
		if ((this.audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isSameInstance(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if it still points at the item being
					// played; otherwise the item is searched by identity, then by URI. Example: a
					// refresh adds two episodes at the top, so the playing episode moves from
					// index 0 to 2 and the search finds 2.
					int playlistIndex = servicePlaylist.getCurrentTrackIndex();
					if ((playlistIndex == -1) ||
							!AudioItem.isSameItem(servicePlaylist.getItem(playlistIndex),
							this.audioService.getCurrentItem())) {
						AudioItem item = this.audioService.getCurrentItem();
						if (item != null) {
							playlistIndex = newPlaylist.indexOfItem(item);
							if (playlistIndex == -1) {
								playlistIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							playlistIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(playlistIndex)) {
						newPlaylist.setCurrentIndex(playlistIndex);
					}
				}
				// Copies the service's state so the list rows show playing or paused as the
				// service does.
				newPlaylist.setPlaybackState(this.audioService.getPlaybackState());
			}
			// Also reached when the service has no playlist; then the new list is handed over with
			// no index or state copied.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.setPlayerType(2);
		}
	}

	/**
	 * Stores the text in statusText before display, so it is saved and restored even while the
	 * title view is missing.
	 */
	private void setTrackTitle(String newText) {
		statusText = newText;
		if (trackTitleText == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleText != null) {
			trackTitleText.setText(newText);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their label strings for toasts.
	 */
	private String getRingtoneLabel(int type) {
		String result;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Builds a playlist with this podcast's folder, manual source, current shuffle mode and repeat
	 * off, without calling setTracks. It publishes it as the manager's current playlist, then
	 * starts the manager's EXPAND action with the resource arrays of files, titles, descriptions
	 * and types and the file to save to. The outcome arrives as PLAYLIST_EXPANDED or ERROR, and
	 * the refresh spinner shows until then. A null build gives a toast and redraws the list from
	 * the playlist already held.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast657_PlaylistManager.class);
		Playlist newPlacylist = new PlaylistBuilder(this)
			.setFolder("Podcast657/podcast_playlist_134164_137114_657")
			.setSource(PlaylistSource.MANUAL)
			.setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
			.setActivityClassName("com.mivorio.dev137114.app134164.Podcast657_Episode").build();
		if (newPlacylist != null) {
			// Set before startService so the static value is in place when the manager handles the
			// intent.
			Podcast657_PlaylistManager.setCurrentPlaylist(newPlacylist);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast657_track_files);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast657_track_titles);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast657_track_descriptions);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast657_track_types);
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Podcast657_playlist.json");
			intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.updateListView(getListView());
		}
	}

	/**
	 * Prefers the playlist's mode, then the bound service's, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = null;
		if (mode == null) {
			if (this.playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Records the first visible row and its pixel offset from the list top, 0 when no row is laid
	 * out, into the activity's own preferences. With a playlist it also records the playback state
	 * name and current index. updateListView reads listIndex and listTop back.
	 */
	void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when a service is bound and its playlist is judged the same as this one. The
	 * buttons and AudioServiceReceiver use it to choose between service commands and acting on the
	 * local list.
	 */
	final boolean isPlaylistActive() {
		return ((this.audioService != null) && (this.playlist != null))
			&& this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	@Override
	protected void onActivityResult(final int requestCode,
									final int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop need a bound service and do nothing otherwise. Previous and next go to
	 * the service only when it plays this list; otherwise they move this playlist's current index
	 * and redraw the rows without playing anything. Shuffle toggles between SEQUENTIAL and
	 * SHUFFLE. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
	 */
	@Override
	public void onClick(final View view) {
		if (null != view) {
			int viewID = view.getId();
			if (viewID == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(playlist);
					this.audioService.setPlayerType(2);
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					// Without a playlist the service is told to play index 0.
					int position = (playlist != null) ? playlist.getCurrentTrackIndex() : 0;
					intent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", position);
					intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
					startService(intent);
					AnalyticsHelper.sendEvent("Podcast", "Play", "Podcast657");
				}
			} else if (viewID == R.id.pause) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (viewID == R.id.stop) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (viewID == R.id.prev) {
				if (isPlaylistActive()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else {
					if (this.playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = ((BaseAdapter) getListAdapter());
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
									   Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewID == R.id.next) {
				if (isPlaylistActive()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else {
					if (this.playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = ((BaseAdapter) getListAdapter());
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
									   Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewID == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so the tap switches to SEQUENTIAL.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode newMode = ShuffleMode.SHUFFLE;
					String message = getString(R.string.audio_shuffle_is_on);
					setShuffleMode(newMode, message);
				} else {
					ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
					String message = getString(R.string.audio_shuffle_is_off);
					setShuffleMode(newMode, message);
				}
			} else if (viewID == R.id.indicator_repeat_box) {
				// With no playlist the mode reads as OFF, so a tap moves to ONE_TRACK, applied
				// only to the service and the preferences.
				RepeatMode newMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (newMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Item ids hold adapter positions, so the playlist index is the id plus listOffset, the same
	 * sum onCreateContextMenu used. The group id picks the action: 1 to 3 set a sound, 4 shares, 6
	 * opens the track-info progress dialog, 11 and 12 download with and without autoplay, 13
	 * cancels a download, 14 and 15 play, 16 and 17 pause and stop, 18 rewinds, 19 deletes. Other
	 * groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int itemID = item.getItemId();
		// An id of -1 carries no position, so the superclass handles the item.
		if (itemID != -1) {
			int index = itemID + this.listOffset;
			int groupID = item.getGroupId();
			switch (groupID) {
				case 1:
					if (this.ringtoneEnabled) {
						this.setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (this.notificationEnabled) {
						this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (this.alarmEnabled) {
						this.setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Shares the describeItem sentence as a plain-text ACTION_SEND; a missing
					// playlist or item shows a toast and starts nothing.
					if (this.shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String displayText = describeItem(audioItem);
								if (displayText.length() == 0) {
									displayText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, appIndex));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, displayText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Stored before showDialog(3) because onPrepareDialog for that id
							// reads pendingTrackItem to start the lookup.
							pendingTrackItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// Only downloadable, non-live items are fetched. A bound cache is called
						// directly; otherwise a DOWNLOAD intent carries the URI and the autoplay
						// flag to the cache service. A DOWNLOADED broadcast with AUTOPLAY set then
						// starts playback in AudioCacheServiceReceiver.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCache != null) {
								audioCache.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", true);
								startService(intent);
							}
							AnalyticsHelper.sendEvent("Podcast", "Play", "Podcast657");
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCache != null) {
								audioCache.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a bound cache; unlike download and delete there is no
					// intent fallback.
					if ((this.playlist != null) && (this.audioCache != null)) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							audioCache.cancel(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(index);
					AnalyticsHelper.sendEvent("Podcast", "Play", "Podcast657");
					break;
				case 15:
					playTrack(index);
					AnalyticsHelper.sendEvent("Podcast", "Play", "Podcast657");
					break;
				case 16:
					// Pause and stop act only when the chosen row is the current track of the list
					// the service plays; on any other row they do nothing.
					if (this.audioService != null && this.playlist != null) {
						boolean sameItem = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
								this.playlist.isCurrentIndex(index);
						if (sameItem) {
							this.audioService.setPlayerType(2);
							this.audioService.setContinuousPlay(true);
							Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (this.audioService != null && this.playlist != null) {
						boolean sameItem = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
								this.playlist.isCurrentIndex(index);
						if (sameItem) {
							this.audioService.setPlayerType(2);
							this.audioService.setContinuousPlay(true);
							Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					if (this.audioService != null && this.playlist != null) {
						boolean doUpdate = false;
						boolean sameItem = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
								this.playlist.isCurrentIndex(index);
						// For the playing track, rewind seeks to 0 and also sets the cache's size
						// entry for the URI to 0. For another track only that cache entry is
						// reset, which needs a bound cache. The rows are redrawn when either
						// happened.
						if (sameItem) {
							this.audioService.setPlayerType(2);
							this.audioService.setContinuousPlay(true);
							this.audioService.seekTo(0);
							doUpdate = true;
							if (this.audioCache != null) {
								this.audioCache.setSize(playlist.getItemUri(index), 0);
							}
						} else if (this.audioCache != null) {
							this.audioCache.setSize(playlist.getItemUri(index), 0);
							doUpdate = true;
						}
						if (doUpdate) {
							BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							if (audioCache != null) {
								// A bound cache deletes directly, otherwise a DELETE intent goes
								// out; the DELETED broadcast then shows a toast if the URI belongs
								// to this list.
								audioCache.delete(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.DELETE", null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev137114.app134164.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Restores dialog and refresh fields from the bundle, then chooses how the playlist arrives.
	 * If the manager is idle and the podcast can be expanded, it asks the manager to LOAD the
	 * saved file and waits for a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. If it cannot be
	 * expanded, the list is built at once from resource arrays. If the manager is already busy, it
	 * only restores the refresh flags and spinner, and the running job's broadcast fills the list
	 * later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		AnalyticsHelper.initialize(this);
		// Only the first onCreate of an instance looks the index up.
		if (this.appIndex == -1) {
			this.appIndex = ActionBarHelper.getActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean showAsHomeAndUp = homeAsUpHelper.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.setupActionBar(actionBar, false, showAsHomeAndUp);
			ActionBarHelper.applyTheme(this, actionBar, appIndex);
		}
		ListView listView = getListView();
		// Long presses on rows open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		boolean needPlaylistRefresh = false;
		if (savedInstanceState != null) {
			showingTrackInfo =
					savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml =
					savedInstanceState.getString("LastBad7Html");
			pendingTrackItem =
					savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a lookup was under way, so below the playlist is
			// requested with no age allowance.
			if (pendingTrackItem != null) {
				needPlaylistRefresh = true;
			}
			trackInfoTitle =
					savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum =
					savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist =
					savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear =
					savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast =
					savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription =
					savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY =
					savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// setTrackTitle writes statusText again, so the restored text is kept for the next
				// save.
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Cleared on every creation, so a resume request never carries over from a saved bundle.
		resumePending = false;
		if (!Podcast657_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Podcast657_track_types, R.array.Podcast657_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, sent as MAX_AGE_MILLISECS. While
				// track info is showing or pending the value stays 0.
				long maxAgeMillis = 0;
				if (!this.showingTrackInfo && !needPlaylistRefresh) {
					maxAgeMillis = 24 * 60 * 60 * 1000;
				}
				Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.action.LOAD", null, this,
						Podcast657_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Podcast657_playlist.json");
				intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(intent);
			} else {
				playlist = new PlaylistBuilder(this)
				.setFolder("Podcast657/podcast_playlist_134164_137114_657")
				.setTracks(this, R.array.Podcast657_track_files, R.array.Podcast657_track_titles,
						R.array.Podcast657_track_descriptions, R.array.Podcast657_track_types)
				.setSource(PlaylistSource.MANUAL).setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName("com.mivorio.dev137114.app134164.Podcast657_Episode").build();
				updateListView(listView);
			}
		} else {
			// With a bundle these flags were restored above; only a fresh start computes them
			// here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast657_track_types,
							R.array.Podcast657_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A refresh already running gets its spinner back, or marks it pending until the menu
			// exists.
			if (Podcast657_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		findViewById(R.id.contentLayout);
		LifecycleTracker.onCreate();
		LifecycleTracker.register(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for one row; with no playlist or an invalid index it stays empty.
	 * Remote, downloadable items not yet cached get download, cancel, stream, pause, stop and
	 * rewind entries chosen by cache status and service state. Other items get play, pause, stop,
	 * rewind and delete chosen by the playlist's playback state. With no bound cache only share
	 * can appear.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + this.listOffset;
		if ((this.playlist == null) || !this.playlist.isValidIndex(index)) {
			return;
		}
		AudioItem audioItem = this.playlist.getItem(index);
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.getTitle());
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (this.audioCache != null) {
			if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.isLocalFile()
					&& !audioCache.isCached(audioItem.getUri())) {
				if (cacheMenuEnabled) {
					String uri = audioItem.getUri();
					CacheStatus status;
					// Download entries are hidden while the URI is queued, downloading, downloaded
					// or playing in the cache; download-and-play is also hidden while streaming.
					// Example: status STREAMING shows only the plain download entry.
					boolean showDownloads = (this.audioCache != null) &&
							((status = this.audioCache.getStatus(uri)) != CacheStatus.QUEUED) &&
							(status != CacheStatus.DOWNLOADING) &&
							(status != CacheStatus.DOWNLOADED) &&
							(status != CacheStatus.PLAYING);
					if (showDownloads) {
						if (this.audioCache.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
							menu.add(11, info.position, 0,
									R.string.audio_context_menu_download_and_play);
						}
						menu.add(12, info.position, 0,
								R.string.audio_context_menu_download);
					}
				}
				String uri = audioItem.getUri();
				// Cancel appears only while the cache reports the URI as downloading.
				if ((this.audioCache != null) && (this.audioCache.getStatus(uri) == CacheStatus.DOWNLOADING)) {
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
				String streamUri = audioItem.getUri();
				CacheStatus streamStatus;
				// Stream is hidden while the URI is streaming, downloading, downloaded or playing.
				boolean showStream = (this.audioCache != null) &&
						((streamStatus = this.audioCache.getStatus(streamUri)) != CacheStatus.STREAMING) &&
						(streamStatus != CacheStatus.DOWNLOADING) &&
						(streamStatus != CacheStatus.DOWNLOADED) &&
						(streamStatus != CacheStatus.PLAYING);
				if (showStream) {
					menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
				}
				// sameTrack needs the service to play this list with this row current. Then pause
				// shows only while playing, stop while playing or paused, and rewind when the
				// service position is above zero. Other rows offer rewind when the cache holds
				// progress above zero.
				boolean sameTrack = (this.audioService != null) &&
						this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
						this.playlist.isCurrentIndex(index);
				if (sameTrack && this.audioService.isPlaying()) {
					menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
				}
				if (sameTrack && (this.audioService.isPlaying() || this.audioService.isPaused())) {
					menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
					if ((this.audioService != null) && (this.audioService.getPosition() > 0)) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else if (this.audioCache.getProgress(audioItem.getUri()) > 0) {
					menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
				}
			} else {
				boolean sameTrack = (this.audioService != null) &&
						this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
						this.playlist.isCurrentIndex(index);
				PlaybackState state = this.playlist.getPlaybackState();
				// Play is offered unless this exact row is already Playing, so a paused or stopped
				// current track still offers it.
				if (!sameTrack || (state != PlaybackState.Playing)) {
					menu.add(15, info.position, 0, R.string.audio_context_menu_play);
				}
				if (sameTrack) {
					// Preparing counts as playing for the pause entry; stop is offered in every
					// state except Stopped.
					if ((state == PlaybackState.Playing) || (state == PlaybackState.Preparing)) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (state != PlaybackState.Stopped) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
					}
					if ((this.audioService != null) && (this.audioService.getPosition() > 0)) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					int progress = this.audioCache.getProgress(audioItem.getUri());
					if (progress > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				}
				// Delete appears only when the cache holds the URI.
				if ((audioItem != null) && this.audioCache.isCached(audioItem.getUri())) {
					menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
				}
			}
		}
		// Share is added last for every valid row when enabled, with or without a cache.
		if (this.shareEnabled) {
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Id 0 comes from DialogFactory. Id 2 is the info dialog, whose inflated view is kept in
	 * trackInfoView for onPrepareDialog and onSaveInstanceState. Id 3 is an indeterminate progress
	 * dialog whose cancel stops the loader. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			case 2:
				trackInfoView =
						LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this)).create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share action provider gets a fresh createShareIntent each time the menu is built. The
	 * refresh item is kept and stored in refreshItem only when needRefreshAction, and a pending
	 * spinner is applied at once. invalidateOptionsMenu after a load rebuilds this menu, so share
	 * text and refresh item follow the new list.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)
						item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addCommonMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean handled = super.onCreateOptionsMenu(menu);
		return handled;
	}

	/**
	 * Cancels any running lookup and drops the pending item and the service reference; the cover
	 * image loses both drawables and is released.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		if (this.trackInfoLoader != null) {
			this.trackInfoLoader.cancel(true);
			this.trackInfoLoader = null;
		}
		this.pendingTrackItem = null;
		this.audioService = null;
		if (coverImage != null) {
			coverImage.setImageDrawable(null);
			coverImage.setBackgroundDrawable(null);
			coverImage = null;
		}
	}

	/**
	 * A row tap opens the episode screen for that index with CLEAR_TOP, after publishing this
	 * playlist as the manager's current one. The start is handed to LifecycleTracker.runWhenReady
	 * through PlaybackStarter, and the superclass is still called.
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View view,
									final int position, final long id) {
		int listPosition = listOffset + position;
		if (listPosition >= 0) {
			Intent intent = new Intent(this, Podcast657_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", listPosition);
			Podcast657_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.runWhenReady(this, new PlaybackStarter(this, intent));
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Mode items need a playlist and otherwise stay unhandled. Refresh saves the list position
	 * before expanding, so updateListView returns to it after the PLAYLIST_EXPANDED broadcast. Ids
	 * not matched here go to ActionBarHelper, then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				AnalyticsHelper.sendEvent("Podcast", "Refresh", "Podcast657");
				AnalyticsHelper.logEvent("Podcast", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				if (this.playlist != null) {
					setShuffleMode(ShuffleMode.SHUFFLE, null);
					handled = true;
				}
				break;
			case R.id.shuffle_mode_off:
				if (this.playlist != null) {
					setShuffleMode(ShuffleMode.SEQUENTIAL, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				// Repeats the visibility test of onPrepareOptionsMenu at click time and opens the
				// episode screen on the service's current track, or shows a toast.
				if ((this.playlist != null) && (this.audioService != null)) {
					boolean sameItem = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
					int currentTrack = this.playlist.getCurrentTrackIndex();
					if (sameItem && (currentTrack != -1)) {
						Intent intent = new Intent(this, Podcast657_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrack);
						Podcast657_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
		}
		boolean returnValue = handled || super.onOptionsItemSelected(item);
		return returnValue;
	}

	/**
	 * The list position is saved on every pause so updateListView can restore it after recreation
	 * or a refresh.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	/**
	 * Runs on every showDialog. For id 2 it fills the info view: the title falls back to
	 * track_has_no_title. Artist, album, year, station and description each show heading, divider
	 * and text only when non-empty, and hide all three otherwise. For id 3 it starts the lookup
	 * for pendingTrackItem, and for id 0 it defers to DialogFactory.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Nothing is filled unless showingTrackInfo is set and onCreateDialog has inflated the
			// view.
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView titleText = (TextView)
					trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeadingView =
						trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView =
						trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)
						trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeadingView =
						trackInfoView.findViewById(R.id.album_heading);
				View albumLineView =
						trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)
						trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeadingView =
						trackInfoView.findViewById(R.id.year_heading);
				View yearLineView =
						trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)
						trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeadingView =
						trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView =
						trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)
						trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeadingView =
						trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView =
						trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)
						trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) &&
						(trackInfoDescription.length() > 0)) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)
							trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view so ScrollToEnd runs on a later pass of the
							// main loop, after this method returns.
							scrollView.post(new ScrollToEnd(this, scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Live streams fetch the station page unless its URL last failed, in which case empty
			// metadata is posted at once. Other items are read from an asset file descriptor or,
			// if not assets, by URI with MetadataLoadTask. A null item posts NullTrackInfoPoster
			// and logs the event.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingTrackItem = item;
						TrackInfoCallback callback = new TrackInfoCallback(this, item);
						HtmlLoadTask task = new HtmlLoadTask(callback);
						trackInfoLoader = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(resultHandler);
						trackInfoLoader = task;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getAudioFolder() : null;
							// Example: folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3"; a
							// null or empty folder opens the URI as given.
							if ((folder != null) && (!"".equals(folder))) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor descriptor = getAssets().openFd(filename);
							task.execute(descriptor);
						} catch (IOException ioex) {
							ioex.printStackTrace();
							trackInfoLoader = null;
							pendingTrackItem = null;
							if (this.handler != null) {
								this.handler.post(new TrackInfoErrorPoster(this, item));
							}
						}
					} else {
						MetadataLoadTask task = new MetadataLoadTask(resultHandler);
						trackInfoLoader = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (this.handler != null) {
					this.handler.post(new NullTrackInfoPoster(this));
				}
				AnalyticsHelper.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * The go-to-current item is visible only when this list is the service's and has a current
	 * index other than -1.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if ((this.playlist != null) && (this.audioService != null)) {
				boolean sameItem = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				int currentTrack = this.playlist.getCurrentTrackIndex();
				item.setVisible((sameItem && (currentTrack != -1)));
			} else {
				item.setVisible(false);
			}
		}
		boolean handled = super.onPrepareOptionsMenu(menu);
		return handled;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable podcast reports restarts to LifecycleTracker.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then cleared so a later resume does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change restart; onPause sets the flag back to false.
		retainingConfig = true;
		Object savedValues = super.onRetainNonConfigurationInstance();
		return savedValues;
	}

	/**
	 * Keys mirror onCreate, except listState, which onRestoreInstanceState reads. The pending item
	 * is saved only when non-null, which makes onCreate treat the lookup as unfinished. The scroll
	 * offset is read from the live view only while the info dialog shows.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Reads the playback mode from preferences, then binds the audio and cache services unless
	 * already bound or binding. Each receiver is registered only while its field is null, and
	 * onStop unregisters and nulls it, so every start and stop pair registers once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), this.appIndex);
		playMode = PodcastPreferences.getPlaybackMode(this);
		startAudioService();
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev137114.app134164.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137114.app134164.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137114.app134164.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, filter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		AnalyticsHelper.trackActivityView(this, "Podcast");
	}

	/**
	 * Saves the playlist file when it can be expanded and the manager is neither saving nor
	 * expanding. It then cancels the cache task, unbinds both services, unregisters all four
	 * receivers, drops cached views and hides the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Podcast657_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		if (this.loadCacheTask != null) {
			this.loadCacheTask.cancel(true);
			this.loadCacheTask = null;
		}
		if (this.audioServiceBound) {
			unbindService(this.audioServiceConnection);
			this.audioServiceBound = false;
			this.audioServiceBinding = false;
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) getListAdapter();
		if (adapter != null) {
			// The cast selects the setCacheService overload taking CacheEntry, so the adapter no
			// longer refers to the cache being unbound.
			adapter.setCacheService((CacheEntry) null);
		}
		if (this.audioCacheBound) {
			unbindService(this.audioCacheConnection);
			this.audioCacheBound = false;
			this.audioCacheBinding = false;
		}
		if (this.audioCacheReceiver != null) {
			unregisterReceiver(this.audioCacheReceiver);
			this.audioCacheReceiver = null;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		this.trackTitleText =
				null;
		this.seekBar =
				null;
		this.hideRefreshProgress();
		LifecycleTracker.onStop(this);
		AnalyticsHelper.onActivityStop(this);
	}

	/**
	 * Prefers the service's now-playing text, unless it equals the no_track string, followed by
	 * the current item's URI. Without a current service track it uses describeItem on the
	 * playlist's current item. Anything still empty becomes listening_to with the activity title.
	 */
	private Intent createShareIntent() {
		String displayText = "";
		String trackName;
		if ((this.audioService != null) && this.audioService.hasCurrentTrack()) {
			trackName = this.audioService.getNowPlayingText();
			if ((trackName != null) && (trackName.length() > 0) &&
					!trackName.equals(getString(R.string.no_track))) {
				displayText = getString(R.string.listening_to, trackName);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null) {
				if (displayText.length() > 0) {
					displayText += " ";
				}
				displayText += item.getUri();
			}
		} else if ((this.playlist != null) && (this.playlist.getCurrentTrackIndex() != -1)) {
			displayText = describeItem(this.playlist.getCurrentItem());
		}
		if (displayText.length() == 0) {
			displayText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, appIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, displayText);
		return shareIntent;
	}

	/**
	 * With the refresh item present the spinner replaces its view and the pending flag clears;
	 * otherwise the flag waits for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Also clears the pending flag, so a menu built later does not show a spinner for a finished
	 * refresh.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Publishes the playlist as the manager's current one before starting SAVE with this podcast's
	 * file name.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.action.SAVE",
				null, this, Podcast657_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.FILENAME", "Podcast657_playlist.json");
		Podcast657_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Binds with the START action and a player-type extra; the binding flag stops a second bind
	 * while this one is pending.
	 */
	final void startAudioService() {
		if (!audioServiceBound &&
				!audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev137114.app134164.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	/**
	 * Handles cache broadcasts between onStart and onStop. Status changes redraw rows. A finished
	 * or already-cached download with AUTOPLAY plays that URI's index in this list. A deletion of
	 * one of this list's files shows a toast. Loading of this podcast's cache file starts
	 * LoadCacheTask, and non-empty errors show as toasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter listAdapter = (BaseAdapter) Podcast657.this.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev137114.app134164.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				if ((filename != null) && (filename.length() > 0)) {
					int listIndex = -1;
					if (Podcast657.this.playlist != null) {
						listIndex = Podcast657.this.playlist.indexOfUri(filename);
					}
					// A URI not found in this playlist gives -1 and starts nothing.
					if (listIndex != -1) {
						boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137114.app134164.extra.AUTOPLAY", false);
						if (autoplay) {
							if (Podcast657.this.audioService != null) {
								Podcast657.this.audioService.setPlaylist(Podcast657.this.playlist);
								Podcast657.this.audioService.setPlayerType(2);
								Podcast657.this.audioService.setContinuousPlay(true);
							}
							// Uses AudioService's fixed PLAY action, which works without a bound
							// service; startAudioService then binds if needed.
							Intent playIntent = new Intent("com.mivorio.dev137114.app134164.audio.action.PLAY", null,
									Podcast657.this, AudioService.class);
							playIntent.putExtra("com.mivorio.dev137114.app134164.extra.TRACK_INDEX", listIndex);
							playIntent.putExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 2);
							Podcast657.this.startService(playIntent);
							Podcast657.this.startAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.DELETED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FROM_URI");
				if ((filename != null) && (filename.length() > 0)) {
					if (Podcast657.this.playlist != null) {
						int listIndex = Podcast657.this.playlist.indexOfUri(filename);
						if (listIndex != -1) {
							Toast.makeText(Podcast657.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.FILENAME");
				// Only this podcast's cache file starts the load task.
				if ((filename != null) && filename.equals("Podcast657_cache.dat")) {
					Podcast657.this.loadCacheTask = new LoadCacheTask(Podcast657.this);
					if (Podcast657.this.loadCacheTask != null) {
						Podcast657.this.loadCacheTask.execute();
					}
					BaseAdapter listAdapter = (BaseAdapter) Podcast657.this.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev137114.app134164.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					Toast.makeText(Podcast657.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Every broadcast is ignored unless the service plays this list. State changes redraw rows,
	 * and position changes move the seek bar and time label when the seek bar exists. Errors
	 * become the status text; now-playing and track-changed broadcasts change nothing.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (!Podcast657.this.isPlaylistActive()) {
				return;
			}
			if ("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.PLAYER_TYPE", 0);
				BaseAdapter listAdapter = (BaseAdapter) Podcast657.this.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev137114.app134164.broadcast.POSITION_CHANGED".equals(action)) {
				if (Podcast657.this.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev137114.app134164.extra.SEEK_POSITION", 0);
					Podcast657.this.seekBar.setProgress(position);
					String positionText = FormatUtils.formatDurationMillis(position);
					if (Podcast657.this.timeCurrentText == null) {
						Podcast657.this.timeCurrentText =
								(TextView) Podcast657.this.findViewById(R.id.time_current);
					}
					if (Podcast657.this.timeCurrentText != null) {
						Podcast657.this.timeCurrentText.setText(positionText);
					}
				}
			} else if ("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev137114.app134164.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev137114.app134164.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev137114.app134164.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					Podcast657.this.setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Handles the manager's results. LOADED and EXPANDED install the manager's current playlist,
	 * hand it to the service and refill the list. NOT_LOADED falls back to expanding, and an ERROR
	 * with status ERROR_EXPANDING stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Computed before the playlist field is replaced, so it compares with the old list; it
			// is also true when the service holds no playlist.
			boolean wasPlayingPlaylist =
					(Podcast657.this.audioService != null) &&
					((Podcast657.this.audioService.getPlaylist() == null) ||
					Podcast657.this.audioService.getPlaylist().isSamePlaylist(Podcast657.this.playlist));
			String action = intent.getAction();
			if ("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean restorePlaylistState = wasPlayingPlaylist;
				RepeatMode repeatMode = RepeatMode.OFF;
				// Read while the old playlist is still in the field, so the shuffle mode carries
				// over to the new list while repeat resets to OFF.
				ShuffleMode shuffleMode = Podcast657.this.getShuffleMode();
				Playlist newPlaylist = Podcast657_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					Podcast657.this.playlist = newPlaylist;
					Podcast657.this.playlist.setRepeatMode(repeatMode);
					Podcast657.this.playlist.setShuffleMode(shuffleMode);
					Podcast657.this.applyPlaylistToService(Podcast657.this.playlist);
					Podcast657.this.updateListView(Podcast657.this.getListView());
					// Only a loaded list is saved again here; the expand request already asks the
					// manager to save after expanding.
					Podcast657.this.savePlaylistFile();
					// When the service was on this list or none, it is handed the new list again,
					// with the cache flag.
					if (restorePlaylistState) {
						Podcast657.this.audioService.setPlaylist(Podcast657.this.playlist);
						Podcast657.this.audioService.setPlayerType(2);
						Podcast657.this.audioService.setCacheEnabled(cacheMenuEnabled);
					}
					Podcast657.this.invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				Podcast657.this.expandPlaylist();
			} else if ("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean restorePlaylistState = wasPlayingPlaylist;
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = Podcast657.this.getShuffleMode();
				Playlist newPlaylist = Podcast657_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					Podcast657.this.playlist = newPlaylist;
					Podcast657.this.playlist.setRepeatMode(repeatMode);
					Podcast657.this.playlist.setShuffleMode(shuffleMode);
					Podcast657.this.applyPlaylistToService(Podcast657.this.playlist);
					Podcast657.this.updateListView(Podcast657.this.getListView());
					if (restorePlaylistState) {
						Podcast657.this.audioService.setPlaylist(Podcast657.this.playlist);
						Podcast657.this.audioService.setPlayerType(2);
						Podcast657.this.audioService.setCacheEnabled(cacheMenuEnabled);
					}
					Podcast657.this.invalidateOptionsMenu();
				}
				Podcast657.this.hideRefreshProgress();
			} else if ("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev137114.app134164.Podcast657.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws IllegalArgumentException for a name not in PlaylistStatus;
					// only ERROR_EXPANDING leads to any action.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							Podcast657.this.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's result and error actions and unregistered
	 * in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev137114.app134164.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Hands a station's metadata for one item on to postTrackInfo and remembers the URL of a page
	 * that gave error -3 or -1, so it is not fetched again. (Nested: Podcast 13037 uses the same
	 * name for another owner.)
	 */
	static final class TrackInfoCallback implements TrackListener {
		final Podcast657 podcast;
		final AudioItem item;

		TrackInfoCallback(final Podcast657 parent, final AudioItem music) {
			podcast = parent;
			item = music;
		}

		/**
		 * Passes the metadata to postTrackInfo, which clears the pending state and queues the
		 * display on the handler.
		 */
		@Override
		public final void onMetadata(final StreamMetadata metadata) {
			podcast.postTrackInfo(item, metadata);
		}

		/**
		 * Any other error code leaves lastBadHtml unchanged, so that page is fetched again on the
		 * next request.
		 */
		@Override
		public final void onError(final String html, final int error) {
			switch (error) {
			case -3:
			case -1:
				podcast.lastBadHtml = html;
				break;
			}
		}
	}

	/** The track info dialog's OK button: the dialog is not reshown after a restart. */
	static final class TrackInfoOkListener implements DialogInterface.OnClickListener {
		final Podcast657 podcast;

		TrackInfoOkListener(final Podcast657 parent) {
			podcast = parent;
		}

		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			podcast.showingTrackInfo = false;
		}
	}

	/** Cancelling the track info dialog clears the same flag as its OK button. */
	static final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
		final Podcast657 podcast;

		TrackInfoCancelListener(final Podcast657 parent) {
			podcast = parent;
		}

		@Override
		public final void onCancel(final DialogInterface dialog) {
			podcast.showingTrackInfo = false;
		}
	}

	/** Cancelling the "getting track info" dialog stops the running load. */
	static final class ProgressCancelListener implements DialogInterface.OnCancelListener {
		final Podcast657 podcast;

		ProgressCancelListener(final Podcast657 parent) {
			podcast = parent;
		}

		/**
		 * Does nothing when no loader is recorded; removeDialog(3) discards the dialog so the next
		 * showDialog(3) creates a new one.
		 */
		@Override
		public final void onCancel(final DialogInterface dialog) {
			if (podcast.trackInfoLoader != null) {
				podcast.trackInfoLoader.cancel(true);
				podcast.trackInfoLoader = null;
				podcast.pendingTrackItem = null;
				podcast.removeDialog(3);
			}
		}
	}
}
