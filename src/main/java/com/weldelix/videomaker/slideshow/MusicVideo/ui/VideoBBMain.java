/*
 * Runs the editing screen of a slideshow maker, where a timeline of photos and video clips is
 * previewed, trimmed, decorated with frame, filter and effect overlays, given background music,
 * and then exported. Preview playback walks videoItems by currentIndex, using the embedded video
 * player for clips and a ticking PlaybackTask for photos. Both paths report a timeline position
 * built by getElapsedTime, which also keeps the music player in step. Overlay and effect choices
 * are stored in preferences under the engine's keys, while output size and audio choices live in
 * static fields of VideoBBEngine. Export splits the timeline into clip segments and photo groups,
 * sends each command list built by FfmpegCommands to the VideoBBEngine service through intents,
 * and then moves to the progress screen.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.afollestad.easyvideoplayer.Util;
import com.appsflyer.AppsFlyerLib;
import com.entertaiment.bubbleLib.BubbleMessage;
import com.entertaiment.mediaselect.MediaPickerActivity;
import com.entertaiment.mediaselect.MediaPickerListener;
import com.entertaiment.mediaselect.bean.VideoItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selnolor.entertaiment.ui.ToastHelper;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.GroupAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.ImageAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.ImageThumbnailAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.SelectableRecyclerAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.VideoItemAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.model.GroupModel;
import com.weldelix.videomaker.slideshow.MusicVideo.model.VideoBBMImageUri;
import com.weldelix.videomaker.slideshow.MusicVideo.tool.VideoBBEngine;
import com.weldelix.videomaker.slideshow.MusicVideo.widget.LayerImageView;
import com.weldelix.videomaker.slideshow.MusicVideo.widget.VideoBBRangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FfmpegCommands;
import unnamed.FileUtil;
import unnamed.StoragePaths;
import unnamed.AdPlacement;
import unnamed.RunnableTask;
import unnamed.AppConstants;
import unnamed.AppLog;
import unnamed.AdSettings;
import unnamed.ConfirmSaveDialog;
import unnamed.FileDownloader;
import unnamed.HttpHelper;
import unnamed.IconIdGroups;
import unnamed.PrefsUtil;
import unnamed.Constants;
import unnamed.PrefKeys;
import cz.msebera.android.httpclient.Header;
import okhttp3.ResponseBody;
import com.bumptech.glide.Glide;
import unnamed.ContextMenuItem;
import unnamed.ContextMenuDialog;
import unnamed.PanelSwitcher;
import unnamed.ItemSpacingDecoration;
import unnamed.BitmapUtil;
import unnamed.DimenUtil;

/**
 * The activity is its own click, spinner and video-player callback, so clip progress and clip
 * completion drive the same index-advancing logic that PlaybackTask uses for photos.
 */
@SuppressLint({"SdCardPath", "NewApi"})
public class VideoBBMain extends VideoBBBaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, EasyVideoCallback {

	// Pulls preview frames from one clip in the background for the trim strip. It writes the
	// shared frames list and videoDuration, and its onPostExecute hands both to the UI.
	public class FrameExtractTask extends
			AsyncTask<VideoItem, Void, Void> {

		public FrameExtractTask() {
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(VideoItem... tasks) {
			// Any failure, including a missing duration tag, is only printed, so the strip shows
			// whatever frames were gathered before the failure.
			try {
				MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
				metadataRetriever.setDataSource(activity, tasks[0].getUri());
				// The clip's own full length, whatever the preview holds.
				videoDuration = Long.parseLong(metadataRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				long videoDuration_micro = videoDuration * 1000L;
				// Samples ten evenly spaced times. For example, a 5000 ms clip gives 5,000,000 µs,
				// a step of 500,000 µs, and frames at 0, 0.5 s and so on up to 4.5 s.
				long frameStep = videoDuration_micro / 10;
				for (long time = 0; time < videoDuration_micro; time += frameStep) {
					// OPTION_CLOSEST_SYNC takes the nearest key frame, so a thumbnail may come
					// from slightly before or after the requested time.
					frames.add(metadataRetriever.getFrameAtTime(time,
							MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
				}
				metadataRetriever.release();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Old frames and thumbnails are dropped on the UI thread before extraction starts, so
			// a new clip's strip never mixes with the previous one.
			frames.clear();
			thumbAdapter.clear();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A fresh adapter is built over the filled list instead of notifying the old one, and
			// the trim bar is set up only now because it needs the videoDuration found in the
			// background.
			thumbAdapter = new ImageThumbnailAdapter(
					activity, frames);
			thumbList.setAdapter(thumbAdapter);
			setupTrimSeekBar();
		}

	}

	// Plays one photo for its duration by ticking every 100 ms, and then advances the timeline.
	// Pausing is done by waiting on pauseLock, which setPaused signals.
	public class PlaybackTask extends
			AsyncTask<Void, Integer, Void> {

		private VideoItem videoItem;

		public PlaybackTask(VideoItem item) {
			this.videoItem = item;
		}

		@Override
		protected void onCancelled() {
			// Wakes a task that may be blocked in pauseLock.wait() so it can see that it was
			// cancelled and leave its loop.
			synchronized (pauseLock) {
				pauseLock.notifyAll();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The chain to the next item is followed only when nothing paused, cancelled or
			// stopped this task. Otherwise playback simply halts on the current photo.
			if (!paused && !isCancelled() && !stopRequested) {
				// After the last item the index wraps to 0, the play button comes back, the UI is
				// moved to the first item and the music is stopped, with nothing auto-playing.
				if (currentIndex < videoItems.size() - 1) {
					currentIndex++;
					playItem(videoItems.get(currentIndex));
				} else {
					currentIndex = 0;
					controllerButton.setVisibility(View.VISIBLE);
					loadVideos();
					stopPlayer();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the photo in the slide-show image view before the first tick.
			executeVideoPrep(videoItem.getUri());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (!paused && !isCancelled() && !stopRequested) {
				// Each tick carries milliseconds into this photo. It is turned into a timeline
				// position by adding the play lengths of earlier items, and that position is used
				// to start or keep the music in step.
				int progress = getElapsedTime(values[0]);
				seekMusic(progress);
				controllerButton.setVisibility(View.GONE);
				totalSeekBar.setProgress(progress);
				positionText.setText(Util.getDurationString(progress, false));
			}
		}

		@Override
		protected Void doInBackground(Void... tasks) {
			// Loops from step 0 through duration/100 inclusive. A 4000 ms photo gives steps 0 to
			// 40, which is 41 ticks of 100 ms, or about 4.1 s.
			int currentStep = 0;
			int duration = this.videoItem.getDuration();
			try {
				while (currentStep <= duration / 100 && !isCancelled()) {
					Thread.sleep(100);
					publishProgress(currentStep * 100);
					// The wait loop rechecks all three flags after every wake-up, so a spurious
					// notify cannot resume a paused task and a stop or cancel always breaks it
					// out.
					synchronized (pauseLock) {
						while (paused && !isCancelled()
								&& !stopRequested) {
							pauseLock.wait();
						}
						currentStep++;
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return null;
		}
	}

	// Background track chosen by the user, or null when there is none. seekMusic and the export
	// audio step use it only when it is set.
	private File musicFile;

	private EasyVideoPlayer previewPlayer;

	private TextView musicTitleText;
	protected Toolbar toolbar;

	private ImageView controllerButton;
	private ImageView slideShowButton;

	private TextView emptyText;
	private FrameLayout rootFrame;

	private Thread thread;

	private VideoItemAdapter sourceAdapter;

	private RecyclerView sourceList;
	private GroupAdapter groupAdapter;

	private RecyclerView groupsRecycler;

	private ViewFlipper functionFlipper;

	private RecyclerView thumbList;

	private RecyclerView effectList;
	private GoogleProgressBar effectProgress;
	private ProgressDialog downloadDialog;

	// True until the first range change after setupTrimSeekBar, which lets that first drag decide
	// whether the start or the end thumb moved.
	private boolean trimChanging = true;
	private TextView positionText;

	private TextView totalDurationText;
	private SeekBar totalSeekBar;

	private Spinner formatSpinner;

	private Spinner resolutionSpinner;

	private Spinner musicSpinner;

	private ImageView musicEditButton;

	private MediaPlayer musicPlayer;

	// Set by setPaused under pauseLock and read by the PlaybackTask thread.
	private boolean paused = false;

	private final Object pauseLock = new Object();

	// Set during export preparation so the photo chain and the clip completion handler do not
	// advance the timeline.
	private boolean stopRequested = false;

	private PlaybackTask playbackTask;

	private FrameExtractTask frameTask;

	private ImageAdapter effectAdapter;

	private ConfirmSaveDialog exitDialog;

	// The ordered timeline shown in the source strip. currentIndex indexes it, and durations and
	// trims are written straight into its items.
	private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();

	private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();

	// Built by buildProcessedItems: key n maps to the n-th run of consecutive photos, counted from
	// 0 in timeline order.
	HashMap<Integer, ArrayList<VideoItem>> groupedItems = new HashMap<Integer, ArrayList<VideoItem>>();
	// Timeline with each photo run collapsed into one placeholder item, so videos and placeholders
	// appear in playback order.
	private ArrayList<VideoItem> processedItems = new ArrayList<VideoItem>();

	private ArrayList<String> groupPaths = new ArrayList<String>();

	private ProgressDialog exportDialog;

	// Index into videoItems of the item being previewed. Most reloads reset it to 0.
	private int currentIndex = 0;

	private ArrayList<GroupModel> groupModels = new ArrayList<GroupModel>();

	private PanelSwitcher panelSwitcher;

	private List<String> musicOptions = new ArrayList<String>();
	private List<String> resolutionOptions = new ArrayList<String>();
	private List<String> formatOptions = new ArrayList<String>();

	private ArrayAdapter<String> resolutionAdapter;
	private ArrayAdapter<String> formatAdapter;
	private ArrayAdapter<String> musicAdapter;

	private LayerImageView frameOverlay;
	private LayerImageView effectOverlay;
	private LayerImageView filterOverlay;

	private ImageThumbnailAdapter thumbAdapter;

	private TextView doneText;

	// Items of the effect strip. Entry 0 is the delete icon added by loadRemoteEffects, and click
	// handlers treat position 0 as removal of the current choice.
	private ArrayList<VideoBBMImageUri> effectImages = new ArrayList<VideoBBMImageUri>();

	private PrefKeys.GroupType currentGroup = PrefKeys.GroupType.DURATION;

	// Seconds per photo shown in the duration picker. It starts at 4, and showDurationDialog
	// applies it to every photo as milliseconds.
	private int secondsPerPhoto = 4;

	private final int chooseMusicOption = 1;
	private final int editMusicOption = 2;
	private final int deleteMusicOption = 3;

	// Length in milliseconds of the clip last read by FrameExtractTask. setupTrimSeekBar reads it
	// as the trim range.
	private long videoDuration;

	// Sum of item play lengths in milliseconds. It serves as the seek bar maximum and the target
	// length for music and effect loops at export.
	private int totalDuration = 0;

	private boolean exportDone = false;

	// Trim thumbs are whole seconds, so the start is stored on the item as trimStart * 1000.
	private int trimStart;

	private int trimEnd;

	private VideoBBRangeSeekBar trimSeekBar;

	private InterstitialAd interstitialAd2;

	private boolean adsEnabled = true;

	@Override
	public void onStarted(EasyVideoPlayer player) {
	}

	// Clip progress is mapped onto the whole timeline the same way as photo ticks, so the shared
	// seek bar and music follow either kind of item.
	@Override
	public void onVideoProgressUpdate(EasyVideoPlayer player, int position, boolean fromUser) {
		if (player.isPlaying()) {
			int currentPosition = getElapsedTime(player
					.getCurrentPosition());
			seekMusic(currentPosition);
			totalSeekBar.setProgress(currentPosition);
			positionText.setText(Util.getDurationString(currentPosition, false));
			controllerButton.setVisibility(View.GONE);
			// Once position reaches the current item's duration, onCompletion is invoked on the
			// player's MediaPlayer.
			if (position >= videoItems.get(currentIndex).getDuration()) {
				player.onCompletion(player.getMediaPlayer());
			}
		}
	}

	@Override
	public void onRetry(EasyVideoPlayer player, Uri source) {
	}

	@Override
	public void onError(EasyVideoPlayer player, Exception e) {
	}

	@Override
	public void onBuffering(int percent) {
	}

	@Override
	public void onSubmit(EasyVideoPlayer player, Uri source) {
	}

	@Override
	public void onPaused(EasyVideoPlayer player) {
		pausePlayer();
	}

	@Override
	public void onPreparing(EasyVideoPlayer player) {
	}

	@Override
	public void onPrepared(EasyVideoPlayer player) {
		player.hideControls();
	}

	// Same chaining rule as PlaybackTask.onPostExecute, but for clips. It is skipped when the
	// player is not prepared or export preparation has stopped playback.
	@Override
	public void onCompletion(EasyVideoPlayer player) {
		if (player.isPrepared() && !stopRequested) {
			if (currentIndex < videoItems.size() - 1) {
				currentIndex++;
				playItem(videoItems.get(currentIndex));
				return;
			}
			currentIndex = 0;
			loadVideos();
			player.reset();
			stopPlayer();
		}
	}

	// Looks up every view and wires the click listeners. The three overlays are created here but
	// are attached to rootFrame only when an effect item is picked.
	private void bindViews() {
		this.previewPlayer = ((EasyVideoPlayer) findViewById(R.id.video_studio_preview));
		this.emptyText = ((TextView) findViewById(R.id.selected_photos_empty));
		this.trimSeekBar = (VideoBBRangeSeekBar) findViewById(R.id.seekbar_trim_thumb);
		this.sourceList = ((RecyclerView) findViewById(R.id.hlist_source));
		this.groupsRecycler = ((RecyclerView) findViewById(R.id.rv_groups_edit_img));
		this.effectList = ((RecyclerView) findViewById(R.id.rv_effect));
		this.thumbList = ((RecyclerView) findViewById(R.id.thumb_store));
		this.slideShowButton = ((ImageView) findViewById(R.id.image_slide_show));
		this.controllerButton = ((ImageView) findViewById(R.id.image_controller));
		this.functionFlipper = ((ViewFlipper) findViewById(R.id.viewfliper_all_function));
		this.positionText = ((TextView) findViewById(R.id.position_of_total));
		this.totalDurationText = ((TextView) findViewById(R.id.duration_total));
		this.totalSeekBar = ((SeekBar) findViewById(R.id.seek_total_duration));
		this.resolutionSpinner = ((Spinner) findViewById(R.id.spinner_resolution_selection));
		this.formatSpinner = ((Spinner) findViewById(R.id.spinner_format_selection));
		// Format choice is shown but disabled, and the spinner gets no selection listener.
		this.formatSpinner.setEnabled(false);
		this.musicSpinner = ((Spinner) findViewById(R.id.spinner_music_selection));
		this.effectProgress = ((GoogleProgressBar) findViewById(R.id.progressbar_effect));
		this.rootFrame = ((FrameLayout) findViewById(R.id.root_theme));
		setupToolbar();
		createFrameOverlay();
		createEffectOverlay();
		createFilterOverlay();
		setupLayoutManagers();
		musicEditButton = ((ImageView) findViewById(R.id.music_edit));
		musicTitleText = ((TextView) findViewById(R.id.music_title));
		doneText = ((TextView) findViewById(R.id.tv_done_actionbar));
		slideShowButton.setOnClickListener(this);
		controllerButton.setOnClickListener(this);
		musicEditButton.setOnClickListener(this);
		doneText.setOnClickListener(this);

		// Makes the done button pulse between 80% and full opacity. Each reverse repeat advances a
		// counter modulo 6, and the background changes at counts 0, 2 and 4, so the colour cycles
		// blue, red, black every three repeats.
		AlphaAnimation blinkAnim = new AlphaAnimation(0.8f, 1f);
		blinkAnim.setAnimationListener(new Animation.AnimationListener() {
			int i = 0;

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				i = (i + 1) % 6;
				if (i == 0) {
					doneText.setBackgroundColor(Color.BLUE);
				} else if (i == 2) {
					doneText.setBackgroundColor(Color.RED);
				} else if (i == 4) {
					doneText.setBackgroundColor(Color.BLACK);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		blinkAnim.setDuration(1500);
		doneText.startAnimation(blinkAnim);
		// Repeat count and mode are set on the animation object after startAnimation. Both take
		// effect because the same instance keeps running.
		blinkAnim.setRepeatCount(AlphaAnimation.INFINITE);
		blinkAnim.setRepeatMode(AlphaAnimation.REVERSE);
	}

	// Collapses each run of consecutive photos into one group and one placeholder. For example
	// [P1, P2, V1, P3] gives groups {0: [P1, P2], 1: [P3]} and processed items [placeholder, V1,
	// placeholder]. Export and the photo editor both depend on this ordering.
	public void buildProcessedItems() {
		groupedItems.clear();
		processedItems.clear();
		groupPaths.clear();

		ArrayList<VideoItem> tempPhotoItems = null;
		int groupIndex = 0;

		for (VideoItem item : videoItems) {
			if (item.isVideo()) {
				// A video closes any open photo run before it is appended, so the placeholder
				// lands before the video in processedItems.
				if (tempPhotoItems != null && !tempPhotoItems.isEmpty()) {
					groupedItems.put(groupIndex, tempPhotoItems);
					// Placeholder standing for the whole photo group. It carries no URI, and
					// export only records a segment path for it.
					processedItems.add(new VideoItem(null, null, false));
					groupIndex++;
					tempPhotoItems = null;
				}
				processedItems.add(item);
			} else {
				if (tempPhotoItems == null) {
					tempPhotoItems = new ArrayList<VideoItem>();
				}
				tempPhotoItems.add(item);

				// A photo that is the last timeline item closes its run here, because no later
				// video would do it. A trailing video needs no such step, since it already closed
				// the run.
				if (videoItems.size() - 1 == videoItems.indexOf(item)) {
					groupedItems.put(groupIndex, tempPhotoItems);
					processedItems.add(new VideoItem(null, null, false));
					tempPhotoItems = null;
					break;
				}
			}
		}
	}

	// Creates the interstitial ad used after export and starts loading it. The only extra work in
	// the listener is the analytics event sent when the ad opens.
	public void createAd() {
		interstitialAd2 = new InterstitialAd(this);
		interstitialAd2.setAdUnitId(AppConstants.INTERSTITIAL_AD_UNIT_ID);

		loadAd();

		interstitialAd2.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();

				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AppConstants.EVENT_AD_OPENED, 1);
				AppsFlyerLib.getInstance().trackEvent(activity,
						AppConstants.EVENT_AD_OPENED, eventValues);

			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
	}

	// Effect overlay is non-clickable and non-touchable, so it never steals gestures from the
	// preview. Its image matrix is read at export for the logo offset.
	public void createEffectOverlay() {
		effectOverlay = new LayerImageView(activity, rootFrame, true,
				true);
		effectOverlay.setClickable(false);
		effectOverlay.setTouch(false);
	}

	// Fallback when the remote list cannot be used: it lists already downloaded files in the
	// directory for the current group and appends them to effectImages, which is not cleared here.
	private void loadLocalEffects() {
		File effectFile = null;
		String thumbBaseUrl = null;
		effectProgress.setVisibility(View.GONE);
		ToastHelper.showRandomText(activity, getString(R.string.lost_connect));
		// The frame and filter cases only pick the directories and break to the shared listing
		// below. The effect case lists its own files and returns. Any other group leaves
		// effectFile null, which ends in hideTrackPanel.
		switch (currentGroup) {
		case VIDEO_FRAME:
			effectFile = new File(StoragePaths.frameOverlayDir);
			thumbBaseUrl = StoragePaths.frameOverlayThumbDir;
			break;
		case VIDEO_EFFECT:
			effectFile = new File(StoragePaths.effectDir);
			thumbBaseUrl = StoragePaths.effectThumbDir;
			if (effectFile != null && effectFile.exists()) {
				File[] files = effectFile.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						if (file != null && file.exists()) {
							if (file.isFile()
									&& !PrefKeys
											.isInvalidFile(file)) {
								// A local effect's thumbnail name is the clip name with FORMAT_MP4
								// replaced by THUMB_EXTENSION, inside the effect thumbnail
								// directory.
								VideoBBMImageUri imgUri = new VideoBBMImageUri(
										PrefKeys.FILE_PREFIX
												+ file.getAbsolutePath(),
										PrefKeys.FILE_PREFIX
												+ thumbBaseUrl
												+ file.getName()
														.replace(
																PrefKeys.FORMAT_MP4,
																PrefKeys.THUMB_EXTENSION));
								effectImages.add(imgUri);
							}
						}
					}
					// More than one entry is needed because entry 0 is the delete icon, so a list
					// holding only that icon counts as empty.
					if (!effectImages.isEmpty()
							&& effectImages.size() > 1) {
						effectAdapter
								.setItems(effectImages);
						effectList.setAdapter(effectAdapter);
						effectList.smoothScrollToPosition(0);
					} else {
						hideTrackPanel();
					}
				} else {
					hideTrackPanel();
				}
			} else {
				hideTrackPanel();
			}
			return;
		case VIDEO_FILTER:
			effectFile = new File(StoragePaths.filterDir);
			thumbBaseUrl = StoragePaths.filterThumbDir;
			break;
		default:
			break;
		}
		if (effectFile != null && effectFile.exists()) {
			File[] files2 = effectFile.listFiles();
			if (files2 != null && files2.length > 0) {
				for (File file2 : files2) {
					if (file2 != null && file2.exists() && file2.isFile()
							&& !PrefKeys.isInvalidFile(file2)) {
						VideoBBMImageUri imgUri = new VideoBBMImageUri(
								PrefKeys.FILE_PREFIX + file2.getAbsolutePath(),
								PrefKeys.FILE_PREFIX + thumbBaseUrl + file2.getName());
						effectImages.add(imgUri);
					}
				}
				if (!effectImages.isEmpty()) {
					effectAdapter.setItems(effectImages);
					effectList
							.setAdapter(effectAdapter);
					effectList
							.smoothScrollToPosition(0);
				} else {
					hideTrackPanel();
				}
			} else {
				hideTrackPanel();
			}
		} else {
			hideTrackPanel();
		}
	}

	// Moves the UI to currentIndex without starting playback. For a photo it hides the video
	// player and trim bar and shows the photo view. For a clip it does the reverse. It then
	// selects the item in the source strip and sets the seek bar to the item's start on the
	// timeline.
	public void loadVideos() {
		if (!videoItems.isEmpty()) {
			if (videoItems.size() > currentIndex) {
				if (!videoItems.get(currentIndex).isVideo()) {
					// The player is stopped and the clip thumbnails cleared only when it is
					// playing or still visible, so repeated calls on photos do nothing extra.
					if (previewPlayer.isPlaying()
							|| previewPlayer.getVisibility() != View.GONE) {
						previewPlayer.stop();
						previewPlayer.setVisibility(View.GONE);
						thumbAdapter.clear();
						trimSeekBar.setVisibility(View.GONE);
					}
					slideShowButton.setVisibility(View.VISIBLE);
				} else {
					previewPlayer
							.setVisibility(View.VISIBLE);
					trimSeekBar.setVisibility(View.VISIBLE);
					slideShowButton.setVisibility(View.GONE);
				}
				sourceAdapter.setSelectedPosition(currentIndex);
				sourceList.scrollToPosition(currentIndex);
				// A position of 0 in the current item gives the sum of the earlier items' play
				// lengths, which is where this item starts on the timeline.
				int progress = getElapsedTime(0);
				totalSeekBar.setProgress(progress);
				positionText.setText(Util.getDurationString(progress, false));
			}
		}
	}

	// Shows a frame or filter image in its overlay and keeps a local copy. Remote images load
	// through the image loader with a progress dialog, while drawable entries such as the delete
	// icon are set at once.
	private void loadOverlayImage(final VideoBBMImageUri selectedUri,
			final LayerImageView overlay, final File targetFile,
			final PrefKeys.GroupType groupType, final int pos) {
		if (!selectedUri.isDrawable()) {
			VideoBBApplication
					.getImageLoader().displayImage(selectedUri.getUrlFull(), overlay,
							VideoBBApplication.getDisplayOptions(), new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									showDownloadDialog();
									super.onLoadingStarted(imageUri, view);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									downloadDialog.dismiss();
									BubbleMessage
											.show(
													activity,
													R.string.videobb_can_not_add_image);
									super.onLoadingFailed(imageUri, view,
											failReason);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									downloadDialog.dismiss();
									super.onLoadingCancelled(imageUri, view);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, final Bitmap loadedImage) {
									// The downloaded bitmap is written to targetFile only when it
									// resolves inside the group's directory and no copy exists.
									// Only a successful save rewrites the strip entry to the local
									// file path.
									overlay.setImageBitmap(loadedImage);
									String targetDir = groupType == PrefKeys.GroupType.VIDEO_FRAME
											? StoragePaths.frameOverlayDir
											: StoragePaths.filterDir;
									if (isWithinDir(targetDir, targetFile)
											&& !targetFile.exists()
											&& Constants
													.saveBitmap(activity,
															loadedImage,
															targetFile, false)) {
										updateEffectAt(
												pos,
												PrefKeys.FILE_PREFIX
														+ targetFile
																.getAbsolutePath(),
												selectedUri.getUrlThuml());
									}
									downloadDialog.dismiss();
									view.clearAnimation();
									Animation animation = AnimationUtils
											.loadAnimation(activity,
													R.anim.videobb_scale_into_root);
									view.startAnimation(animation);
								}

							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									// Download percent. For example 300 of 1200 bytes gives 25.
									downloadDialog.setProgress(100 * current
											/ total);
								}
							});
		} else {
			overlay.setImageResource(selectedUri.getUrlDrawable());
		}
		// The overlay is attached right away, before any remote image finishes loading.
		rootFrame.addView(overlay);
		// Adding a frame would cover the filter, so the filter overlay is brought back on top
		// whenever it is already attached.
		if (groupType == PrefKeys.GroupType.VIDEO_FRAME && filterOverlay != null
				&& rootFrame.indexOfChild(filterOverlay) >= 0) {
			filterOverlay.bringToFront();
		}
	}

	// Starts preview of one item after moving the UI to it. Clips go to the video player, and
	// photos start a PlaybackTask.
	public void playItem(VideoItem item) {
		loadVideos();
		if (item.isVideo()) {
			playVideoItem(item);
		} else {
			// Only one PlaybackTask ticks at a time: the previous one is cancelled before a new
			// one starts. It runs on the thread pool, so a paused one holds up no other task.
			if (playbackTask != null) {
				playbackTask.cancel(true);
			}
			playbackTask = new PlaybackTask(item);
			// Run on the thread pool rather than the serial executor, so a waiting PlaybackTask
			// cannot block FrameExtractTask or the effect download tasks.
			playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	// Loads the photo into the slide-show image view, cropped to fill, with a placeholder while
	// loading.
	public void executeVideoPrep(Uri uri) {
		Glide.with(activity).load(uri.toString()).centerCrop()
				.crossFade().placeholder(R.drawable.no_image)
				.into(slideShowButton);
	}

	// Halts all preview before export or duration editing. stopRequested blocks chaining while the
	// task is cancelled and music stops. restartPlayback then clears the flag again and moves the
	// UI back to the first item in a paused state.
	public void prepareExport() {
		stopRequested = true;
		if (playbackTask != null) {
			playbackTask.cancel(true);
		}
		stopPlayer();
		restartPlayback();
	}

	public void createFrameOverlay() {
		frameOverlay = new LayerImageView(activity, rootFrame, true,
				true);
		frameOverlay.setClickable(false);
		frameOverlay.setTouch(false);
	}

	public void createFilterOverlay() {
		filterOverlay = new LayerImageView(activity,
				rootFrame, true, true);
		filterOverlay.setClickable(false);
		filterOverlay.setTouch(false);
	}

	// Until an export has been started, back opens the save confirmation dialog instead of leaving
	// the screen.
	@Override
	public void onBackPressed() {
		if(exportDone){
			super.onBackPressed();
		}else{
			exitDialog = new ConfirmSaveDialog(activity, false);
			if (!exitDialog.isShowing()) {
				exitDialog.show();
			}
		}
	}

	// Thumb values are whole seconds: they are compared with videoDuration / 1000 and multiplied
	// by 1000 for the player and the item.
	private void setupTrimSeekBar() {
		trimChanging = true;
		// The range is the clip length truncated to whole seconds, so a 12,500 ms clip gives
		// thumbs from 0 to 12.
		trimEnd = (int) (videoDuration / 1000);
		trimSeekBar.setRange(0, trimEnd);
		trimSeekBar.setNotifyWhileDragging(true);
		trimSeekBar
				.setOnRangeSeekBarChangeListener(new VideoBBRangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

					@Override
					public void onRangeChanged(VideoBBRangeSeekBar<?> bar,
							Integer minValue, Integer maxValue) {
						// For the first change only: a non-zero minimum means the start thumb
						// moved and becomes the new start, and otherwise a maximum below the full
						// length means the end thumb moved.
						if (trimChanging) {
							if (minValue != 0) {
								trimChanging = false;
								trimStart = minValue.intValue();
								videoItems.get(currentIndex)
										.setStart(trimStart * 1000);
								previewPlayer.seekTo(trimStart * 1000);
							} else if (trimChanging
									&& maxValue != videoDuration / 1000l) {
								trimChanging = false;
								trimEnd = maxValue.intValue();
								videoItems.get(currentIndex).setDuration(trimEnd * 1000);
								previewPlayer.seekTo(trimEnd * 1000);
							}

						}
						// After that, whichever thumb did not change identifies the one being
						// dragged, and the preview seeks to the dragged thumb so the user sees
						// that frame.
						if (trimEnd == maxValue.intValue()) {
							trimStart = minValue.intValue();
							previewPlayer.seekTo(trimStart * 1000);
						} else if (trimStart == minValue.intValue()) {
							trimEnd = maxValue.intValue();
							previewPlayer.seekTo(trimEnd * 1000);
						}
						// The item always gets start = trimStart * 1000 and duration = trimEnd *
						// 1000 minus start. For example, thumbs at 2 and 10 give a start of 2000
						// and a duration of 8000, and the timeline total is then recalculated.
						videoItems.get(currentIndex).setStart(trimStart * 1000);
						int newDuration = trimEnd * 1000
								- videoItems.get(currentIndex)
										.getStart();
						videoItems.get(currentIndex).setDuration(
								newDuration);
						recalculateTotalDuration();
					}

				});
	}

	public void setupToolbar() {
		this.toolbar = ((Toolbar) findViewById(R.id.toolbar));
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	// A new non-cancelable dialog is built on every call and stored in downloadDialog, so the
	// dismiss calls in the callbacks act on the most recent one. Its only button cancels the
	// active FileDownloader call.
	private void showDownloadDialog() {
		downloadDialog = new ProgressDialog(activity);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle(R.string.videobb_download);
		downloadDialog.setMessage(getString(R.string.videobb_downloading));
		downloadDialog.setCancelable(false);
		downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.videobb_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileDownloader.cancelCall();
					}
				});
		downloadDialog.show();
	}

	// The format list only fills the disabled format spinner. Export uses
	// VideoBBEngine.outputExtension instead.
	private void loadFormats() {
		formatOptions.clear();
		formatOptions.add(PrefKeys.FORMAT_MP4);
		formatOptions.add(PrefKeys.FORMAT_MKV);
		formatOptions.add(PrefKeys.FORMAT_AVI);
		formatOptions.add(PrefKeys.FORMAT_MOV);
		formatOptions.add(PrefKeys.FORMAT_3GP);
	}

	private void loadMusicOptions() {
		musicOptions.clear();
		musicOptions.add(getString(R.string.keep_video_music));
		musicOptions.add(getString(R.string.delete_video_music));
	}

	// Pairs the video_groups string array with GroupType values and icon ids by index, so all
	// three must stay in the same order and the enum and icon list must be at least as long as the
	// string array.
	public void loadGroups() {
		groupModels.clear();
		String[] groups = getResources().getStringArray(R.array.video_groups);
		PrefKeys.GroupType[] groupValues = PrefKeys.GroupType.values();
		for (int i = 0; i < groups.length; i++) {
			GroupModel model = new GroupModel(groupValues[i], groups[i],
					IconIdGroups.GROUP_ICON_IDS[i]);
			groupModels.add(model);
		}
	}

	// Reads the number after the 'x' and before the first space, so "1280x720 (HD)" gives 720 and
	// "640x480" gives 480. An empty slice falls back to DEFAULT_DIMENSION.
	private int parseHeight(String rs) {
		int end = 0;
		int spaceIndex = 0;
		end = rs.length();
		if (rs.contains(" ")) {
			spaceIndex = rs.indexOf(" ");
			end = spaceIndex;
		}
		String height = rs.substring(rs.indexOf('x') + 1, end);
		if (TextUtils.isEmpty(height)) {
			return PrefKeys.DEFAULT_DIMENSION;
		}
		return Integer.parseInt(height);
	}

	// Reads the text before the first 'x', so "1280x720 (HD)" gives 1280. The string is expected
	// to contain an 'x'.
	private int parseWidth(String rs) {
		int xIndex = rs.indexOf('x');
		String width = rs.substring(0, xIndex);
		if (TextUtils.isEmpty(width)) {
			return PrefKeys.DEFAULT_DIMENSION;
		}
		return Integer.parseInt(width);
	}

	// Moves back to the first item with playback paused. It clears stopRequested, cancels any
	// frame extraction, closes the track panel and pauses.
	public void restartPlayback() {
		currentIndex = 0;
		stopRequested = false;
		if (frameTask != null) {
			frameTask.cancel(true);
		}
		hideTrackPanel();
		togglePlayback();
		loadVideos();
	}

	// Starts the music at the matching spot only when it is not already playing, so calls from
	// every progress tick leave a running track alone. It reloads the file, loops it and wraps the
	// position. For example, a 30,000 ms track at a timeline time of 70,000 gives 10,000.
	public void seekMusic(int timeInMilliSec) {
		if (musicPlayer != null && musicFile != null) {
			try {
				if (!musicPlayer.isPlaying()) {
					int endPos;
					musicPlayer.reset();
					musicPlayer.setDataSource(PrefKeys.FILE_PREFIX
							+ musicFile.getAbsolutePath());
					musicPlayer.setLooping(true);
					musicPlayer.prepare();
					// A time equal to the track length is not wrapped and seeks to the very end.
					if(timeInMilliSec > musicPlayer.getDuration()){
						endPos = timeInMilliSec % musicPlayer.getDuration();
					}else{
						endPos = timeInMilliSec;
					}
					musicPlayer.seekTo(endPos);
					musicPlayer.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view,
			int position, long id) {
		// The music spinner's first option keeps the clips' own audio in the export, and any other
		// option drops it. The resolution choice is parsed into the engine's static output width
		// and height used by every export command.
		switch (spinner.getId()) {
		case R.id.spinner_music_selection:
			if (position == 0) {
				VideoBBEngine.keepVideoMusic = true;
			} else {
				VideoBBEngine.keepVideoMusic = false;
			}
			break;
		case R.id.spinner_resolution_selection:
			VideoBBEngine.outputResolution = spinner.getItemAtPosition(
					position).toString();

			VideoBBEngine.outputWidth = parseWidth(VideoBBEngine.outputResolution);
			VideoBBEngine.outputHeight = parseHeight(VideoBBEngine.outputResolution);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if(exportDone){
				super.onBackPressed();
			}else{
				exitDialog = new ConfirmSaveDialog(activity, false);
				if (!exitDialog.isShowing()) {
					exitDialog.show();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// The controller button resumes a paused photo without restarting it, and otherwise replays
	// the current item from its start. The slide-show view, tapped while a photo plays, pauses it.
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.image_controller:
			hideTrackPanel();
			if (paused) {
				setPaused(false);
				controllerButton.setVisibility(View.GONE);
				return;
			}
			playItem(videoItems.get(currentIndex));
			return;
		case R.id.image_slide_show:
			hideTrackPanel();
			setPaused(true);
			controllerButton.setVisibility(View.VISIBLE);
			return;
		case R.id.music_edit:
			showEditMusicSelection(clickedView);
			return;
		case R.id.tv_done_actionbar:
			startExport();
			return;
		default:
		}
	}

	// Shows the three-item music menu beside the anchor view. Choose opens the music picker
	// (request 14), edit opens the audio editor (request 11), and delete forgets the track and
	// resets the player.
	public void showEditMusicSelection(View anchor) {
		ContextMenuItem chooseItem = new ContextMenuItem(chooseMusicOption,
				getString(R.string.videobb_other), getResources()
						.getDrawable(
								R.drawable.videobb_group_other));
		ContextMenuItem editItem = new ContextMenuItem(editMusicOption,
				getString(R.string.videobb_edit), getResources()
						.getDrawable(R.drawable.videobb_btn_edit_layer));
		ContextMenuItem removeItem = new ContextMenuItem(deleteMusicOption,
				getString(R.string.videobb_delete), activity.getResources()
						.getDrawable(R.drawable.videobb_icon_delete));
		ContextMenuDialog menuDialog = new ContextMenuDialog(
				activity, 1);
		menuDialog.addItem(chooseItem);
		menuDialog.addItem(editItem);
		menuDialog.addItem(removeItem);
		menuDialog.setListener(new ContextMenuDialog.ContextMenuListener() {

			@Override
			public void onItemClick(ContextMenuDialog dialog, int itemPos,
					int clickedItem) {
				Intent selectMusicIntent;
				switch (clickedItem) {
				case chooseMusicOption:
					selectMusicIntent = new Intent(activity,
							VideoBBMusicSelectorActivity.class);
					startActivityForResult(selectMusicIntent, 14);
					return;
				case editMusicOption:
					openAudioEditor();
					return;
				case deleteMusicOption:
					try {
						musicFile = null;
						musicTitleText.setText("");
						if (musicPlayer != null) {
							musicPlayer.reset();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						hideTrackPanel();
					}
					return;
				default:
					return;
				}
			}
		});
		menuDialog.show(anchor);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// Request 13 is the media picker, 14 and 11 are a new or edited music track, and 15 returns
	// edited photos. Results other than RESULT_OK are ignored.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 13) {
				try {
					// The picker returns a whole new list that replaces the timeline. A null list
					// keeps the old timeline untouched.
					videoItems = data
							.getParcelableArrayListExtra("image_uris");
					if (videoItems != null) {
						currentIndex = 0;
						recalculateTotalDuration();
						sourceAdapter.setItems(videoItems);
						sourceList.setAdapter(sourceAdapter);
						stopRequested = false;
						if (frameTask != null) {
							frameTask.cancel(true);
						}
						hideTrackPanel();
						togglePlayback();
						loadVideos();
						if (videoItems.size() > 0) {
							emptyText.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 14
					|| requestCode == 11) {
				try {
					Uri musicUri = data.getData();
					// Only the URI's path is kept, so the result must be a file path URI for the
					// music player to open it later.
					musicFile = new File(musicUri.getPath());
					currentIndex = 0;
					updateMusicLabel();
					if (!videoItems.isEmpty()) {
						playItem(videoItems.get(currentIndex));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 15) {
				// Edited photos come back in the same order openPhotoEditor sent them.
				updatePhotoPaths(data.getParcelableArrayListExtra(PrefKeys.EXTRA_IMAGE_URIS_KEY));
			}
		}
	}

	// Builds the editor from the item list passed in the intent. Order matters: views must be
	// bound before the adapters, the panel switcher must exist before the group and effect lists
	// use it, and playback of the first item starts only after the player callback is set.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.videobb_pro_panel);
		// The caller passes the timeline under the "image_uris" key, the same key the media picker
		// uses.
		this.videoItems = getIntent().getParcelableArrayListExtra(
				"image_uris");

		FileUtil.cleanupTemp();
		AdSettings.getInstance().init(activity);
		initViews((AdPlacement) null);
		if (AdSettings.getInstance().getAdMode()
				.equals(AppConstants.AD_MODE_ADMOB)
				|| AdSettings.getInstance().getAdMode()
						.equals(AppConstants.AD_MODE_MIXED)) {
			createAd();
		}
		bindViews();
		sourceAdapter = new VideoItemAdapter(this, sourceList,
				videoItems,
				new SelectableRecyclerAdapter.OnItemActionListener<VideoItem>() {

					@Override
					public void onItemClicked(View view,
							VideoItem model, int position) {
						// The tapped item's position is looked up by equality, then playback is
						// reset and restarted on that item.
						currentIndex = videoItems.indexOf(model);
						stopRequested = false;
						if (frameTask != null) {
							frameTask.cancel(true);
						}
						hideTrackPanel();
						togglePlayback();
						loadVideos();
						playItem(model);
					}

					@Override
					public void onItemMoved(int fromPosition, int toPosition) {
						hideTrackPanel();
						togglePlayback();
					}
				});
		sourceList.setAdapter(sourceAdapter);
		if (videoItems.size() > 0) {
			emptyText.setVisibility(View.GONE);
		}
		musicPlayer = new MediaPlayer();
		thumbAdapter = new ImageThumbnailAdapter(activity, frames);
		thumbList.setAdapter(thumbAdapter);
		panelSwitcher = new PanelSwitcher(activity, functionFlipper, 4);
		setupGroupList();
		setupEffectList();
		recalculateTotalDuration();
		currentIndex = 0;
		previewPlayer.setCallback(this);
		previewPlayer.enableControls(true);
		if (!videoItems.isEmpty()) {
			playItem(videoItems.get(currentIndex));
		}
		thread = null;
		// The work directory is wiped and recreated on every launch, and the stored effect, frame,
		// filter and theme choices are cleared, so each session starts without leftovers from an
		// earlier export.
		File workFile = new File(StoragePaths.workDir);
		FileUtil.deleteRecursively(workFile);
		workFile.mkdirs();
		new File(StoragePaths.cacheDir).mkdirs();
		new File(StoragePaths.framesDir).mkdirs();
		PrefsUtil.remove(VideoBBEngine.effectPrefKey);
		PrefsUtil.remove(VideoBBEngine.framePrefKey);
		PrefsUtil.remove(VideoBBEngine.filterPrefKey);
		PrefsUtil.remove(VideoBBEngine.themePrefKey);
		FileUtil.copyAsset(activity, StoragePaths.MUSIC_ASSET_DIR);
		loadFormats();
		formatAdapter = new ArrayAdapter<String>(this,
				R.layout.videobb_spinner_item, formatOptions);
		formatAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		formatSpinner.setAdapter(formatAdapter);
		loadResolutions();
		resolutionAdapter = new ArrayAdapter<String>(this, R.layout.videobb_spinner_item, resolutionOptions);
		resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		resolutionSpinner.setAdapter(resolutionAdapter);
		// Preselects the resolution already held by the engine. The listeners are attached after
		// both setSelection calls.
		resolutionSpinner.setSelection(resolutionOptions.indexOf(VideoBBEngine.outputResolution));
		loadMusicOptions();
		musicAdapter = new ArrayAdapter<String>(this, R.layout.videobb_spinner_item, musicOptions);
		musicAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		musicSpinner.setAdapter(musicAdapter);
		// Position 0 of the music spinner means keeping the clips' audio, matching onItemSelected.
		musicSpinner.setSelection(VideoBBEngine.keepVideoMusic ? 0 : 1);
		resolutionSpinner.setOnItemSelectedListener(this);
		musicSpinner.setOnItemSelectedListener(this);
		exportDone = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Leaving the screen pauses whatever is playing, and an open download dialog is
			// dismissed so it does not outlive the pause.
			togglePlayback();
			if (downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Waits for the helper thread, if one is alive, before the music player is reset and
		// released.
		joinThread(thread);
		thread = null;
		try {
			if (musicPlayer != null) {
				musicPlayer.reset();
				musicPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Checks that file resolves inside baseDir after canonical paths settle "..", links and the
	// like. The base gets a trailing separator, so with base "/a/b" the file "/a/bc/x" fails and
	// "/a/b/x" passes. Any IOException counts as outside.
	private static boolean isWithinDir(String baseDir, File file) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// Blocks until a live thread ends. If the wait is interrupted, the method returns without
	// waiting further.
	private void joinThread(Thread t) {
		if (t != null && t.isAlive()) {
			try {
				t.join();
			} catch (InterruptedException ex) {
			}
		}
	}

	// The picker listener is handed over through a static setter before launch, and the current
	// timeline is sent so the picker can start from it. The result comes back as request 13.
	private void launchMediaPicker(MediaPickerListener listener) {
		MediaPickerActivity.setListener(listener);
		Intent intent = new Intent(activity, MediaPickerActivity.class);
		if (videoItems != null) {
			intent.putParcelableArrayListExtra("image_uris", videoItems);
		}
		startActivityForResult(intent, 13);
	}

	private void loadResolutions() {
		this.resolutionOptions.clear();
		this.resolutionOptions.addAll(Arrays.asList(getResources()
				.getStringArray(R.array.reslution_values)));
	}

	// Fills the effect strip for one category. It starts with only the delete entry and a spinner,
	// then asks the server when a network is present and falls back to local files on failure or
	// an empty reply.
	public void loadRemoteEffects(final Activity activity, String type,
			String category) {
		this.effectImages.clear();
		this.effectImages.add(new VideoBBMImageUri(
				R.drawable.videobb_icon_delete, true));
		effectAdapter.setItems(effectImages);
		panelSwitcher.show(R.id.layout_effect);
		effectProgress.setVisibility(View.VISIBLE);
		if (AppConstants.isConnected(activity)) {
			RequestParams params = new RequestParams();
			params.put(PrefKeys.PARAM_TYPE, type);
			params.put(PrefKeys.PARAM_CATEGORY, category);
			HttpHelper.post(PrefKeys.ENDPOINT_URL, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errResponse, Throwable error) {
							if (effectProgress != null) {
								effectProgress.setVisibility(View.GONE);
							}
							loadLocalEffects();
						}

						@SuppressWarnings("deprecation")
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								effectProgress.setVisibility(View.GONE);
								String content = new String(responseBody,
								 String.valueOf(new char[]{'U','T','F','-','8'}));
								// A reply is used only with status 200 and when the body does not
								// contain "fail". The body is read as a JSON array of objects
								// whose "id" is the full image or clip URL.
								if (statusCode == 200 && content != null
										&& !content.contains("fail")) {
									JSONArray response = new JSONArray(content);
									if (response.length() > 0) {
										for (int i = 0; i < response.length(); i++) {
											JSONObject current = response
													.getJSONObject(i);
											String urlFull = current.getString("id");
											String urlThumb = null;
											// For these name patterns the thumbnail URL is the
											// full URL with "Original" swapped for "Thumb". Other
											// URLs use themselves as thumbnails.
											if (urlFull.contains("Frame")
													|| urlFull.contains("Fame")
													|| urlFull.contains("Overlay") 
													|| urlFull.contains("Wallpaler") 
													|| urlFull
															.contains("TextBound")) {
												urlThumb = urlFull.replace(
														"Original", "Thumb");
											} else {
												urlThumb = urlFull;
											}
											// Effect clips also need an image thumbnail, so
											// besides the folder swap, the FORMAT_MP4 part of the
											// name becomes THUMB_EXTENSION.
											if (urlFull.contains(PrefKeys.CATEGORY_EFFECT)) {
												urlThumb = urlFull
														.replace("Original",
																"Thumb")
														.replace(PrefKeys.FORMAT_MP4,
																PrefKeys.THUMB_EXTENSION);
											}
											// When a copy with the same file name already exists
											// in the group's local directory, the entry points at
											// the local file instead of the server, and likewise
											// its thumbnail when one exists.
											switch (currentGroup) {
											case VIDEO_EFFECT:
												File effectTarget = new File(StoragePaths.effectDir,
														Uri.parse(urlFull)
																.getLastPathSegment());
												File thumbEffectTarget = new File(StoragePaths.effectThumbDir,
														Uri.parse(urlThumb)
																.getLastPathSegment());
												if (effectTarget
														.exists()) {
													urlFull = PrefKeys.FILE_PREFIX
															+ effectTarget
																	.getAbsolutePath();
													if (thumbEffectTarget.exists()) {
														urlThumb = PrefKeys.FILE_PREFIX
																+ StoragePaths.effectThumbDir
																+ Uri.parse(
																		urlThumb)
																		.getLastPathSegment();
													}
												}
												break;
											case VIDEO_FRAME:
												File frameTarget = new File(StoragePaths.frameOverlayDir,
														Uri.parse(urlFull)
																.getLastPathSegment());
												File thumbFrameTarget = new File(StoragePaths.frameOverlayThumbDir,
														Uri.parse(urlFull)
																.getLastPathSegment());
												if (frameTarget
														.exists() && !PrefKeys.isInvalidFile(frameTarget)) {
													urlFull = PrefKeys.FILE_PREFIX
															+ frameTarget
																	.getAbsolutePath();
													if (thumbFrameTarget
															.exists()) {
														urlThumb = PrefKeys.FILE_PREFIX
																+ StoragePaths.frameOverlayThumbDir
																+ Uri.parse(
																		urlThumb)
																		.getLastPathSegment();
													}
												}
												break;
											case VIDEO_THEME:
												File themeTarget = new File(StoragePaths.themeDir,
														Uri.parse(urlFull)
																.getLastPathSegment());
												File thumbThemeTarget = new File(StoragePaths.themeThumbDir,
														Uri.parse(urlFull)
																.getLastPathSegment());
												if (themeTarget.exists()) {
													urlFull = PrefKeys.FILE_PREFIX
															+ themeTarget
																	.getAbsolutePath();
													if (thumbThemeTarget.exists()) {
														urlThumb = PrefKeys.FILE_PREFIX
																+ StoragePaths.themeThumbDir
																+ Uri.parse(
																		urlThumb)
																		.getLastPathSegment();
													}
												}
												break;
											case VIDEO_FILTER:
												File filterTarget = new File(StoragePaths.filterDir,
														Uri.parse(urlFull)
																.getLastPathSegment());
												File thumbFilterTarget = new File(StoragePaths.filterThumbDir,
														Uri.parse(urlFull)
																.getLastPathSegment());
												if (filterTarget
														.exists() && !PrefKeys.isInvalidFile(filterTarget)) {
													urlFull = PrefKeys.FILE_PREFIX
															+ filterTarget
																	.getAbsolutePath();
													if (thumbFilterTarget
															.exists()) {
														urlThumb = PrefKeys.FILE_PREFIX
																+ thumbFilterTarget
																		.getAbsolutePath();
													}
												}
												break;
											default:
												break;
											}
											VideoBBMImageUri imgUri = new VideoBBMImageUri(
													urlFull, urlThumb);
											effectImages.add(imgUri);
										}
									}
								}
							} catch (JSONException exception) {
								AppLog.error(className, exception.getMessage());
								exception.printStackTrace();
							} catch (IOException exception2) {
								AppLog.error(className, exception2.getMessage());
								exception2.printStackTrace();
							} finally {
								// Runs even after a parse error. Anything beyond the delete entry
								// is shown, and otherwise the local directory is listed instead.
								if (!effectImages.isEmpty()
										&& effectImages.size() > 1) {
									effectAdapter.setItems(effectImages);
									effectList.setAdapter(effectAdapter);
									effectList.smoothScrollToPosition(0);
								} else {
									loadLocalEffects();
								}
							}
						}
					});
			return;
		}
		loadLocalEffects();
	}

	// Removes one item by equality, rewinds to the first item, loads its source into the player,
	// and shows the empty text when nothing is left.
	public void removeItem(VideoItem item) {
		if (this.videoItems != null && !this.videoItems.isEmpty()) {
			if (this.videoItems.contains(item)) {
				this.videoItems.remove(item);
			}
		}
		currentIndex = 0;
		previewPlayer.reset();
		hideTrackPanel();
		togglePlayback();
		if (this.videoItems.size() > 0) {
			previewPlayer.setSource(this.videoItems.get(
					currentIndex).getUri());
			sourceAdapter.setItems(this.videoItems);
			loadVideos();
		}
		if (videoItems.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
			thumbAdapter.clear();
		}
		hideTrackPanel();
		recalculateTotalDuration();
	}

	// Replaces the timeline list without touching the adapters, so the source strip keeps showing
	// the old list until it is refreshed elsewhere.
	public void setItems(ArrayList<VideoItem> selectedFiles) {
		this.videoItems = selectedFiles;
		currentIndex = 0;
		previewPlayer.reset();
		if (videoItems.size() > 0) {
			previewPlayer.setSource(this.videoItems.get(
					currentIndex).getUri());
		}
		recalculateTotalDuration();
	}

	// Only one extraction runs at a time. It uses the default serial executor, so it waits behind
	// other serial tasks but not behind a PlaybackTask, which runs on the thread pool.
	public void startFrameExtraction(VideoItem item) {
		if (frameTask != null) {
			frameTask.cancel(true);
		}
		frameTask = new FrameExtractTask();
		frameTask.execute(item);
	}

	// Restarts the clip from its stored trim start. The trim bar is rebuilt from videoDuration,
	// which holds the length of the clip last extracted by FrameExtractTask.
	public void playVideoItem(VideoItem item) {
		if (previewPlayer.isPlaying()) {
			previewPlayer.stop();
		}
		previewPlayer.reset();
		previewPlayer.setSource(item.getUri());
		previewPlayer.seekTo(item.getStart());
		previewPlayer.start();
		setupTrimSeekBar();
	}

	// Null items are skipped. getPlayLength gives each item's contribution, and the sum becomes
	// the seek bar maximum and the total label.
	public void recalculateTotalDuration() {
		totalDuration = 0;
		for (VideoItem item : videoItems) {
			if (item != null) {
				totalDuration += item.getPlayLength();
			}
		}
		totalSeekBar.setMax(this.totalDuration);
		totalDurationText.setText(Util.getDurationString(this.totalDuration, false));
	}

	// Timeline position is the play lengths of all items before currentIndex plus the position
	// inside the current one. For example, items of 4000 and 6000 ms with currentIndex 2 and a
	// position of 1500 give 11,500.
	public int getElapsedTime(int currentPosition) {
		int elapsedTime = 0;
		for (int i = 0; i < currentIndex; i++) {
			VideoItem item = videoItems.get(i);
			if (item != null) {
				elapsedTime += item.getPlayLength();
			}
		}
		elapsedTime += currentPosition;

		return elapsedTime;
	}

	public void hideTrackPanel() {
		panelSwitcher.hide(R.id.track_total_duration);
	}

	// With a track, its name is shown in the music panel. Without one, the panel closes and
	// musicPlayer is set to null, after which seekMusic, pausePlayer and stopPlayer do nothing.
	public void updateMusicLabel() {
		if (musicFile != null) {
			try {
				musicTitleText.setText(musicFile.getName());
				panelSwitcher.show(R.id.music_selected);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		hideTrackPanel();
		musicPlayer = null;
	}

	// Builds a transcode command for one clip and sends it to the engine service. isNext marks the
	// effect clip, which is cut to its full length and looped to cover the timeline. Otherwise
	// trimS and trimE are the item's start and duration in ms and the output gets the TEMP suffix.
	public void executeVideo(String targetBase, Uri inputVideo, int trimS, int trimE, boolean isNext) {
		try {
			String inPath = inputVideo.getPath();
			String outPath = targetBase;
			MediaMetadataRetriever streamParser = new MediaMetadataRetriever();
			streamParser.setDataSource(activity, inputVideo);
			int origW = Integer.valueOf(streamParser
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			int origH = Integer.valueOf(streamParser
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			int duration = 0;
			String videoBitrate = streamParser
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			if(isNext){
				duration = (int) Long.parseLong(streamParser.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			}else{
				duration = trimE;
			}
			// Bitrate and frame rate fall back to PrefKeys defaults when the file has no tag for
			// them.
			int bitrate = Integer
					.valueOf(TextUtils.isEmpty(videoBitrate) ? PrefKeys.DEFAULT_BITRATE
							: videoBitrate);
			String videoFrameRate = streamParser
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
			int frameRate = Integer
					.valueOf(TextUtils.isEmpty(videoFrameRate) ? PrefKeys.DEFAULT_FRAME_RATE
							: videoFrameRate);
			streamParser.release();
			// This first command is kept only for a normal segment. The isNext branch below
			// replaces it.
			ArrayList<String> cmd = FfmpegCommands.buildVideoTranscode(inPath, outPath
					+ PrefKeys.TEMP_VIDEO_SUFFIX,
					VideoBBEngine.outputWidth, VideoBBEngine.outputHeight, origW, origH, -1.0f, frameRate,
					bitrate, trimS, duration, isNext);
			Bundle videoArgs = new Bundle();

			if (isNext) {
				// Number of effect copies needed to cover the whole timeline, rounded up. For
				// example, totalDuration 25000 and a 10000 ms clip give 3. With more than one
				// copy, the clip is transcoded once to the TEMP suffix, and the merge command (run
				// as the next command) joins that same file three times into the FORMAT_MP4
				// output.
				int splits = (int) Math.ceil((float) totalDuration / duration);
				AppLog.debug(className, "executeVideo: " + splits);
				if (splits > 1) {
					cmd = FfmpegCommands.buildVideoTranscode(inPath, outPath
							+ PrefKeys.TEMP_VIDEO_SUFFIX, VideoBBEngine.outputWidth,
							VideoBBEngine.outputHeight, origW, origH, -1.0f, frameRate,
							bitrate, trimS, duration, false);
					String[] sourceNames = new String[splits];
					for (int index = 0; index < splits; index++) {
						sourceNames[index] = outPath + PrefKeys.TEMP_VIDEO_SUFFIX;
					}
					ArrayList<String> mergeCommand = FfmpegCommands.buildMerge(
							sourceNames, outPath + PrefKeys.FORMAT_MP4, true);
					videoArgs.putStringArrayList(
							VideoBBEngine.nextCommandExtra,
							mergeCommand);
				} else {
					// A single copy covers the timeline, so the clip is transcoded straight to the
					// FORMAT_MP4 name and no merge step is queued.
					cmd = FfmpegCommands.buildVideoTranscode(inPath, outPath + PrefKeys.FORMAT_MP4,
							VideoBBEngine.outputWidth, VideoBBEngine.outputHeight, origW, origH, -1.0f, frameRate,
							bitrate, trimS, duration, isNext);
				}
			}
			// Each intent carries the command to run now, plus for a looped effect the merge
			// command to run next.
			videoArgs.putStringArrayList(VideoBBEngine.currentCommandExtra,
					cmd);

			Intent serviceIntent = new Intent(activity, VideoBBEngine.class);
			serviceIntent.putExtras(videoArgs);
			startService(serviceIntent);
		} catch (Exception exception) {
			showExportError();
			exception.printStackTrace();
		}
	}

	// Called from any export failure. It closes the dialog, stops the engine service, forgets all
	// stored overlay choices and deletes the work directory, so a retry starts clean.
	public void showExportError() {
		exportDialog.dismiss();
		stopService(new Intent(activity, VideoBBEngine.class));
		PrefsUtil.remove(VideoBBEngine.effectPrefKey);
		PrefsUtil.remove(VideoBBEngine.framePrefKey);
		PrefsUtil.remove(VideoBBEngine.filterPrefKey);
		PrefsUtil.remove(VideoBBEngine.themePrefKey);
		FileUtil.deleteRecursively(new File(StoragePaths.workDir));
		ToastHelper.showRandomRes(activity, R.string.videobb_error);
	}
	
	// Export runs in three phases. The UI thread halts playback and records settings, the
	// background thread builds the cover image and effect loop, and onPostExecute sends the music,
	// clip and photo-group commands before opening the progress screen.
	@SuppressLint("StaticFieldLeak") 
	public void startExport(){
		new AsyncTask<Void, Long, Void>(){
			private File stageThreeDir;
			private File stageTwoDir;
			private File stageOneDir;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					exportDialog = ProgressDialog.show(activity,
							getString(R.string.videobb_app_name),
							getString(R.string.transcode_creating),true);
					// Playback is halted first so no task or player touches videoItems while the
					// export reads them.
					currentIndex = 0;
					prepareExport();
					previewPlayer.stop();
					previewPlayer.reset();
					stageOneDir = new File(StoragePaths.stageOneDir);
					stageTwoDir = new File(StoragePaths.stageTwoDir);
					stageThreeDir = new File(StoragePaths.stageThreeDir);
					stageTwoDir.mkdirs();
					stageOneDir.mkdirs();
					stageThreeDir.mkdirs();
					stopService(new Intent(activity, VideoBBEngine.class));

					// Must run before onPostExecute, which reads processedItems and groupedItems.
					buildProcessedItems();
					float[] matrixValues = new float[9];
					effectOverlay.getImageMatrix()
							.getValues(matrixValues);
					// Indices 2 and 5 of an android.graphics.Matrix value array are the x and y
					// translation, so the effect overlay's offset is stored in whole pixels for
					// the engine.
					float logoX = matrixValues[2];
					float logoY = matrixValues[5];
					PrefsUtil.putInt(VideoBBEngine.logoXPrefKey,
							Math.round(logoX));
					PrefsUtil.putInt(VideoBBEngine.logoYPrefKey,
							Math.round(logoY));
				} catch (Exception e) {
					showExportError();
					e.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				String currentThemeImage = PrefsUtil.getString(
						VideoBBEngine.framePrefKey, "");
				String currentEffect = PrefsUtil.getString(
						VideoBBEngine.effectPrefKey, "");
				String currentFilter = PrefsUtil.getString(
						VideoBBEngine.filterPrefKey, "");
				Bitmap preview = null;
				try {
					// The frame image is fetched at the output size, forced to exactly that size
					// and saved as the cover. The frame key is then pointed at the cover, or
					// cleared if saving fails.
					if (!TextUtils.isEmpty(currentThemeImage)) {
						preview = Glide.with(activity)
								.load(currentThemeImage).asBitmap()
								.into(VideoBBEngine.outputWidth, VideoBBEngine.outputHeight)
								.get();
						preview = Bitmap.createScaledBitmap(preview, VideoBBEngine.outputWidth,
								VideoBBEngine.outputHeight, true);
						File coverFile = new File(
								StoragePaths.stageThreeDir + PrefKeys.COVER_IMAGE_NAME);
						if (Constants.saveBitmap(activity, preview,
								coverFile, false)) {
							PrefsUtil.put(VideoBBEngine.framePrefKey,
									coverFile.getAbsolutePath());
						} else {
							PrefsUtil.remove(VideoBBEngine.framePrefKey);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					PrefsUtil.remove(VideoBBEngine.framePrefKey);
				} catch (ExecutionException e2) {
					e2.printStackTrace();
					PrefsUtil.remove(VideoBBEngine.framePrefKey);
				}
				try {
					// The filter is fetched at its own size, scaled to the output size, combined
					// with the frame when there is one, and saved over the same cover file. Its
					// key is then cleared so only the frame key names the merged cover.
					if (!TextUtils.isEmpty(currentFilter)) {
						Bitmap filterImage = Glide.with(activity)
								.load(currentFilter).asBitmap().into(-1, -1)
								.get();
						filterImage = Bitmap.createScaledBitmap(filterImage,
								VideoBBEngine.outputWidth, VideoBBEngine.outputHeight, true);
						if (preview != null) {
							filterImage = BitmapUtil.overlay(preview,
									filterImage);
						}
						if (filterImage != null) {
							File coverFile = new File(
									StoragePaths.stageThreeDir
											+ PrefKeys.COVER_IMAGE_NAME);
							if (Constants.saveBitmap(activity,
									filterImage, coverFile, false)) {
								PrefsUtil.put(VideoBBEngine.framePrefKey,
										coverFile.getAbsolutePath());
							} else {
								PrefsUtil.remove(VideoBBEngine.framePrefKey);
							}
						}
						PrefsUtil.remove(VideoBBEngine.filterPrefKey);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					PrefsUtil.remove(VideoBBEngine.filterPrefKey);
				} catch (ExecutionException e2) {
					e2.printStackTrace();
					PrefsUtil.remove(VideoBBEngine.filterPrefKey);
				}
				// The effect clip is used only if its local file exists. The key is pointed at the
				// looped output name before the command is sent.
				if (!TextUtils.isEmpty(currentEffect)
						&& new File(currentEffect).exists()) {
					String targetBase = StoragePaths.stageThreeDir
							+ PrefKeys.MERGED_NAME_BASE;
					PrefsUtil.put(VideoBBEngine.effectPrefKey,
							targetBase + PrefKeys.FORMAT_MP4);
					executeVideo(targetBase,
							Uri.parse(currentEffect), 0, 0, true);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (musicFile != null) {
					try {
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						retriever.setDataSource(musicFile
								.getAbsolutePath());
						int audioDuration = Integer
								.parseInt(retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
						retriever.release();
						// Short music is looped through a concat list that repeats the file. For
						// example, 95,000 ms of timeline and a 30,000 ms track give 4 lines.
						// Longer music is passed as is, with the timeline length.
						if (audioDuration < totalDuration) {
							int repeats = (int) Math.ceil((float) totalDuration
									/ audioDuration);
							String frameList = StoragePaths.stageThreeDir
									+ PrefKeys.AUDIO_LIST_NAME;
							String outAudio = StoragePaths.stageThreeDir
									+ PrefKeys.LOOP_PREFIX
									+ FileUtil.getBaseName(musicFile
											.getAbsolutePath());
							FileUtil.writeRepeatedLine(frameList,
									PrefKeys.CONCAT_LINE_START
											+ musicFile.getAbsolutePath() + '\'',
									repeats);
							ArrayList<String> concatCommands = FfmpegCommands
									.buildAudioConcat(frameList, outAudio);
							Bundle audioArgs = new Bundle();
							audioArgs.putStringArrayList(
									VideoBBEngine.currentCommandExtra,
									concatCommands);
							audioArgs.putString(VideoBBEngine.audioPathExtra,
									outAudio);
							audioArgs.putInt(VideoBBEngine.totalDurationExtra,
									totalDuration);
							audioArgs.putBoolean(VideoBBEngine.hasAudioExtra,
									true);
							Intent audioIntent = new Intent(activity,
									VideoBBEngine.class);
							audioIntent.putExtras(audioArgs);
							startService(audioIntent);
						} else {
							Bundle audioArgs2 = new Bundle();
							audioArgs2.putString(VideoBBEngine.audioPathExtra,
									musicFile.getAbsolutePath());
							audioArgs2.putInt(VideoBBEngine.totalDurationExtra,
									totalDuration);
							audioArgs2.putBoolean(VideoBBEngine.hasAudioExtra,
									true);
							Intent audioIntent2 = new Intent(activity,
									VideoBBEngine.class);
							audioIntent2.putExtras(audioArgs2);
							startService(audioIntent2);
						}
					} catch (Exception e2) {
						showExportError();
						e2.printStackTrace();
						return;
					}
				}
				ArrayList<String> images = new ArrayList<String>();
				// Every non-video entry here is a photo-group placeholder, so images gets one path
				// per group, in group order.
				// The group loop below relies on images.get(i) matching group i.
				for (int i = 0; i < processedItems.size(); i++) {
					VideoItem item = processedItems.get(i);
					String fileStageTwoPath = StoragePaths.stageTwoDir + PrefKeys.SEGMENT_NAME_PREFIX
							+ i;
					if (item.isVideo()) {
						executeVideo(fileStageTwoPath,
								item.getUri(),
								item.getStart(), item
										.getDuration(), false);
					} else {
						images.add(fileStageTwoPath);
					}
				}
				try {
					// Group indices run from 0 to size - 1 with no gaps, as buildProcessedItems
					// numbers them.
					if (!groupedItems.isEmpty()) {
						for (int i = 0; i < groupedItems
								.size(); i++) {
							ArrayList<VideoItem> tempList = groupedItems
									.get(i);
							File frameStageOneIndex = new File(stageOneDir,
									PrefKeys.FRAME_DIR_PREFIX + i);
							String targetMP4 = StoragePaths.stageTwoDir
									+ PrefKeys.SEGMENT_NAME_PREFIX + i;
							frameStageOneIndex.mkdirs();
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Only dimensions are decoded, and outWidth and outHeight feed the
							// scale command so no full bitmap is loaded.
							options.inJustDecodeBounds = true;
							float rotation = 0.0f;
							ArrayList<String> commands;
							if (tempList != null && !tempList.isEmpty()) {
								try {
									for (int index = 0; index < tempList
											.size(); index++) {
										BitmapFactory.decodeFile(
												tempList.get(index)
														.getUri()
														.getPath(),
												options);
										rotation = FileUtil.getRotation(tempList
												.get(index).getUri()
												.getPath());
										// Photos are scaled into the group's frame directory as
										// frames numbered from 1, in order, so the images-to-video
										// command can read them as a sequence.
										commands = FfmpegCommands.buildImageScale(
												tempList.get(index)
														.getUri()
														.getPath(),
												frameStageOneIndex
														+ PrefKeys.FRAME_SEPARATOR
														+ String.format(
																"%d",
																index + 1)
														+PrefKeys.FRAME_EXTENSION,
												VideoBBEngine.outputWidth, VideoBBEngine.outputHeight, options.outWidth,
												options.outHeight, rotation);
										Bundle videoArgs = new Bundle();
										videoArgs
												.putStringArrayList(
														VideoBBEngine.currentCommandExtra,
														commands);
										Intent serviceIntent = new Intent(
												activity,
												VideoBBEngine.class);
										serviceIntent.putExtras(videoArgs);
										startService(serviceIntent);
									}
									// the last image is written once more as a closing frame
									commands = FfmpegCommands.buildImageScale(
											tempList.get(tempList.size() - 1)
													.getUri()
													.getPath(),
											frameStageOneIndex
													+ PrefKeys.FRAME_SEPARATOR
													+ String.format(
															"%d",
															tempList
																	.size() + 1)
													+PrefKeys.FRAME_EXTENSION,
											VideoBBEngine.outputWidth, VideoBBEngine.outputHeight, options.outWidth,
											options.outHeight, rotation);
									Bundle videoArgs = new Bundle();
									videoArgs
											.putStringArrayList(
													VideoBBEngine.currentCommandExtra,
													commands);
									Intent serviceIntent = new Intent(
											activity, VideoBBEngine.class);
									serviceIntent.putExtras(videoArgs);
									startService(serviceIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Every photo in a group uses the first photo's duration in whole
								// seconds, so 4500 ms becomes 4. This local totalDuration hides
								// the field. For example, 3 photos at 4 s give 12.
								int delay = tempList.get(0)
										.getDuration() / 1000;
								int totalDuration = delay * tempList.size();
								ArrayList<String> toVideoCommands = FfmpegCommands
										.buildImagesToVideo(frameStageOneIndex.getAbsolutePath(),
												PrefKeys.FRAME_SEPARATOR,
												delay, targetMP4 + VideoBBEngine.outputExtension,
												2457600, totalDuration);

								// The group video is re-encoded into the segment path recorded for
								// its placeholder, with the TEMP suffix, as the follow-up command
								// of the same intent.
								ArrayList<String> reencodeCommands = FfmpegCommands
										.buildReencode(targetMP4 + VideoBBEngine.outputExtension,
												images.get(i)
														+ PrefKeys.TEMP_VIDEO_SUFFIX,
												30,
												1843200);
								Bundle videosArgs = new Bundle();
								videosArgs.putStringArrayList(
										VideoBBEngine.currentCommandExtra,
										toVideoCommands);
								videosArgs.putStringArrayList(
										VideoBBEngine.nextCommandExtra,
										reencodeCommands);
								Intent serviceIntent2 = new Intent(activity,
										VideoBBEngine.class);
								serviceIntent2.putExtras(videosArgs);
								startService(serviceIntent2);
							}
						}
					}
				} catch (Exception e2) {
					showExportError();
					e2.printStackTrace();
					return;
				} finally {
					// The progress dialog is closed whether the loop ended normally or by error.
					if (exportDialog.isShowing()) {
						exportDialog.dismiss();
					}
				}
				exportDone = true;
				// The ad is queued through postTask, and the progress screen is opened before this
				// activity finishes.
				postTask(new RunnableTask() {
					
					@Override
					public void run() {
						showAd();
					}
				});
			startActivity(new Intent(activity, VideoBBCreateProgress.class));
			activity.finish();
				
			}
			
		}.execute();
	}
	


	// Pairs the n-th photo of the timeline with the n-th returned item and replaces only its URI.
	// Extra returned items are ignored, and photos beyond the returned count keep their old URI.
	public void updatePhotoPaths(ArrayList<VideoItem> updatedItems) {
		if (updatedItems != null && !updatedItems.isEmpty()) {
			int index = 0;
			for (VideoItem item : videoItems) {
				if (!item.isVideo()
						&& index < updatedItems.size()) {
					item.setUri(updatedItems.get(
							index++).getUri());
				}
			}
			currentIndex = 0;
			this.sourceAdapter.setItems(this.videoItems);
			this.sourceList.setAdapter(this.sourceAdapter);
			loadVideos();
			if (videoItems.size() > 0) {
				emptyText.setVisibility(View.GONE);
			}
			loadVideos();
		}
	}

	// Sends every photo in timeline order, group 0 first, to the photo editor as request 15.
	// Nothing is sent when the timeline has no photos.
	private void openPhotoEditor() {
		try {
			ArrayList<VideoItem> tempList = new ArrayList<VideoItem>();
			buildProcessedItems();
			if (!groupedItems.isEmpty()) {
				for (int i = 0; i < groupedItems.size(); i++) {
					tempList.addAll(groupedItems
							.get(i));
				}
			}
			if (!tempList.isEmpty()) {
				Intent intent = new Intent(activity,
						VideoBBPhotoEditActivityVideoBB.class);
				intent.putParcelableArrayListExtra(
						PrefKeys.EXTRA_IMAGE_URIS_KEY, tempList);
				startActivityForResult(intent, 15);
			}
		} catch (Exception e) {
			AppLog.error(className, "Couldn't startPhotoEditor" + e.getMessage());
		}
	}

	private void openAudioEditor() {
		try {
			// With no track chosen, musicFile is null and this throws, and the catch below only
			// logs it.
			String path = musicFile.getAbsolutePath();
			Intent intent = new Intent(activity,
					VideoBBAudioEditActivityVideoBB.class);
			intent.setData(Uri.parse(path));
			startActivityForResult(intent, 11);
		} catch (Exception e) {
			AppLog.error(className, "Couldn't start AudioEditor" + e.getMessage());
		}
	}


	// Holding pauseLock while setting the flag keeps the PlaybackTask from missing a resume
	// between its check and its wait. Resuming does not restart the music directly, because the
	// next tick's seekMusic starts it again.
	public void setPaused(boolean pause) {
		synchronized (pauseLock) {
			paused = pause;
			pausePlayer();
			if (!paused) {
				pauseLock.notifyAll();
			}
		}
	}

	// Exceptions from a player in the wrong state are printed and not rethrown.
	public void stopPlayer(){
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void pausePlayer() {
		try {
			if (musicPlayer != null) {
				if (musicPlayer.isPlaying()) {
					musicPlayer.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// If previewPlayer.isPlaying() holds, calls pause() and pauses the music. Otherwise it pauses the photo
	// slideshow and shows the play button.
	public void togglePlayback() {
		try {
			if (previewPlayer != null && previewPlayer.isPlaying()) {
				previewPlayer.pause();
				pausePlayer();
			} else {
				setPaused(true);
				controllerButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Picker from 1 to 100 seconds, starting at the last chosen value. The value is written on
	// every change, even if the dialog is cancelled. OK sets every photo to that many seconds (5
	// gives 5000 ms) and restarts playback from the first item.
	public void showDurationDialog() {
		try {
			final Dialog selectTimeDialog = new Dialog(activity);
			selectTimeDialog.setTitle(getString(R.string.duration_slide_title));
			selectTimeDialog.setContentView(R.layout.videobb_number_picker);
			Button chooseTimeButton = (Button) selectTimeDialog
					.findViewById(R.id.np_ok);
			Button cancelButton = (Button) selectTimeDialog
					.findViewById(R.id.np_cancel);
			NumberPicker timePicker = (NumberPicker) selectTimeDialog
					.findViewById(R.id.np);
			timePicker.setMaxValue(100);
			timePicker.setMinValue(1);
			timePicker.setWrapSelectorWheel(false);
			timePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			timePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					secondsPerPhoto = newVal;
				}
			});
			timePicker.setValue(this.secondsPerPhoto);
			chooseTimeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (VideoItem videoItem : videoItems) {
						if (!videoItem.isVideo()) {
							videoItem
									.setDuration(secondsPerPhoto * 1000);
						}
					}
					recalculateTotalDuration();
					sourceAdapter.setItems(videoItems);
					selectTimeDialog.dismiss();
					if (videoItems != null && videoItems.size() > 0) {
						playItem(videoItems.get(0));
					}
				}

			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectTimeDialog.dismiss();
				}
			});
			selectTimeDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Handles taps in the effect strip by the active group. Frames and filters get a fresh overlay
	// and a stored path, effects are downloaded if needed, and position 0 removes the current
	// choice for the group.
	public void setupEffectList() {
		this.effectAdapter = new ImageAdapter(activity,
				this.effectList, this.effectImages,
				new SelectableRecyclerAdapter.OnItemActionListener<VideoBBMImageUri>() {

					@Override
					public void onItemClicked(View view, final VideoBBMImageUri model,
							final int position) {
						switch (currentGroup) {
						case VIDEO_FRAME:
							if (position != 0) {
								// Loops until the overlay is no longer a child, then builds a new
								// one, so no stale frame stays attached.
								while (frameOverlay != null
										&& rootFrame.indexOfChild(frameOverlay) >= 0) {
									rootFrame.removeView(frameOverlay);
								}
								createFrameOverlay();
								// The stored path is always the local frame file named after the
								// URL's last segment. If that file exists, the entry is pointed at
								// it so no download happens.
								String urlFull = StoragePaths.frameOverlayDir
										+ Uri.parse(model.getUrlFull())
												.getLastPathSegment();
								PrefsUtil.put(
										VideoBBEngine.framePrefKey, urlFull);
								File frameFile = new File(urlFull);
								if (frameFile.exists()) {
									model.setUrlFull(PrefKeys.FILE_PREFIX
											+ frameFile.getAbsolutePath());
								}
								loadOverlayImage(model,
										frameOverlay, frameFile,
										PrefKeys.GroupType.VIDEO_FRAME,
										position);
								return;
							}
							while (frameOverlay != null
									&& rootFrame.indexOfChild(frameOverlay) >= 0) {
								rootFrame.removeView(frameOverlay);
							}
							PrefsUtil
									.remove(VideoBBEngine.framePrefKey);
							// clearing the frame also clears the chosen effect
							PrefsUtil.remove(VideoBBEngine.effectPrefKey);
							return;
						case VIDEO_EFFECT:
							if (position != 0) {
								String clip;
								Uri uri = Uri.parse(model.getUrlFull());
								clip = StoragePaths.effectDir
										+ uri.getLastPathSegment();
								// An effect that is already downloaded is only recorded in
								// preferences, with no download.
								if (new File(clip).exists()) {
									ToastHelper
											.showRandomText(
													activity,
													getString(R.string.video_effect_added));
									PrefsUtil
											.put(VideoBBEngine.effectPrefKey, clip);
									return;
								}
								AsyncTask<Void, Long, Void> task = new AsyncTask<Void, Long, Void>() {
									@Override
									protected Void doInBackground(
											Void... params) {
										return downloadEffect(params);
									}

									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										showDownloadDialog();
									}

									protected Void downloadEffect(Void... params) {
										try {
											new FileDownloader()
													.download(
															model.getUrlFull(),
															new FileDownloader.DownloadListener() {

																@Override
																public void onError(
																		int errorCode,
																		String failMessage) {
	                                                                downloadDialog.dismiss();
	                                                                ToastHelper.showRandomText(activity, getString(R.string.videobb_fail) + failMessage );
																}

																@Override
																public void onSuccess(ResponseBody body) {
																	Uri uri = Uri
																			.parse(model.getUrlFull());
																	final String fileName = StoragePaths.effectDir
																			+ uri.getLastPathSegment();
																	// The file name comes from the URL, so a name that
																	// resolves outside the effect directory is rejected
																	// before anything is written.
																	if (!isWithinDir(StoragePaths.effectDir, new File(fileName))) {
																		onError(-1,
																				"Write File Errors");
																		return;
																	}
																	PrefsUtil
																			.put(VideoBBEngine.effectPrefKey,
																					fileName);
																	boolean result = PrefKeys
																			.writeResponse(
																					body,
																					fileName);
																	downloadDialog
																			.dismiss();
																	if (result) {
																		try {
																			// After the clip is saved, its thumbnail is fetched,
																			// stored in the thumbnail directory if the path
																			// stays inside it, and the strip entry is switched
																			// to the local files on the UI thread.
																			Bitmap preview = Glide
																					.with(activity)
																					.load(model.getUrlThuml())
																					.asBitmap()
																					.into(VideoBBEngine.outputWidth, VideoBBEngine.outputHeight)
																					.get();
																			final File outputFile = new File(
																					StoragePaths.effectThumbDir
																							+ Uri.parse(
																									model.getUrlThuml()).getLastPathSegment());
																			if (isWithinDir(StoragePaths.effectThumbDir, outputFile)) {
																				Constants
																						.saveBitmap(
																								activity,
																								preview,
																								outputFile,
																								false);
																			}
																			PrefsUtil
																					.put(VideoBBEngine.effectPrefKey, fileName);
																			ToastHelper
																					.showRandomText(
																							activity,
																							getString(R.string.video_effect_added));
																			runOnUiThread(new Runnable() {

																				@Override
																				public void run() {
																					updateEffectAt(
																							position,
																							PrefKeys.FILE_PREFIX
																									+ fileName,
																							PrefKeys.FILE_PREFIX
																									+ outputFile
																											.getAbsolutePath());
																				}
																			});
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	} else {
																		PrefsUtil
																				.remove(VideoBBEngine.effectPrefKey);
																		onError(-1,
																				"Write File Errors");
																	}

																}

																@Override
																public void onProgress(
																		long bytesRead,
																		long contentLength,
																		boolean done) {
																	// Percent of the content received. For example, 512
																	// of 2048 bytes gives 25.
																	int progress = (int) (bytesRead
																			* 100 / contentLength);
																	downloadDialog
																			.setProgress(progress);
																}
															});
										} catch (Exception e) {
											downloadDialog.dismiss();
										}
										return null;
									}
								};
								// HONEYCOMB and later run the download on the thread pool so it
								// does not queue behind serial tasks such as FrameExtractTask.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									task.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
								} else {
									task.execute((Void[]) null);
								}
								return;
							}
							PrefsUtil.remove(VideoBBEngine.effectPrefKey);
							return;
						case VIDEO_FILTER:
							if (position != 0) {
								// Same removal and rebuild as for frames, but the filter keeps its
								// own overlay and preference key.
								while (filterOverlay != null
										&& rootFrame
												.indexOfChild(filterOverlay) >= 0) {
									rootFrame.removeView(filterOverlay);
								}
								createFilterOverlay();
								String urlFull = StoragePaths.filterDir
										+ Uri.parse(model.getUrlFull())
												.getLastPathSegment();
								PrefsUtil.put(
										VideoBBEngine.filterPrefKey, urlFull);
								File filterFile = new File(urlFull);
								if (filterFile.exists()) {
									model.setUrlFull(PrefKeys.FILE_PREFIX
											+ filterFile.getAbsolutePath());
								}
								loadOverlayImage(model,
										filterOverlay, filterFile,
										PrefKeys.GroupType.VIDEO_FILTER,
										position);
								return;
							}
							while (filterOverlay != null
									&& rootFrame
											.indexOfChild(filterOverlay) >= 0) {
								rootFrame.removeView(filterOverlay);
							}
							PrefsUtil
									.remove(VideoBBEngine.filterPrefKey);
							return;
						default:
							return;
						}
					}

					@Override
					public void onItemMoved(int fromPosition, int toPosition) {
					}
				});
		// Keyboard navigation is turned off on the effect adapter before it is attached.
		this.effectAdapter.setKeyNavEnabled(false);
		this.effectList.setAdapter(effectAdapter);
	}

	// Points one strip entry at new full and thumbnail URLs, typically the local copies after a
	// download, and selects and scrolls to it.
	public void updateEffectAt(int position, String urlFull, String urlThuml) {
		this.effectImages.get(position).setUrlFull(
				urlFull);
		this.effectImages.get(position).setUrlThuml(
				urlThuml);
		this.effectAdapter.setItems(effectImages);
		this.effectAdapter.setSelectedPosition(position);
		this.effectList.scrollToPosition(position);
	}

	public void setupGroupList() {
		loadGroups();
		groupAdapter = new GroupAdapter(this,
				groupsRecycler, groupModels,
				new SelectableRecyclerAdapter.OnItemActionListener<GroupModel>() {

					@Override
					public void onItemClicked(View view, GroupModel model, int position) {
						// The tapped group is stored before dispatch, because the effect loaders
						// and click handlers read currentGroup later.
						currentGroup = model.getGroup();
						Intent toMusicSelector;
						switch (currentGroup) {
						case ADD_MEDIA:
							hideTrackPanel();
							// A new picker listener is passed on every launch, and the result
							// arrives as request 13.
							launchMediaPicker(new MediaPickerListener());
							return;
						case DURATION:
							try {
								// Playback is stopped before the duration tools are opened. A
								// photo opens the seconds dialog, and a video opens the frame
								// strip for trimming the picked clip.
								VideoItem item = videoItems.get(currentIndex);
								prepareExport();
								if (!item.isVideo()) {
									hideTrackPanel();
									showDurationDialog();
								} else {
									currentIndex = videoItems.indexOf(item);
									loadVideos();
									previewPlayer.reset();
									previewPlayer.setSource(item.getUri());
									panelSwitcher.show(R.id.video_thumb_store);
									startFrameExtraction(item);
								}
								return;
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						case EXPORT:
							panelSwitcher.show(R.id.export_option);
							return;
						case VIDEO_EFFECT:
							loadRemoteEffects(activity,
									"", PrefKeys.CATEGORY_EFFECT);
							return;
						case VIDEO_FILTER:
							loadRemoteEffects(activity,
									"", PrefKeys.CATEGORY_FILTER);
							return;
						case VIDEO_FRAME:
							loadRemoteEffects(activity, "",
									PrefKeys.CATEGORY_FRAME);
							return;
						// Themes only show a pending message here.
						case VIDEO_THEME:
							ToastHelper
									.showRandomText(
											activity,
											getString(R.string.pending));
							return;
						case EDIT_IMAGE:
							hideTrackPanel();
							openPhotoEditor();
							return;
						case MUSIC:
							// The music picker opens only when no track is chosen yet. Otherwise
							// the current track's panel is shown.
							if (musicFile == null) {
								toMusicSelector = new Intent(activity,
										VideoBBMusicSelectorActivity.class);
								startActivityForResult(toMusicSelector,
										14);
								return;
							}
							updateMusicLabel();
							return;
						default:
							return;
						}
					}

					@Override
					public void onItemMoved(int fromPosition, int toPosition) {
					}
				});
		this.groupsRecycler.setAdapter(groupAdapter);
	}

	// All four strips scroll horizontally. The source, group and effect strips get 5 dp spacing
	// and a fixed size, and the thumbnail strip gets neither.
	public void setupLayoutManagers() {
		LinearLayoutManager source = new LinearLayoutManager(this);
		source.setOrientation(LinearLayoutManager.HORIZONTAL);
		this.sourceList.setLayoutManager(source);
		sourceList.addItemDecoration(new ItemSpacingDecoration(
				DimenUtil.dpToPx(this, 5), 0));
		this.sourceList.setHasFixedSize(true);
		LinearLayoutManager group = new LinearLayoutManager(this);
		group.setOrientation(LinearLayoutManager.HORIZONTAL);
		this.groupsRecycler.setLayoutManager(group);
		groupsRecycler.addItemDecoration(new ItemSpacingDecoration(
				DimenUtil.dpToPx(this, 5), 0));
		this.groupsRecycler.setHasFixedSize(true);
		LinearLayoutManager effect = new LinearLayoutManager(
				this);
		effect.setOrientation(LinearLayoutManager.HORIZONTAL);
		this.effectList.setLayoutManager(effect);
		effectList.addItemDecoration(new ItemSpacingDecoration(
				DimenUtil.dpToPx(this, 5), 0));
		this.effectList.setHasFixedSize(true);
		LinearLayoutManager thumb = new LinearLayoutManager(this);
		thumb.setOrientation(LinearLayoutManager.HORIZONTAL);
		this.thumbList.setLayoutManager(thumb);
	}

	// Chooses an interstitial by the configured ad mode. In mixed mode a random 0 or 1 picks the
	// scheduled path or the loaded interstitial, and an unloaded interstitial also falls back to
	// the scheduled path.
	public void showAd() {
		if (AdSettings.getInstance().getAdMode()
				.equals(AppConstants.AD_MODE_ADMOB)
				&& interstitialAd2 != null) {
			if (AppConstants.isConnected(activity)) {
				if (interstitialAd2.isLoaded()) {
					interstitialAd2.show();
				} else {
					scheduleInterstitial(166);
				}
			}
		} else if (AdSettings.getInstance().getAdMode()
				.equals(AppConstants.AD_MODE_FACEBOOK) && fbBannerAd != null) {
			scheduleInterstitial(0);
		} else if (AdSettings.getInstance().getAdMode()
				.equals(AppConstants.AD_MODE_MIXED)
				&& AppConstants.isConnected(activity)) {
			try {
				int showFB = random.nextInt(2);
				if (showFB == 1) {
					scheduleInterstitial(0);
				} else if(interstitialAd2 != null && interstitialAd2.isLoaded()){
					interstitialAd2.show();
				}else{
					scheduleInterstitial(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Requests a load only when ads are on and the interstitial is neither loading nor loaded, so
	// repeated calls send no duplicate requests.
	public void loadAd() {
		if (interstitialAd2 != null && adsEnabled
				&& !interstitialAd2.isLoading()
				&& !interstitialAd2.isLoaded()) {
			interstitialAd2.loadAd(AppConstants.buildAdRequest(activity));
		}
	}

}
