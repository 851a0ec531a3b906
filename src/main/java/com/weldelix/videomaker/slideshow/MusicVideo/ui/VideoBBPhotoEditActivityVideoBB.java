/*
 * Runs a photo editor that steps through a list of video items one at a time: it layers each
 * item's image with stickers, borders, backgrounds, captions and paint, then saves a snapshot back
 * into the list. Tools are chosen in three levels: a group fills the level-1 tool list, a tool
 * fills the level-2 image list (often from a remote API), and a tap on a level-2 entry acts
 * according to currentTool. Each image layer is a LayerImageView inside panelLayer with a matching
 * entry in layerItems, and LayerSortTask re-sorts that list, restacks the views and picks the
 * touchable layer. doneMode tracks unsaved edits and decides whether switching items or leaving
 * first asks to save. SaveImageTask snapshots rootLayer, writes the file, then either loads the
 * item at pendingIndex or returns the list as the result.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.entertaiment.bubbleLib.BubbleMessage;
import com.entertaiment.bubbleLib.BubbleToast;
import com.entertaiment.bubbleLib.coolviews.BubbleChannelSlider;
import com.entertaiment.bubbleLib.dragsort.BubbleChannelDragSortListView;
import com.entertaiment.bubbleLib.progress.BubbleChannelNumberProgressBar;
import com.entertaiment.mediaselect.bean.VideoItem;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selnolor.entertaiment.ui.AdGui;
import com.selnolor.entertaiment.ui.AppState;
import com.selnolor.entertaiment.ui.ToastHelper;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.ResourceIds;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.ImageAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.GroupFunctionAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.LayerAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.SelectableRecyclerAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.VideoItemAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.model.VideoBBMImageUri;
import com.weldelix.videomaker.slideshow.MusicVideo.model.VideoBBMiniLayerItem;
import com.weldelix.videomaker.slideshow.MusicVideo.model.VideoBBStampImageOb;
import com.weldelix.videomaker.slideshow.MusicVideo.tool.BitmapUtils;
import com.weldelix.videomaker.slideshow.MusicVideo.tool.VideoBBEngine;
import com.weldelix.videomaker.slideshow.MusicVideo.widget.ColorPickerDialog;
import com.weldelix.videomaker.slideshow.MusicVideo.widget.LayerImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdSettings;
import unnamed.AppLog;
import unnamed.BorderDialog;
import unnamed.ConfirmSaveDialog;
import unnamed.Constants;
import unnamed.ContextMenuDialog;
import unnamed.ContextMenuItem;
import unnamed.DimenUtil;
import unnamed.HttpHelper;
import unnamed.IconIdGroups;
import unnamed.ImageBlur;
import unnamed.ItemSpacingDecoration;
import unnamed.AppConstants;
import unnamed.PaintDialog;
import unnamed.PanelSwitcher;
import unnamed.PrefsUtil;
import unnamed.RateDialog;
import android.text.TextUtils;
import unnamed.TextEditDialog;
import cz.msebera.android.httpclient.Header;

public class VideoBBPhotoEditActivityVideoBB extends VideoBBBaseActivity implements
		View.OnClickListener {
	/**
	 * True while there are no unsaved edits. Every editing path calls setDoneMode(false). Only a
	 * successful save, loadNextItem and the end of onCreate set it back to true.
	 */
	private boolean doneMode = true;
	/**
	 * Non-pro single slot filled by loadLayerImage with isFront false, with order 3. addLayer
	 * inserts new layers before it when it is still in layerItems.
	 */
	private VideoBBMiniLayerItem backLayerItem;
	private FrameLayout bgLayerFrame;
	/**
	 * Starts as Color.WHITE, which is the int -1. That is the same value applyBackground uses to
	 * mean "no background".
	 */
	private int bgColor = Color.WHITE;
	private String tag = this.getClass().getName();
	private ViewFlipper funFlipper;
	private PanelSwitcher flipperHelper;
	private GroupFunctionAdapter groupsAdapter;
	private RecyclerView groupsRecycler;
	/**
	 * Non-pro single slot filled by loadLayerImage with isFront true, with order 2. addLayer
	 * inserts new layers before it first.
	 */
	private VideoBBMiniLayerItem frontLayerItem;
	private GroupFunctionAdapter level1Adapter;
	private RecyclerView level1Recycler;
	private ImageAdapter level2Adapter;
	private RecyclerView level2Recycler;
	private ArrayList<VideoBBMImageUri> imageUris = new ArrayList<VideoBBMImageUri>();
	private ArrayList<VideoBBStampImageOb> groupItems = new ArrayList<VideoBBStampImageOb>();
	private BubbleChannelDragSortListView layerList;
	private ToggleButton layerToggle;
	private ToggleButton optionToggle;
	/**
	 * Remembers that the layer toggle hid the list, so that showToolbar does not show it again
	 * after a save.
	 */
	private boolean layerListHidden = false;
	/**
	 * Set only when hideToolbar actually hid a visible flipper, so that showToolbar restores the
	 * flipper in that case and no other.
	 */
	private boolean flipperWasHidden = false;
	private Button pickAlbumButton;
	private Button pickCameraButton;
	private Button saveButton;
	private Button backEditorButton;
	private List<VideoBBMiniLayerItem> layerItems = new ArrayList<VideoBBMiniLayerItem>();
	private LayerAdapter layerAdapter;
	private Uri currentUri = null;
	private BubbleChannelSlider opacitySlider;
	/**
	 * Index into layerItems of the layer the opacity slider edits. addLayer and appendLayer set
	 * it, and clearLayers resets it to 0.
	 */
	private int selectedLayerIndex = 0;
	private FrameLayout rootLayer;
	private FrameLayout panelLayer;
	private LayerImageView currentLayer;
	/**
	 * Full-size image of the current item, kept so that applyBackground(-2) can blur it. Only
	 * loads with isSource true replace it.
	 */
	private Bitmap sourceBitmap;
	private LinearLayout bgPanel;
	private LinearLayout saveProgressLayout;
	private LinearLayout flipperLayout;
	private LinearLayout optionToolLayout;
	private FrameLayout borderLayer;
	private TextView captionView;
	private ConfirmSaveDialog exitDialog;
	private BubbleChannelNumberProgressBar loadProgress;
	private GoogleProgressBar flipperProgress;
	private BubbleChannelSlider marginVerticalSlider;
	private BubbleChannelSlider marginHorizontalSlider;
	private ArrayList<VideoBBStampImageOb> toolItems = new ArrayList<VideoBBStampImageOb>();
	private VideoBBPhotoEditActivityVideoBB activity;
	private Activity context = this;
	private Constants.ToolType currentTool;
	private Constants.GroupType currentGroup;
	private ImageView backFlipView;
	private boolean borderApplied;
	private LayerImageView babyLayer;
	private LayerImageView effectLayer;
	private ImageView placeholderView;
	private PaintDialog paintTool;
	/**
	 * Frame drawable ids in the order selectTool(BORDER) found them. Level-2 position p uses entry
	 * p-1, because position 0 is the "no border" entry.
	 */
	private List<Integer> borderResIds = new ArrayList<Integer>();
	/**
	 * Read from preferences in onCreate. When false, layers with order 2 and 3 can't be selected
	 * and are kept in sorted order.
	 */
	private boolean isPro;
	private int marginVertical = 0;
	private int marginHorizontal = 0;
	private boolean firstLoad = true;

	/**
	 * Updates the flag and the save button's icon together: the done icon while nothing is
	 * pending, the save icon once something has changed.
	 */
	public void setDoneMode(boolean done) {
		doneMode = done;
		if (doneMode) {
			saveButton.setBackgroundResource(R.drawable.ic_action_done);
		} else {
			saveButton
					.setBackgroundResource(R.drawable.videobb_btn_op_save_photo);
		}
	}

	public int getSelectedLayerIndex() {
		return selectedLayerIndex;
	}

	public void setSelectedLayerIndex(int selectedLayerIndex) {
		this.selectedLayerIndex = selectedLayerIndex;
	}

	/**
	 * Sets equal top and bottom margins on rootLayer from the measured size of bgLayerFrame, and
	 * moves the vertical margin slider to match. For example, w 1080 and h 1920 give (1920-1080)/2
	 * = 420 px on each side. The int division drops any odd pixel, so h-w = 5 gives 2. When the
	 * frame is wider than it is tall, the margin is negative. The measured size is 0 until layout
	 * has run, which is why this is called after the first load animation ends.
	 */
	public void fixResolution() {
		int w = bgLayerFrame.getMeasuredWidth();
		int h = bgLayerFrame.getMeasuredHeight();

		int margin = (Math.round(h - w) / 2);

		AppLog.debug(tag, bgLayerFrame.getMeasuredWidth() + "x"
				+ bgLayerFrame.getMeasuredHeight() + "fixReslution: " + margin);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				rootLayer.getLayoutParams());
		params.setMargins(0, margin, 0, margin);
		rootLayer.setLayoutParams(params);
		marginVerticalSlider.setValue(margin);
	}

	
	/**
	 * Backs the strip of video items at the bottom. It is created only when the intent carries a
	 * non-empty VIDEO_ITEMS list.
	 */
	private VideoItemAdapter editsAdapter;
	private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
	/**
	 * currentIndex is the item being edited. pendingIndex is the item to load next once the
	 * current one is saved or confirmed. loadNextItem copies pendingIndex into currentIndex.
	 */
	private int currentIndex = 0;
	private int pendingIndex = 0;
	/**
	 * Drag-and-drop in the layer list. Only real moves start a LayerSortTask, which moves the
	 * entry and restacks the views.
	 */
	private BubbleChannelDragSortListView.DropListener dragListener = new BubbleChannelDragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				new LayerSortTask(from, to).execute();
			}
		}
	};
	private RecyclerView imageEditsRecycler;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videobb_activity_photo_editor);
		if (AppConstants.isAllowed(this)) {
			activity = this;
			firstLoad = true;
			bindViews();
			// The bounds check uses the list's checked position, but the alpha is written to the
			// layer at getSelectedLayerIndex(). Any change marks the image as unsaved.
			opacitySlider
					.setOnValueChangedListener(new BubbleChannelSlider.OnValueChangedListener() {
						@Override
						public void onValueChanged(int value) {
							if (layerItems.size() > 0
									&& layerList.getCheckedItemPosition() >= 0
									&& layerList.getCheckedItemPosition() < layerItems
											.size()) {
								layerItems.get(getSelectedLayerIndex())
										.getImageLayer().setAlpha(value);
								setDoneMode(false);
							}

						}
					});
			marginVerticalSlider.setValue(marginVertical);
			// Each margin slider stores its own axis and then rebuilds rootLayer's params from the
			// current ones with both stored margins. Top and bottom always stay equal, as do left
			// and right.
			marginVerticalSlider
					.setOnValueChangedListener(new BubbleChannelSlider.OnValueChangedListener() {
						@Override
						public void onValueChanged(int value) {
							marginVertical = value;
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									rootLayer.getLayoutParams());
							params.setMargins(marginHorizontal, marginVertical,
									marginHorizontal, marginVertical);
							rootLayer.setLayoutParams(params);
						}
					});
			marginHorizontalSlider.setValue(marginHorizontal);
			marginHorizontalSlider
					.setOnValueChangedListener(new BubbleChannelSlider.OnValueChangedListener() {
						@Override
						public void onValueChanged(int value) {
							marginHorizontal = value;
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									rootLayer.getLayoutParams());
							params.setMargins(marginHorizontal, marginVertical,
									marginHorizontal, marginVertical);
							rootLayer.setLayoutParams(params);
						}
					});
			flipperHelper = new PanelSwitcher(activity, funFlipper, 4);

			loadGroups(); // load the main groups
		} else {
			// Without the bound views nothing below can run, so the screen closes.
			finish();
			return;
		}

		// Group tap: selectGroup refills the level-1 tool list, or for BACKGROUND goes straight to
		// level 2.
		groupsAdapter = new GroupFunctionAdapter(context, groupsRecycler, groupItems,
				new SelectableRecyclerAdapter.OnItemActionListener<VideoBBStampImageOb>() {
					@Override
					public void onItemClicked(View view, VideoBBStampImageOb g,
							int position) {
						selectGroup(g.getmGroup());
					}

					@Override
					public void onItemMoved(int from, int to) {
					}
				});
		groupsRecycler.setAdapter(groupsAdapter);

		// init level 1
		level1Adapter = new GroupFunctionAdapter(context, level1Recycler, toolItems,
				new SelectableRecyclerAdapter.OnItemActionListener<VideoBBStampImageOb>() {

					@Override
					public void onItemClicked(View view, VideoBBStampImageOb g,
							int position) {
						selectTool(g.getToolType());
					}

					@Override
					public void onItemMoved(int from, int to) {
					}

				});
		level1Recycler.setAdapter(level1Adapter);
		// init level 2
		level2Adapter = new ImageAdapter(context, level2Recycler, imageUris,
				new SelectableRecyclerAdapter.OnItemActionListener<VideoBBMImageUri>() {

					@Override
					public void onItemClicked(View view,
							VideoBBMImageUri vbbmImageUri, final int position) {
						LayerImageView uriLayer;
						switch (currentTool) {
						case BACKGROUND:
							// For BACKGROUND, selectGroup put two fixed entries first: position 0
							// clears the background and position 1 opens the color picker.
							// Positions 2 and up are fetched images.
							if (position == 0) {
								applyBackground(-1);
							} else if (position == 1) {
								pickBgColor(); // pick a background color
							} else {
								setBackgroundUri(vbbmImageUri);
							}
							setDoneMode(false);
							break;

						case TEXT:
							new TextEditDialog(activity, Constants.EditMode.TEXT,
									imageUris.get(position), imageUris).show();
							setDoneMode(false);
							break;
						case BORDER:
							// Position 0 is the "no border" entry. Other positions map to
							// borderResIds[position-1]. For example, position 3 uses the third
							// frame found. The check position <= size keeps that index in range.
							if (position == 0) {
								borderApplied = false;
								borderLayer
										.setBackgroundResource(R.drawable.videobb_no_pixel);
							} else {
								captionView.setBackgroundColor(bgColor);
								// set border
								if (!borderResIds.isEmpty() && position >= 0
										&& position <= borderResIds.size()) {
									int borderRes = borderResIds
											.get(position - 1);
									if (borderRes != -1
											&& borderLayer != null) {
										borderLayer
												.setBackgroundResource(borderRes);

									}
									// A frame is multiplied by the current background color, so it
									// takes that tint. White (-1) is skipped because multiplying
									// by white changes nothing.
									if (bgColor != Color.WHITE) {
										borderLayer
												.getBackground()
												.setColorFilter(
														bgColor,
														android.graphics.PorterDuff.Mode.MULTIPLY);
									}
									borderApplied = true;
								}

							}

							setDoneMode(false);
							break;
						case EFFECTS:
							// Pro users get a new, separate layer for every tap. Other users have
							// one effect slot: the previous effect view is removed, and the new
							// one is not touchable and goes into the back slot (order 3).
							if (isPro) {
								loadLayerImageSimple(vbbmImageUri, new LayerImageView(context, panelLayer, true,
										true));
							} else {
								if (effectLayer != null
										&& panelLayer
												.indexOfChild(effectLayer) >= 0) {
									panelLayer.removeView(effectLayer);
								}
								effectLayer = new LayerImageView(context, panelLayer,
										true, true);
								effectLayer.setClickable(false);
								effectLayer.setTouch(false);
								loadLayerImage(vbbmImageUri, effectLayer, false);
							}

							setDoneMode(false);
							break;
						case BABYDISPLAY:
						case BABYSCHOOL:
						case BABYOTHER:
							// Same single-slot rule as EFFECTS, but these fill the front slot
							// (order 2).
							if (isPro) {
								loadLayerImageSimple(vbbmImageUri, new LayerImageView(context, panelLayer, true,
										true));
							} else {
								if (babyLayer != null
										&& panelLayer.indexOfChild(babyLayer) >= 0) {
									panelLayer.removeView(babyLayer);
								}
								babyLayer = new LayerImageView(context, panelLayer,
										true, true);
								babyLayer.setClickable(false);
								babyLayer.setTouch(false);
								loadLayerImage(vbbmImageUri, babyLayer, true);
							}

							setDoneMode(false);
							break;
						// Every other tool adds a new touchable-by-default sticker layer on top.
						default:
							uriLayer = new LayerImageView(context, panelLayer, false,
									false);
							loadLayerImageSimple(vbbmImageUri, uriLayer);
							setDoneMode(false);
							break;
						}

					}

					@Override
					public void onItemMoved(int from, int to) {

					}
				});
		level2Adapter.setKeyNavEnabled(false);
		level2Recycler.setAdapter(level2Adapter);

		// layer Adapter
		layerAdapter = new LayerAdapter(activity,
				R.layout.videobb_item_mini_layer, layerItems);
		layerList.setAdapter(layerAdapter);
		layerList.setChoiceMode(BubbleChannelDragSortListView.CHOICE_MODE_SINGLE);
		// Non-pro users can't select the front and back slot layers (orders 2 and 3), so a tap on
		// them does nothing. Otherwise, touch is turned off on every layer and turned on for the
		// tapped one only.
		layerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {

				VideoBBMiniLayerItem layerItem = layerAdapter
						.getLayer(position);
				if (isPro
						|| (layerItem.getOrder() != 2 && layerItem
								.getOrder() != 3)) {

					for (VideoBBMiniLayerItem layer : layerItems) {
						layer.getImageLayer().setClickable(false);
						layer.getImageLayer().setTouch(false);
					}
					layerItem.getImageLayer().setClickable(true);
					layerItem.getImageLayer().setTouch(true);
					layerItem.getImageLayer().requestFocus();
					hideOpacitySlider();
				}

			}

		});
		layerList.setDropListener(dragListener);
		// Checked means hidden. layerListHidden keeps that choice across hideToolbar and
		// showToolbar.
		layerToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						if (isChecked) {
							layerListHidden = true;
							layerList.setVisibility(View.GONE);
						} else {
							layerListHidden = false;
							layerList.setVisibility(View.VISIBLE);
						}
					}
				});

		optionToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						// Visibility is switched from the layout's current state, not from
						// isChecked, so the toggle always reverses whatever is showing.
						if (optionToolLayout.getVisibility() != View.GONE) {
							Animation animation = AnimationUtils.loadAnimation(
									activity, R.anim.entertaiment_trans2_out_animation_left);
							optionToolLayout.setAnimation(animation);
							optionToolLayout.setVisibility(View.GONE);
						} else {

							optionToolLayout.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(
									activity, R.anim.entertaiment_trans2_in_animation_right);
							optionToolLayout.setAnimation(animation);
						}
					}
				});

		// Makes sure the option tools start visible, sliding them in if the layout left them
		// hidden.
		if (optionToolLayout.getVisibility() != View.VISIBLE) {
			optionToggle.setChecked(false);
			optionToolLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.entertaiment_trans2_in_animation_right);
			optionToolLayout.setAnimation(animation);
		}

		isPro = PrefsUtil.getBoolean(Constants.PREF_PRO, false);
		
		
		// Two entry modes. A shared single image (ACTION_SEND of an image type) is loaded once
		// from EXTRA_STREAM. Otherwise the VIDEO_ITEMS list drives the editor, one item at a time.
		if (getIntent() != null) {
			if (getIntent().getAction() != null
					&& getIntent().getType() != null
					&& getIntent().getAction().equals(Intent.ACTION_SEND)
					&& getIntent().getType().startsWith("image/")) {

				currentUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
				if(currentUri!=null){
					loadImageFromUri(currentUri, false, false);
				}
			}else{
				videoItems = getIntent().getParcelableArrayListExtra(
						Constants.VIDEO_ITEMS);
				
				if(videoItems!=null && !videoItems.isEmpty()){
					editsAdapter = new VideoItemAdapter(context,
							imageEditsRecycler,
							videoItems,
							new SelectableRecyclerAdapter.OnItemActionListener<VideoItem>() {
								@Override
								public void onItemClicked(View view,
										VideoItem item, int position) {
									// A tap in the item strip records the target first. If edits
									// are pending, ConfirmSaveDialog handles the switch. If not,
									// the target loads at once.
									pendingIndex = position;
									if(!doneMode){
										 exitDialog =new ConfirmSaveDialog(activity, false);
										 if(!exitDialog.isShowing()){
											 exitDialog.show();
										 }
									}else{
										loadNextItem();
									}

								}

								@Override
								public void onItemMoved(int from,
										int to) {
									
								}
							});
					editsAdapter.setKeyNavEnabled(false);
					imageEditsRecycler.setAdapter(editsAdapter);
					pendingIndex =0;
					currentIndex = 0;
					currentUri = videoItems.get(currentIndex).getUri();
					// finish is true for this first load. When its animation ends, fixResolution
					// runs and loadNextItem reloads item 0 (pendingIndex is 0) with finish false,
					// so the layout is fixed once before editing starts.
					loadImageFromUri(currentUri, true, true);
				}
			}
		}
		setDoneMode(true);
		// Starts with no group: both tool lists are empty and the flipper opens at level 1.
		selectGroup(null);

	}
	
	/**
	 * Hands the whole list back, including any uris replaced by saves, and closes the screen.
	 */
	public void returnResult(){
		Intent returnIntent =  new Intent();
		returnIntent.putExtra(Constants.VIDEO_ITEMS, videoItems);
		setResult(RESULT_OK,returnIntent);
		finish();
	}
	/**
	 * Does nothing once pendingIndex reaches the end of the list. Otherwise it drops all layers,
	 * reloads the chosen item as the new source with finish false, and highlights it in the strip.
	 */
	public void loadNextItem(){
		if(pendingIndex <videoItems.size()){
			setDoneMode(true);
			clearLayers();
			currentIndex =pendingIndex;
			currentUri = videoItems.get(currentIndex).getUri();
			loadImageFromUri(currentUri, true, false);
			selectEditItem(currentIndex);
		}
		
	}
	
	/**
	 * Takes every layer view out of panelLayer and empties the list. frontLayerItem and
	 * backLayerItem keep their old references, but addLayer checks contains() first, so stale ones
	 * are ignored.
	 */
	public void clearLayers() {
		setSelectedLayerIndex(0);
		for(VideoBBMiniLayerItem item : layerItems){
			removeChildView(item.getImageLayer());
		}
		layerItems.clear();
		bgPanel.setBackgroundColor(Color.TRANSPARENT);
		layerAdapter.notifyDataSetChanged();
	}
	public void selectEditItem(int index){
		editsAdapter.setSelectedPosition(index);
		imageEditsRecycler.scrollToPosition(index);
		
	}

	public void bindViews() {

		// bind views
		placeholderView = new ImageView(activity);
		backFlipView = (ImageView) findViewById(R.id.btn_back_flip);
		flipperLayout = (LinearLayout) findViewById(R.id.layout_flipper);

		optionToolLayout = (LinearLayout) findViewById(R.id.layout_option_tool);

		flipperProgress = (GoogleProgressBar) findViewById(R.id.progressbar_circular_flipper);
		saveProgressLayout = (LinearLayout) findViewById(R.id.layout_progress_save); 
		rootLayer = (FrameLayout) findViewById(R.id.root_layer);
		bgLayerFrame = (FrameLayout) findViewById(R.id.layout_bg);
		funFlipper = (ViewFlipper) findViewById(R.id.vf_fun2);
		pickAlbumButton = (Button) findViewById(R.id.btn_pick_album);
		pickCameraButton = (Button) findViewById(R.id.btn_pick_camera);
		saveButton = (Button) findViewById(R.id.btn_save_photo);
		backEditorButton = (Button) findViewById(R.id.btn_back_videoeditor);
		panelLayer = (FrameLayout) findViewById(R.id.include_panel);
		bgPanel = (LinearLayout) findViewById(R.id.bg_panel);
		borderLayer = (FrameLayout) findViewById(R.id.border_panel);
		captionView = (TextView) findViewById(R.id.tv_caption_field);

		optionToggle = (ToggleButton) findViewById(R.id.btn_toggle_option);
		layerToggle = (ToggleButton) findViewById(R.id.btn_toggle_layer);
		layerList = (BubbleChannelDragSortListView) findViewById(R.id.list_layer_preview);
		opacitySlider = (BubbleChannelSlider) findViewById(R.id.slider_opacity);
		marginVerticalSlider = (BubbleChannelSlider) findViewById(R.id.root_margin_size_height);
		marginHorizontalSlider = (BubbleChannelSlider) findViewById(R.id.root_margin_size_width);
		loadProgress = (BubbleChannelNumberProgressBar) findViewById(R.id.progress_loader);
		// recyclers
		level1Recycler = (RecyclerView) findViewById(R.id.rv_level1);
		groupsRecycler = (RecyclerView) findViewById(R.id.rv_groups_edit_img);
		level2Recycler = (RecyclerView) findViewById(R.id.rv_level2);
		imageEditsRecycler = (RecyclerView) findViewById(R.id.rv_image_edits);
		// Must run after the recyclers are found above, since it sets their layout managers.
		setupRecyclerViews();
		// add clicklistener
		captionView.setOnClickListener(this);
		pickAlbumButton.setOnClickListener(this);
		pickCameraButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		backEditorButton.setOnClickListener(this);
		backFlipView.setOnClickListener(this);
	}

	public void setupRecyclerViews() {
		// All four lists scroll horizontally with a 5 dp gap between items. setHasFixedSize is
		// allowed because changes to their content don't resize the lists themselves.
		LinearLayoutManager groupsLayoutManager = new LinearLayoutManager(this);
		groupsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		groupsRecycler.setLayoutManager(groupsLayoutManager);
		groupsRecycler.addItemDecoration(new ItemSpacingDecoration(DimenUtil.dpToPx(
				this, 5), 0));

		groupsRecycler.setHasFixedSize(true);

		LinearLayoutManager level1LayoutManager = new LinearLayoutManager(this);
		level1LayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		level1Recycler.setLayoutManager(level1LayoutManager);
		level1Recycler.addItemDecoration(new ItemSpacingDecoration(DimenUtil.dpToPx(
				this, 5), 0));
		level1Recycler.setHasFixedSize(true);
		LinearLayoutManager level2Manager = new LinearLayoutManager(this);
		level2Manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		level2Recycler.setLayoutManager(level2Manager);
		level2Recycler.addItemDecoration(new ItemSpacingDecoration(DimenUtil.dpToPx(
				this, 5), 0));
		level2Recycler.setHasFixedSize(true);
		LinearLayoutManager editsManager = new LinearLayoutManager(this);
		editsManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		imageEditsRecycler.setLayoutManager(editsManager);
		imageEditsRecycler.addItemDecoration(new ItemSpacingDecoration(
				DimenUtil.dpToPx(this, 5), 0));
		imageEditsRecycler.setHasFixedSize(true);
	}

	/**
	 * Opens the slider at full opacity (255). It does not read the current alpha of the selected
	 * layer.
	 */
	public void showOpacitySlider() {
		opacitySlider.setValue(255);
		opacitySlider.setVisibility(View.VISIBLE);
	}

	public void hideOpacitySlider() {
		opacitySlider.setVisibility(View.GONE);
	}

	/**
	 * Hides the controls during a save so that the snapshot and the screen show only the picture.
	 */
	public void hideToolbar() {
		pickAlbumButton.setVisibility(View.GONE);
		pickCameraButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		backEditorButton.setVisibility(View.GONE);
		layerList.setVisibility(View.GONE);
		if (flipperLayout.getVisibility() == View.VISIBLE) {
			flipperWasHidden = true;
			flipperLayout.setVisibility(View.GONE);
		}
	}

	public void showToolbar() {
		pickAlbumButton.setVisibility(View.VISIBLE);
		pickCameraButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		backEditorButton.setVisibility(View.VISIBLE);
		if (!layerListHidden) {
			layerList.setVisibility(View.VISIBLE);
		}
		if ((flipperLayout.getVisibility() != View.VISIBLE)) {
			if (flipperWasHidden) {
				flipperWasHidden = false;
				flipperLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The i-th name in R.array.groups pairs with the i-th group icon and the i-th GroupType
	 * constant. Both of those must have at least as many entries as the string array, or indexing
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void loadGroups() {
		groupItems.clear();
		// load group
		String[] groups = getResources().getStringArray(R.array.groups);
		Constants.GroupType[] groupTypes = Constants.GroupType
				.values();
		for (int i = 0; i < groups.length; i++) {
			VideoBBStampImageOb gi = new VideoBBStampImageOb(
					IconIdGroups.PHOTO_GROUP_ICON_IDS[i], groups[i], groupTypes[i]);
			groupItems.add(gi);
		}

	}

	public void showTipDialog() {
		// A transparent dialog with no title, whose overlay fills it. A tap anywhere on the
		// overlay closes it.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {

			}
		});

		LayoutInflater layoutInflater = this.getLayoutInflater();
		View overlay = layoutInflater.inflate(
				R.layout.videobb_dialog_tip, null);
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.addContentView(overlay, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		dialog.show();
	}

	/**
	 * Frame tools start at ToolType index 0, so the i-th frame string maps to
	 * ToolType.values()[i].
	 */
	public void loadFrameItems() {
		toolItems.clear();
		Constants.ToolType[] toolTypes = Constants.ToolType
				.values();
		String[] frameItems = getResources().getStringArray(
				R.array.tools_fnc_groups_frames);
		for (int i = 0; i < frameItems.length; i++) {
			VideoBBStampImageOb gi = new VideoBBStampImageOb(
					IconIdGroups.FRAME_ICON_IDS[i], frameItems[i], toolTypes[i]);

			toolItems.add(gi);
		}
	}

	/**
	 * Tool strings map to ToolType from index 3. For example, the second tool string (i = 1)
	 * becomes ToolType.values()[4].
	 */
	public void loadToolItems() {
		toolItems.clear();
		Constants.ToolType[] toolTypes = Constants.ToolType
				.values();
		String[] toolItemsString = getResources().getStringArray(
				R.array.tools_fnc_groups_tools);
		for (int i = 0; i < toolItemsString.length; i++) {
			VideoBBStampImageOb gi = new VideoBBStampImageOb(
					IconIdGroups.TOOL_ICON_IDS[i], toolItemsString[i], toolTypes[i + 3]);
			toolItems.add(gi);
		}
	}

	/**
	 * Style strings map to ToolType from index 10. For example, i = 2 gives ToolType.values()[12].
	 */
	public void loadStyleItems() {
		toolItems.clear();
		Constants.ToolType[] toolTypes = Constants.ToolType
				.values();
		String[] styleItems = getResources().getStringArray(
				R.array.tools_fnc_groups_styles);
		for (int i = 0; i < styleItems.length; i++) {
			VideoBBStampImageOb gi = new VideoBBStampImageOb(
					IconIdGroups.STYLE_ICON_IDS[i], styleItems[i], toolTypes[i + 10]);
			toolItems.add(gi);
		}
	}

	/**
	 * Sticker strings map to ToolType from index 14.
	 */
	public void loadStickerItems() {
		toolItems.clear();
		Constants.ToolType[] toolTypes = Constants.ToolType
				.values();
		String[] stickerItems = getResources().getStringArray(
				R.array.tools_fnc_groups_sticker);
		for (int i = 0; i < stickerItems.length; i++) {
			VideoBBStampImageOb gi = new VideoBBStampImageOb(
					IconIdGroups.STICKER_ICON_IDS[i], stickerItems[i], toolTypes[i + 14]);
			toolItems.add(gi);
		}
	}

	/**
	 * Other strings map to ToolType from index 35. The enum must have at least 35 + length
	 * constants.
	 */
	public void loadOtherItems() {
		toolItems.clear();
		Constants.ToolType[] toolTypes = Constants.ToolType
				.values();
		String[] otherItems = getResources().getStringArray(
				R.array.tools_fnc_groups_others);
		for (int i = 0; i < otherItems.length; i++) {

			VideoBBStampImageOb gi = new VideoBBStampImageOb(
					IconIdGroups.OTHER_ICON_IDS[i], otherItems[i], toolTypes[i + 35]);
			toolItems.add(gi);
		}
	}

	public int getBgColor() {
		return bgColor;
	}

	/**
	 * The picker starts at the current background color. A pick goes through applyBackground, and
	 * a cancel leaves everything unchanged.
	 */
	void pickBgColor() {
		ColorPickerDialog pickDialog = new ColorPickerDialog(this, this.bgColor, false,
				new ColorPickerDialog.ColorPickListener() {

					@Override
					public void onColorPicked(ColorPickerDialog dialog, int color) {
						applyBackground(color);

					}

					@Override
					public void onCancel(ColorPickerDialog dialog) {

					}
				});
		pickDialog.showDialog();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		if (opacitySlider.getVisibility() != View.GONE) {
			hideOpacitySlider();
		}

		if (funFlipper.getCurrentView().getId() != R.id.layout_fun2_level1
				&& !toolItems.isEmpty()) {
			flipperHelper
					.flipBackTo(R.id.layout_fun2_level1);
		} else {
			if (flipperLayout.getVisibility() != View.GONE) {
				flipperLayout.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.entertaiment_scale_out_vf);
				flipperLayout.startAnimation(animation);
			} else {
				if (!doneMode) {
					exitDialog = new ConfirmSaveDialog(activity,true);
					if(!exitDialog.isShowing()){
						exitDialog.show();
					}
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * Both item lists are emptied and the adapters reset before anything loads, so no stale
	 * entries from the previous group stay visible.
	 */
	public void selectGroup(Constants.GroupType groupType) {
		toolItems.clear();
		imageUris.clear();
		level2Adapter.setItems(imageUris);
		level1Adapter.setItems(toolItems);
		flipperProgress.setVisibility(View.GONE); // hide progressbar
		currentGroup = groupType;
		if (groupType != null) switch (groupType) {
		// BACKGROUND has no level-1 tools. It sets the tool itself, seeds the two fixed entries
		// that the level-2 click handler expects at positions 0 and 1, and lets loadRemoteStickers
		// flip to level 2. The early return skips the flip back to level 1 below.
		case BACKGROUND:
			currentTool = Constants.ToolType.BACKGROUND;
			imageUris.clear();
			imageUris.add(new VideoBBMImageUri(R.drawable.videobb_icon_delete, true));
			imageUris.add(new VideoBBMImageUri(R.drawable.videobb_icon_plain_box, true));
			loadRemoteStickers(this, "", Constants.CATEGORY_BACKGROUND);
			flipperLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.entertaiment_scale_in_vf);
			flipperLayout.startAnimation(animation);
			return;
		case FRAMES:
			loadFrameItems();
			break;
		case TOOLS:
			loadToolItems();
			break;
		case STYLES:
			loadStyleItems();
			break;
		case STICKER:
			loadStickerItems();
			break;
		case OTHER:
			loadOtherItems();
			break;
		default:
			break;
		}
		level1Adapter.setItems(toolItems); // bind adapter to level 1 recycler
		// show flipper default
		flipperLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.entertaiment_scale_in_vf);
		flipperLayout.startAnimation(animation);
		flipperHelper
				.flipTo(R.id.layout_fun2_level1);
	}

	/**
	 * Resets level 2, then fills it. Most tools ask the remote API for a category, and
	 * loadRemoteStickers appends to whatever entries were seeded here first.
	 */
	public void selectTool(Constants.ToolType toolType) {
		imageUris.clear();
		level2Adapter.setItems(imageUris);
		currentTool = toolType;
		switch (toolType) {
		case TEXT:
			// Position 0 is a plain box. The text dialog receives the entry that was tapped.
			imageUris.add(new VideoBBMImageUri(R.drawable.videobb_icon_plain_box, true));
			loadRemoteStickers(this, "", Constants.CATEGORY_TEXT);
			break;
		case EFFECTS:
			loadRemoteStickers(this, "", Constants.CATEGORY_EFFECTS);
			break;
		case BABYOTHER:
			loadRemoteStickers(this, "", Constants.CATEGORY_BABY_OTHER);
			break;
		case BABYSCHOOL:
			loadRemoteStickers(this, "", Constants.CATEGORY_BABY_SCHOOL);
			break;
		case BABYDISPLAY:
			loadRemoteStickers(this, "", Constants.CATEGORY_BABY_DISPLAY);
			break;

		// Borders are bundled drawables, not fetched. Each field of ResourceIds.Drawables whose
		// name has a border prefix becomes a thumbnail entry or a frame id.
		case BORDER:
			flipperHelper
					.flipTo(R.id.layout_fun2_level2);
			flipperProgress.setVisibility(View.VISIBLE);

			// border resources are looked up by their field name prefix
			Field[] fields = ResourceIds.Drawables.class.getFields();
			int id = -1;
			String borderName = "";

			borderResIds.clear();
			try {
				imageUris.add(new VideoBBMImageUri(R.drawable.videobb_no_photo, true));
				for (Field field : fields) {
					id = -1;
					borderName = field.getName();
					// border thumbnails
					if (borderName.startsWith(Constants.BORDER_THUMB_PREFIX)) {
						// For a static field the argument to getInt is ignored, so this just reads
						// the resource id.
						id = field.getInt(field);
						// Thumbnails and frame ids are collected in the same pass. The k-th
						// thumbnail therefore pairs with the k-th frame only when both prefixes'
						// fields come back in matching order.
						VideoBBMImageUri u = new VideoBBMImageUri(id,
								true);
						u.setUrlThuml(borderName);
						imageUris.add(u);

					}
					// border frames
					if (borderName.startsWith(Constants.BORDER_PREFIX)) {
						id = field.getInt(field);
						borderResIds.add(id);
					}
				}
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} finally {
				// Runs even after a reflection error, so the spinner always goes away and level 2
				// shows whatever was collected.
				if (!imageUris.isEmpty()) {
					level2Adapter.setItems(imageUris);
				}
				level2Recycler.smoothScrollToPosition(0);
				hideOpacitySlider();
				flipperProgress.setVisibility(View.GONE);
			}
			break;

		case PAINT_TOOL:
			// One PaintDialog is created lazily and reused, so the paint state carries over
			// between openings.
			if (paintTool == null) {
				paintTool = new PaintDialog(activity);
			}
			paintTool.show();
			break;
		case HAT:
			loadRemoteStickers(this, "", Constants.CATEGORY_HAT);
			break;
		case HAIR:
			loadRemoteStickers(this, "", Constants.CATEGORY_HAIR);
			break;
		case GLASSESS:
			loadRemoteStickers(this, "", Constants.CATEGORY_GLASSES);
			break;
		case BEARD:
			loadRemoteStickers(this, "", Constants.CATEGORY_BEARD);
			break;
		case VALENTINE:
			loadRemoteStickers(this, "", Constants.CATEGORY_VALENTINE);
			break;
		case LOVE:
			loadRemoteStickers(this, "", Constants.CATEGORY_LOVE);
			break;
		case LOVE_TEXT:
			loadRemoteStickers(this, "", Constants.CATEGORY_LOVE_TEXT);
			break;
		case FLOWER:
			loadRemoteStickers(this, "", Constants.CATEGORY_FLOWER);
			break;
		case TROLL_FACE:
			loadRemoteStickers(this, "", Constants.CATEGORY_TROLL_FACE);
			break;
		case SMILEYS_O:
			loadRemoteStickers(this, "", Constants.CATEGORY_SMILEYS_O);
			break;
		case SMILEYS_B:
			loadRemoteStickers(this, "", Constants.CATEGORY_SMILEYS_B);
			break;
		case SMILEYS_C_O:
			loadRemoteStickers(this, "", Constants.CATEGORY_SMILEYS_C_O);
			break;
		case SMILEYS_C_W:
			loadRemoteStickers(this, "", Constants.CATEGORY_SMILEYS_C_W);
			break;
		case SNOWMAN:
			loadRemoteStickers(this, "", Constants.CATEGORY_SNOWMAN);
			break;
		case SMAXS_BALL:
			loadRemoteStickers(this, "", Constants.CATEGORY_SMAXS_BALL);
			break;
		case XMAS_TREE:
			loadRemoteStickers(this, "", Constants.CATEGORY_XMAS_TREE);
			break;
		case XMAS_MAN:
			loadRemoteStickers(this, "", Constants.CATEGORY_XMAS_MAN);
			break;
		case ANIMAL:
			loadRemoteStickers(this, "", Constants.CATEGORY_ANIMAL);
			break;
		case PANDA:
			loadRemoteStickers(this, "", Constants.CATEGORY_PANDA);
			break;
		case VEHICLE:
			loadRemoteStickers(this, "", Constants.CATEGORY_VEHICLE);
			break;
		case MONSTER:
			loadRemoteStickers(this, "", Constants.CATEGORY_MONSTER);
			break;
		case TREE:
			loadRemoteStickers(this, "", Constants.CATEGORY_TREE);
			break;
		case CHIBI:
			loadRemoteStickers(this, "", Constants.CATEGORY_CHIBI);
			break;
		case HALLOWEN:
			loadRemoteStickers(this, "", Constants.CATEGORY_HALLOWEN);
			break;
		case TRACE:
			loadRemoteStickers(this, "", Constants.CATEGORY_TRACE);
			break;
		case RATING:
			new RateDialog(activity, R.layout.videobb_rate_box_new).show();
			break;
		case BLUR:
			// Same path as the automatic blur: it blurs sourceBitmap into the background and
			// removes any border.
			applyBackground(-2); // apply blur bg
			break;
		case MORE_FRAMES:
			// With a connection, the app list is fetched first if it is empty; otherwise the AdGui
			// screen opens. Without a connection, a text message is shown instead.
			if (AppConstants.isConnected(activity)) {
				// load more
				if (AppState.apps.isEmpty()) {
					AppConstants.fetchApps(activity);
				} else {
					startActivity(new Intent(activity, AdGui.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			} else {
				ToastHelper.showRandomText(activity,
						getString(R.string.lost_connect));
			}
			break;
		case ADD_PHOTO:
			pickPhoto(1);
			break;
		case CAPTION:
			new TextEditDialog(activity, Constants.EditMode.CAPTION, null, imageUris)
					.show();
			break;
		case MARGIN:
			// Shows the margin sliders page. The sliders themselves were wired in onCreate.
			activity.flipperHelper
					.flipTo(R.id.layoutMargin);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				try {
					// Album pick: the chosen image's uri comes back in the result intent.
					currentUri = data.getData();
					AppLog.debug("URI:", "onActivityResult imageURI: "
							+ currentUri);
					new BorderDialog(activity, currentUri).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2:
				try {
					// Camera: the output file was fixed before launch, so this uses the currentUri
					// that capturePhoto stored.
					AppLog.debug("URI:", "onActivityResult imageURI: "
							+ currentUri);
					new BorderDialog(activity, currentUri).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// The flag is cleared before the dialog is shown, so the tip appears once per pending
		// request.
		if (AdSettings.getInstance().isTipPending()) {
			AdSettings.getInstance().setTipPending(false);
			showTipDialog();
		}

		super.onResume();
	}

	/**
	 * Pro users always append. Otherwise a new layer is inserted just before the front slot, or
	 * before the back slot if there is no front, so those slots stay last. For example, [photo,
	 * front, back] plus a new layer gives [photo, new, front, back], with index 1 selected.
	 */
	public void addLayer(VideoBBMiniLayerItem layerItem) {
		int position;
		if (isPro) {
			layerItems.add(layerItem);
			position = layerItems.size() - 1;
			setSelectedLayerIndex(position);
		} else {
			// keep new layers below the front and back layers
			if(frontLayerItem!=null && layerItems.contains(frontLayerItem)){
				position = layerItems.indexOf(frontLayerItem);
				layerItems.add(position, layerItem);
			}else if(backLayerItem!=null && layerItems.contains(backLayerItem)){
				position = layerItems.indexOf(backLayerItem);
				layerItems.add(position, layerItem);
			}else{
				layerItems.add(layerItem);
				position = layerItems.size() - 1;
			}
			
			setSelectedLayerIndex(position);
		}
		layerAdapter.notifyDataSetChanged();
		refreshLayerOrder();
		hideOpacitySlider();
	}
	/**
	 * Always puts the layer last and selects it, ignoring the front and back slots. The non-pro
	 * sort in LayerSortTask later reorders by order value.
	 */
	public void appendLayer(VideoBBMiniLayerItem layerItem){
		layerItems.add(layerItem);
		int  position = layerItems.size() - 1;
		setSelectedLayerIndex(position);
		layerAdapter.notifyDataSetChanged();
		refreshLayerOrder();
		hideOpacitySlider();
	}
	/**
	 * Like appendLayer but leaves the selected index as it is. It is used for the front and back
	 * slots, which should not take the selection.
	 */
	public void addLayerAtEnd(VideoBBMiniLayerItem layerItem){
		layerItems.add(layerItem);
		layerAdapter.notifyDataSetChanged();
		refreshLayerOrder();
		hideOpacitySlider();
	}

	/**
	 * from and to are the same index, so nothing is moved. The task only re-sorts, restacks the
	 * views and chooses which layer is checked and touchable.
	 */
	public void refreshLayerOrder() {
		new LayerSortTask(layerItems.size() - 1, layerItems.size() - 1)
				.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Removes the view only if it is a child of panelLayer, so it is harmless for views that are
	 * already detached.
	 */
	public void removeChildView(View view) {
		if (panelLayer != null && panelLayer.indexOfChild(view) >= 0) {
			panelLayer.removeView(view);
		}
	}

	

	/**
	 * The style is applied first, so the explicit size (in sp), color, typeface and gravity set
	 * after it take priority. The background matches the current bgColor, and the caption counts
	 * as an unsaved edit.
	 */
	public void setCaption(String content, float textSize, int textColor,
			Typeface typeface, int gravity) {
		captionView.setTextAppearance(getApplicationContext(),
				R.style.tv_caption_style);
		captionView.clearComposingText();
		captionView.setIncludeFontPadding(false);
		captionView.setText(content);
		captionView.setTextSize(
				android.util.TypedValue.COMPLEX_UNIT_SP,
				textSize);
		captionView.setTextColor(textColor);
		captionView.setTypeface(typeface);
		captionView.setGravity(gravity);
		captionView.setVisibility(View.VISIBLE);
		captionView.setBackgroundColor(bgColor);
		setDoneMode(false);
	}

	public void loadImageFromUri(Uri imageUri, final boolean isSource,final boolean finish) {
		// The uri is turned into a file path through MediaStore's DATA column. If the query
		// returns no cursor, the uri's own path is used. Any exception leaves pathName empty,
		// which leads to the toast at the end.
		String pathName = "";
		Cursor cursor = null;
		try { 
			String[] filePathColumn = { MediaStore.MediaColumns.DATA };
			cursor = getContentResolver().query(imageUri, filePathColumn, null,
					null, null);
 
			if (cursor != null) {
				cursor.moveToFirst();
				int columnIndex = cursor
						.getColumnIndexOrThrow(filePathColumn[0]);
				pathName = cursor.getString(columnIndex);
			} else {
				pathName = imageUri.getPath();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		 
		// The layer view and its list entry (order 1) are added right away. The bitmap arrives
		// later through the listener.
		if (!TextUtils.isEmpty(pathName) && new File(pathName).exists()) {
			final LayerImageView layer = new LayerImageView(this,panelLayer,true);
			currentLayer = layer;
			VideoBBApplication.getImageLoader()
					.displayImage(
							Constants.FILE_URI_PREFIX + pathName,
							layer,
							VideoBBApplication.getDisplayOptions(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									if (loadProgress.getVisibility() == View.GONE) {
										loadProgress.setVisibility(View.VISIBLE);
									}
									super.onLoadingStarted(imageUri, view);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									if (loadProgress.getVisibility() == View.VISIBLE) {
										loadProgress.setVisibility(View.GONE);
									}
									BubbleToast
											.show(
													activity,
													R.string.videobb_can_not_add_image);
									super.onLoadingFailed(imageUri, view,
											failReason);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									super.onLoadingCancelled(imageUri, view);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadedImage != null) {
										// Orientation is corrected from the file itself, using the
										// path without the file-uri prefix.
										loadedImage = BitmapUtils
												.fixOrientation(loadedImage,
														imageUri.replace(
																Constants.FILE_URI_PREFIX,
																""));
										if (isSource) {
											sourceBitmap = loadedImage;
										}
										// Automatic blur applies only to the item's own source
										// image, only when the preference is on (default true),
										// and only when a non-square image goes into square
										// output. There the blurred copy fills the bars left
										// around the image.
										boolean blurBackground = PrefsUtil.getBoolean(
												Constants.PREF_BLUR_BACKGROUND, true);
										layer.setImageBitmap(loadedImage);

										if(blurBackground && isSource){
											if (VideoBBEngine.outputWidth == VideoBBEngine.outputHeight &&
													loadedImage.getHeight() != loadedImage.getWidth()) {
												applyBackground(-2);
											}
										}
									}
									if (loadProgress.getVisibility() == View.VISIBLE) {
										loadProgress.setVisibility(View.GONE);
									}
									// animation load background
									Animation animation = AnimationUtils
											.loadAnimation(
													activity,
													R.anim.videobb_scale_into_root);
									animation
											.setAnimationListener(new Animation.AnimationListener() {

												@Override
												public void onAnimationStart(
														Animation animation) {

												}

												@Override
												public void onAnimationRepeat(
														Animation animation) {

												}

												@Override
												public void onAnimationEnd(
														Animation animation) {
													// Only the first load in onCreate passes finish as
													// true. fixResolution needs the measured layout,
													// which exists by the end of the animation.
													if(finish){
														try {
													
															 activity.fixResolution();
															 loadNextItem();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}
											});
									view.startAnimation(animation);
								}
							},
							new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									// Percentage from bytes. For example, 512 of 2048 gives
									// 512*100/2048 = 25.
									loadProgress
											.setProgress(current * 100 / total);
								}
							});
			panelLayer.addView(layer);
			addLayer(new VideoBBMiniLayerItem(new VideoBBMImageUri(Constants.FILE_URI_PREFIX + pathName,Constants.FILE_URI_PREFIX + pathName), layer,
					1, true));
		} else {
			BubbleToast.show(activity, R.string.videobb_can_not_add_image);
		}

	}

	/**
	 * Touchable layers of non-pro users take the order-1 path through addLayer, so they stay below
	 * the front and back slots. All other layers are appended and selected.
	 */
	public void addBitmapLayer(Bitmap loadedImage, boolean isTouch) {
		currentLayer = new LayerImageView(this, panelLayer, isTouch);
		currentLayer.setImageBitmap(loadedImage);
		panelLayer.addView(currentLayer);
		if(isTouch && !isPro){
			addLayer(new VideoBBMiniLayerItem(null, currentLayer,
					1, true));	
		}else{
			appendLayer(new VideoBBMiniLayerItem(null, currentLayer, true));
		}
		
		setDoneMode(false);
	}

	
	@SuppressLint("NewApi")
	public void applyBackground(int color) {
		// -1 means "no background". It is also the int value of Color.WHITE, so picking opaque
		// white lands here as well. The panel becomes transparent, and multiplying the border by
		// white leaves it untinted.
		if (color == -1) {
			bgColor = color;
			bgPanel.setBackgroundColor(Color.TRANSPARENT);
			if (borderApplied && borderLayer.getBackground() != null) {
				borderLayer
						.getBackground()
						.setColorFilter(
								bgColor,
								android.graphics.PorterDuff.Mode.MULTIPLY);
			}
			if (captionView != null) {
				captionView.setBackgroundColor(bgColor);
			}
		} else if (color == -2) {
			// -2 means a blurred copy of the source image. It does not change bgColor. When there
			// is no source, it returns before setDoneMode, so nothing is marked as unsaved.
			try {
				if (sourceBitmap == null) {
					return; // nothing to blur, so the border and the background stay
				}
				borderApplied = false;
				borderLayer
						.setBackgroundResource(R.drawable.videobb_no_pixel); // remove border
				Bitmap blurred = ImageBlur.blur(sourceBitmap, 0.4f, 15);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					setViewBackground(bgPanel, blurred);
				} else {
					setViewBackgroundLegacy(bgPanel, blurred);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Any other value is a real color. It tints an applied border and colors both the
			// panel and the caption background.
			bgColor = color;
			if (borderApplied) {
				borderLayer
						.getBackground()
						.setColorFilter(
								bgColor,
								android.graphics.PorterDuff.Mode.MULTIPLY);
			}

			bgPanel.setBackgroundColor(bgColor);
			if (captionView != null) {
				captionView.setBackgroundColor(bgColor);
			}
		}
		setDoneMode(false);
	}

	@SuppressLint("NewApi")
	public void setBackgroundUri(VideoBBMImageUri uri) {
		if (!uri.isDrawable()) {
			VideoBBApplication.getImageLoader()
					.displayImage(
							uri.getUrlFull(),
							placeholderView,
							VideoBBApplication.getDisplayOptions(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									if (loadProgress.getVisibility() == View.GONE) {
										loadProgress.setVisibility(View.VISIBLE);
									}

									super.onLoadingStarted(imageUri, view);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									if (loadProgress.getVisibility() == View.VISIBLE) {
										loadProgress.setVisibility(View.GONE);
									}
									loadProgress.setProgress(0);
									BubbleToast
											.show(
													activity,
													R.string.videobb_can_not_add_image);
									super.onLoadingFailed(imageUri, view,
											failReason);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									super.onLoadingCancelled(imageUri, view);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadProgress.getVisibility() == View.VISIBLE) {
										loadProgress.setVisibility(View.GONE);
									}
									loadProgress.setProgress(0);
									// Images under 150 px on either side are tiled. For example,
									// 100x400 tiles because its width is under 150.
									if (loadedImage.getWidth() < 150
											|| loadedImage.getHeight() < 150) {
										// small images are tiled
										BitmapDrawable bg = new BitmapDrawable(
												loadedImage);
										bg.setTileModeX(Shader.TileMode.REPEAT);
										bg.setTileModeY(Shader.TileMode.REPEAT);
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
											bgPanel.setBackground(bg);
										} else {
											bgPanel.setBackgroundDrawable(bg);
										}

									} else {
										// While the BACKGROUND tool is active, a landscape image
										// is turned 90 degrees so that it fits the portrait panel.
										if (currentTool == Constants.ToolType.BACKGROUND
												&& loadedImage.getWidth() > loadedImage
														.getHeight()) {
											loadedImage = BitmapUtils.rotate(90.0F,
													loadedImage);
										}

										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
											setViewBackground(bgPanel,
													loadedImage);
										} else {
											setViewBackgroundLegacy(bgPanel,
													loadedImage);
										}
									}
								}
							},
							new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									loadProgress
											.setProgress(current * 100 / total);
								}
							});
		} else {
			bgPanel.setBackgroundResource(uri.getUrlDrawable()); // set drawable as background
		}
		setDoneMode(false);
	}

	/**
	 * setBackground exists only from API 16. setViewBackgroundLegacy covers older devices with the
	 * older call.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setViewBackground(View view, Bitmap blurred) {
		if (blurred != null) {
			view.setBackground(new BitmapDrawable(activity.getResources(), blurred));
		}
	}

	private void setViewBackgroundLegacy(View view, Bitmap blurred) {
		if (blurred != null) {
			view.setBackgroundDrawable(new BitmapDrawable(blurred));
		}
	}

	/**
	 * Fills one of the two non-pro single slots: isFront chooses the front (order 2) or the back
	 * (order 3). The caller has already removed the old view. Here the old list entry is dropped
	 * and the new one is appended without changing the selection.
	 */
	private void loadLayerImage(VideoBBMImageUri uri,final LayerImageView layer, boolean isFront) {
		if (!uri.isDrawable()) {
			VideoBBApplication.getImageLoader()
					.displayImage(
							uri.getUrlFull(),
							layer,
							VideoBBApplication.getDisplayOptions(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									if (loadProgress.getVisibility() == View.GONE) {
										loadProgress.setVisibility(View.VISIBLE);
									}
									super.onLoadingStarted(imageUri, view);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									if (loadProgress.getVisibility() == View.VISIBLE) {
										loadProgress.setVisibility(View.GONE);
									}
									loadProgress.setProgress(0);
									BubbleToast
											.show(
													activity,
													R.string.videobb_can_not_add_image);
									super.onLoadingFailed(imageUri, view,
											failReason);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									super.onLoadingCancelled(imageUri, view);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// Landscape images are turned 90 degrees and set again.
									// Portrait images stay as the loader displayed them.
									if (loadedImage.getWidth() > loadedImage
											.getHeight()) {
										loadedImage = BitmapUtils.rotate(90.0F,
												loadedImage);
										layer.setImageBitmap(loadedImage);
									}
									if (loadProgress.getVisibility() == View.VISIBLE) {
										loadProgress.setVisibility(View.GONE);
									}
									loadProgress.setProgress(0);
									view.startAnimation(AnimationUtils
											.loadAnimation(
													activity,
													R.anim.videobb_scale_into_root));
								}
							},
							new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									loadProgress
											.setProgress(current * 100 / total);
								}
							});
		} else {

			layer.setImageResource(uri.getUrlDrawable());

		}
		// The view is added before the remote load finishes, so the slot is in place while the
		// image loads.
		panelLayer.addView(layer);
		if(isFront){
			if(frontLayerItem!=null){
				layerItems.remove(frontLayerItem);	
			}
			frontLayerItem = new VideoBBMiniLayerItem(uri, layer, 2, true);
			addLayerAtEnd(frontLayerItem);
		}else{
			if(backLayerItem!=null){
				layerItems.remove(backLayerItem);	
			}
			backLayerItem = new VideoBBMiniLayerItem(uri, layer, 3, true);
			addLayerAtEnd(backLayerItem);
		}
		
		
		
		setDoneMode(false);
	}

	/**
	 * Adds an independent sticker layer for every call. It becomes currentLayer and the selected
	 * layer once it is appended.
	 */
	private void loadLayerImageSimple(VideoBBMImageUri uri,
			final LayerImageView layer) {
		currentLayer = layer;
		if (!uri.isDrawable()) {
			VideoBBApplication.getImageLoader()
					.displayImage(
							uri.getUrlFull(),
							layer,
							VideoBBApplication.getDisplayOptions(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									if (loadProgress.getVisibility() == View.GONE) {
										loadProgress.setVisibility(View.VISIBLE);
									}
									super.onLoadingStarted(imageUri, view);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									if (loadProgress.getVisibility() == View.VISIBLE) {
										loadProgress.setVisibility(View.GONE);
									}
									loadProgress.setProgress(0);
									BubbleToast
											.show(
													activity,
													R.string.videobb_can_not_add_image);
									super.onLoadingFailed(imageUri, view,
											failReason);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									super.onLoadingCancelled(imageUri, view);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadedImage.getWidth() > loadedImage
											.getHeight()) {
										loadedImage = BitmapUtils.rotate(90.0F,
												loadedImage);
										layer.setImageBitmap(loadedImage);
									}
									if (loadProgress.getVisibility() == View.VISIBLE) {
										loadProgress.setVisibility(View.GONE);
									}
									loadProgress.setProgress(0);
									view.startAnimation(AnimationUtils
											.loadAnimation(
													activity,
													R.anim.videobb_scale_into_root));
								}
							},
							new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									loadProgress
											.setProgress(current * 100 / total);
								}
							});
		} else {

			layer.setImageResource(uri.getUrlDrawable());

		}
		panelLayer.addView(layer);
		appendLayer(new VideoBBMiniLayerItem(uri, layer, true));
		setDoneMode(false);
	}

	/**
	 * The request code comes back in onActivityResult, where 1 means an album pick.
	 */
	public void pickPhoto(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(
				Intent.createChooser(intent, "Pick photo using"),
				requestCode);
	}

	/**
	 * The camera writes to a fixed file in the app folder. Any old copy is deleted first, and
	 * currentUri keeps the location, because onActivityResult reads it for request 2. If no camera
	 * app is found, only a stack trace is printed.
	 */
	private void capturePhoto(int requestCode) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String photoPath = Constants.getAppFolder()
					+ File.separator + Constants.CAMERA_FILE_NAME;
			if (!TextUtils.isEmpty(photoPath)) {
				File photoFile = new File(photoPath);
				if (photoFile.exists()) {
					photoFile.delete();
				}
				currentUri = Uri.fromFile(photoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, currentUri);
				startActivityForResult(intent, requestCode);
			}

		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}
	}

	public void saveImage(boolean finish) {
		SaveImageTask s = new SaveImageTask(finish);
		// From Honeycomb on, execute() runs tasks one after another. The thread pool lets the save
		// run even while other tasks are queued.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			s.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			s.execute();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_save_photo:
			// On the last item with nothing pending, the list is returned. Otherwise the target is
			// the next item: pending edits are saved first, and SaveImageTask then loads it or
			// returns. For example, with 3 items on index 2 and unsaved edits, pendingIndex
			// becomes 3, so after the save the list is returned.
			if(videoItems!=null && !videoItems.isEmpty()){
				if(doneMode  && currentIndex == videoItems.size()-1){
					returnResult();
				}else{
					pendingIndex = currentIndex +1;
					if(!doneMode){
						saveImage(false);
					}else{
						loadNextItem();
					}
				}
			}
			
			break;
		case R.id.btn_back_videoeditor:
			// Leaves without passing the list back, so none of the saved uris reach the caller.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_pick_album:
			pickPhoto(1);
			break;
		case R.id.btn_pick_camera:
			capturePhoto(2);
			break;
		case R.id.btn_back_flip:
			// In the background group the flipper only ever shows level 2, so back just closes it.
			// In other groups it steps back to level 1 first, the same way onBackPressed does.
			if (currentGroup == Constants.GroupType.BACKGROUND) {
				if (flipperLayout.getVisibility() != View.GONE) {
					flipperLayout.setVisibility(View.GONE);
					Animation animation = AnimationUtils.loadAnimation(activity,
							R.anim.entertaiment_scale_out_vf);
					flipperLayout.startAnimation(animation);
				}
			} else {
				if (funFlipper.getCurrentView().getId() != R.id.layout_fun2_level1
						&& !toolItems.isEmpty()) {
					flipperHelper
							.flipBackTo(R.id.layout_fun2_level1);
				} else {
					if (flipperLayout.getVisibility() != View.GONE) {
						flipperLayout.setVisibility(View.GONE);
						Animation animation = AnimationUtils.loadAnimation(
								activity, R.anim.entertaiment_scale_out_vf);
						flipperLayout.startAnimation(animation);
					}
				}
			}

			break;
		case R.id.tv_caption_field:

			// Menu action ids: 1 opens the caption editor, and 2 hides the caption. Hiding does
			// not mark the image as unsaved.
			ContextMenuItem editCaptionItem = new ContextMenuItem(1,
					getString(R.string.videobb_edit), activity.getResources()
							.getDrawable(R.drawable.videobb_btn_edit_layer));

			ContextMenuItem deleteCaptionItem = new ContextMenuItem(2,
					getString(R.string.videobb_delete), activity.getResources()
							.getDrawable(R.drawable.videobb_icon_delete));

			ContextMenuDialog quickAction = new ContextMenuDialog(activity,
					LinearLayout.VERTICAL);

			quickAction.addItem(editCaptionItem);
			quickAction.addItem(deleteCaptionItem);

			quickAction
					.setListener(new ContextMenuDialog.ContextMenuListener() {
						@Override
						public void onItemClick(ContextMenuDialog source, int pos,
								int actionId) {
							switch (actionId) {
							case 1:
								// edit caption
								new TextEditDialog(activity,
										Constants.EditMode.CAPTION, null,
										imageUris).show();
								break;
							case 2:

								captionView.setVisibility(View.GONE);
								break;
							}
						}
					});
			quickAction.show(view);
			break;
		default:
			break;

		}
	}

	/**
	 * Every swatch tap resets the brush to paint mode, alpha 100 and the last brush size. The
	 * color and the pressed and normal icons change only when a different swatch is tapped, with
	 * the color read from the view's tag.
	 */
	public void paintClicked(View view) { // paint clicked
		if (paintTool != null) {
			paintTool.getDrawingView().setErase(false);
			paintTool.getDrawingView().setPaintAlpha(100);
			paintTool.getDrawingView().setBrushSize(
					paintTool.getDrawingView().getLastBrushSize());
			if (view != paintTool.getSelectedColorButton()) {
				ImageButton imgView = (ImageButton) view;
				String color = view.getTag().toString();
				if (color != null) {
					paintTool.getDrawingView().setColor(color);
				}
				imgView.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.videobb_paint_pressed));
				paintTool.getSelectedColorButton().setImageDrawable(
						activity.getResources().getDrawable(
								R.drawable.videobb_paint));
				paintTool.setSelectedColorButton(imgView);
			}
		}
	}

	/**
	 * Flips to level 2 and shows the spinner, then posts the name and category value. Results are
	 * appended to imageUris, after any entries the caller seeded. The name argument is always ""
	 * in this class.
	 */
	public void loadRemoteStickers(final Activity activity,String name,String value) {
		flipperHelper
				.flipTo(R.id.layout_fun2_level2);
		flipperProgress.setVisibility(View.VISIBLE);
		if (AppConstants.isConnected(activity)) {
			RequestParams params = new RequestParams();
			params.put(Constants.PARAM_NAME, name);
			params.put(Constants.PARAM_VALUE, value);
			HttpHelper.post(Constants.API_URL, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							try {
								// Decodes the body with the named charset. An unknown charset name
								// throws UnsupportedEncodingException, which is caught below as an
								// IOException.
								String result = new String(responseBody, new String(
										new char[] { 'U', 'T', 'F', '-', '8' }));
								// A body containing "fail" is treated as no results, not parsed.
								if (statusCode == 200
										&& result != null
										&& !result.contains("fail")) {
									JSONArray array = new JSONArray(result);
									if (array.length() > 0) {
										JSONObject dataObject = null;
										String id,drawable,url;
										for (int i = 0; i < array.length(); i++) {
											dataObject = array.getJSONObject(i);
											id = dataObject.getString("id");
											drawable = "";
											url = "";
											// For ids with these markers, the full image is the id
											// itself and the thumbnail is the same id with
											// "Original" replaced by "Thumb". Every other id is
											// used for both.
											if (id.contains("Frame")
													|| id.contains("Fame")
													|| id.contains("Overlay")
													|| id.contains("Wallpaler")
													|| id.contains("TextBound")) {
												url = id;
												drawable = id.replace("Original",
														"Thumb");
											} else {
												url = id;
												drawable = id;

											}
											VideoBBMImageUri keyUri = new VideoBBMImageUri(
													url, drawable);
											imageUris.add(keyUri);
										}

									}
								}
							} catch (JSONException e) {
								AppLog.error(tag, e.getMessage());
								e.printStackTrace();
							} catch (IOException e) {
								AppLog.error(tag, e.getMessage());
								e.printStackTrace();
							} finally {
								// Runs after a JSON error as well, so the spinner goes and any
								// partial results are still shown.
								if (!imageUris.isEmpty()) {
									level2Adapter.setItems(imageUris);
								}
								level2Recycler.smoothScrollToPosition(0);
								hideOpacitySlider();
								flipperProgress.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failed request hides the spinner and shows the connection message.
							// Level 2 keeps only the seeded entries.
							flipperProgress.setVisibility(View.GONE);
							ToastHelper.showRandomText(context, getString(R.string.lost_connect));
						}
					});
		} else {
			flipperProgress.setVisibility(View.GONE);
			ToastHelper.showRandomText(context,
					getString(R.string.lost_connect));
		}
	}

	/**
	 * doInBackground does nothing. The move and restack happen in onPreExecute, and the selection
	 * in onPostExecute, both on the UI thread.
	 */
	public class LayerSortTask extends
			AsyncTask<Void, Void, Void> {
		private int fromIndex = 0;
		private int toIndex = 0;
		private VideoBBMiniLayerItem movedItem;

		public LayerSortTask(int from, int to) {
			fromIndex = from;
			toIndex = to;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			
				// Turns touch off on every layer, so that at most one layer is touchable when this
				// method ends.
				for (VideoBBMiniLayerItem layer : layerItems) {
					layer.getImageLayer().setClickable(false);
					layer.getImageLayer().setTouch(false);
				}
				
				if(fromIndex==toIndex){
					// Assumes layerItems is not empty. Every caller of refreshLayerOrder has just
					// added an item, or deleted one and left at least one.
					VideoBBMiniLayerItem activeLayer = layerItems.get(layerItems.size()-1);
					// For non-pro users the front and back slots sort last and can't be selected,
					// so the check moves down past them. For example, with [photo, front, back]
					// the last two are orders 3 and 2, so index 0 is checked.
					if(!isPro && (activeLayer.getOrder() == 2 || activeLayer.getOrder() == 3)){
						if(layerItems.size()>=2){
							VideoBBMiniLayerItem sortLayer = layerItems.get(layerItems.size()-2);
							if(sortLayer.getOrder() == 2 || sortLayer.getOrder() == 3){
								if (layerItems.size()>=3 ) {
									layerList.setItemChecked(layerItems.size() - 3,true);
								}
							}else{
								layerList.setItemChecked(layerItems.size() - 2,true);
							}
						}
					}else{
						layerList.setItemChecked(layerItems.size() - 1,true);
					}
				
				}
				// Only the checked layer is made touchable and focused, and for non-pro users only
				// if it is not a slot layer.
				if (layerItems.size() > 0
						&& layerList.getCheckedItemPosition() >= 0
						&& layerList.getCheckedItemPosition() < layerItems
								.size()) {

					VideoBBMiniLayerItem item = layerItems.get(layerList
							.getCheckedItemPosition());
					if(item != null && (isPro || (item.getOrder() != 2 && item
									.getOrder() != 3))){
						item.getImageLayer().setClickable(true);
						item.getImageLayer().setTouch(true);
						item.getImageLayer().requestFocus();
					}

				}
		
			
			super.onPostExecute(aVoid);
		}

		@Override
		protected void onPreExecute() {
			// A real drag moves the entry in the adapter and carries the checked state with it. It
			// counts as an edit only when there are at least two layers.
			if (fromIndex != toIndex) {
				movedItem = layerAdapter.getLayer(fromIndex);
				layerAdapter.remove(movedItem);
				layerAdapter.insert(movedItem, toIndex);
				layerList.moveChecked(fromIndex, toIndex);
				if (layerItems.size() >= 2) {
					setDoneMode(false);
				}

			}
			if(!isPro){
				// For non-pro users the layers are sorted by ascending order value, so slot layers
				// (2 and 3) go after normal ones (1). An order of 4 on the right-hand side
				// compares as equal.
				Collections.sort(layerItems,new Comparator<VideoBBMiniLayerItem>() {
					@Override
					public int compare(VideoBBMiniLayerItem obj1, VideoBBMiniLayerItem obj2) {
						return compareLayers(obj1,obj2);
					}

					public int compareLayers(VideoBBMiniLayerItem layerA,VideoBBMiniLayerItem layerB) {
						if(layerB.getOrder() == 4){
							return 0;
						}else{
							return Integer.valueOf(layerA.getOrder()).compareTo(Integer.valueOf(layerB.getOrder()));
						}
					}
				});	
			}
			
			// Bringing each view to the front in list order leaves the last entry drawn on top, so
			// the stacking on screen follows layerItems.
			for (VideoBBMiniLayerItem layer : layerItems) {
				layer.getImageLayer().bringToFront();
			}
			panelLayer.invalidate();
			super.onPreExecute();
		}
	}

	/**
	 * Snapshots rootLayer on the UI thread, writes it in the background, then moves on to
	 * pendingIndex or returns the list. A failed write stays on the item.
	 */
	public class SaveImageTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Target file from Constants.getOutputPath(false). It is used only when the write
		 * succeeds.
		 */
		private File savedFile;
		private Bitmap snapshot = null;
		private boolean finish = false;
		private boolean saved = false;

	
		public SaveImageTask(boolean finish) {
			this.finish = finish;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread. It uses the snapshot taken in onPreExecute, so the views are
			// never touched here.
			savedFile = new File(Constants.getOutputPath(false));
			// The item's uri is replaced only when the write succeeds. On failure, or with no
			// snapshot, the item keeps its old uri.
			saved = snapshot != null && Constants.saveBitmap(context, snapshot, savedFile, true);
			if (saved) {
				if(videoItems!=null && videoItems.size()>currentIndex){
					videoItems.get(currentIndex).setUri(Uri.fromFile(savedFile));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void noneValue) {
			super.onPostExecute(noneValue);
			saveProgressLayout.setVisibility(View.GONE); // hide progress layout
			if (!saved) {
				// Nothing was written, so the edits stay unsaved on this item.
				BubbleMessage.show(activity, getString(R.string.videobb_error));
				showToolbar();
				return;
			}
			BubbleMessage.show(activity,
					getString(R.string.videobb_saved_photo));
			setDoneMode(true);
			
			showToolbar();
			if(videoItems!=null && videoItems.size()>0){
				// Refreshes the strip so that the item shows its new saved uri.
				editsAdapter.setItems(videoItems);
				

			}
			// finish true, or no next item, ends the screen with the list. Otherwise editing moves
			// on to pendingIndex.
			if(!finish && videoItems!=null && pendingIndex <videoItems.size()){
				loadNextItem();
			}else{
				returnResult();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// show save progress

				saveProgressLayout.setVisibility(View.VISIBLE);
				hideToolbar();

				// Restacks the views in list order before capture, so the snapshot follows
				// layerItems.
				if (layerItems.size() > 2) {
					for (VideoBBMiniLayerItem layer : layerItems) {
						layer.getImageLayer().bringToFront();
					}
					rootLayer.invalidate();
				}

				hideOpacitySlider();
				

				// take a snapshot
				rootLayer.destroyDrawingCache();
				rootLayer.setDrawingCacheEnabled(true);
				snapshot = Bitmap.createBitmap(rootLayer.getDrawingCache());
				rootLayer.setDrawingCacheEnabled(false);
			} catch (Exception e) {
			}

		}
	}
}
