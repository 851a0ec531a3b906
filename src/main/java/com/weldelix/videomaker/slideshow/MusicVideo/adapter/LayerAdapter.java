/*
 * Lists the layers of the photo editing screen, one row per VideoBBMiniLayerItem, each with a
 * thumbnail, a show/hide toggle and an edit button. Rows act directly on the layer's ImageView.
 * They also call back into VideoBBPhotoEditActivityVideoBB to hide or show the opacity slider,
 * change the selected layer index, remove the layer's view and reset its done mode. The edit
 * button opens a ContextMenuDialog whose five entries are told apart by action ids 1 to 5 in the
 * listener's switch. The layer list is shared with the ArrayAdapter base, so removing an item
 * through the adapter also shrinks layers and getCount().
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;
import com.weldelix.videomaker.slideshow.MusicVideo.model.VideoBBMiniLayerItem;
import com.weldelix.videomaker.slideshow.MusicVideo.tool.BitmapUtils;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBPhotoEditActivityVideoBB;

import java.util.List;

import unnamed.ContextMenuDialog;
import unnamed.ContextMenuItem;
import unnamed.AppLog;

public class LayerAdapter extends ArrayAdapter {

    public String adapterTag = "LayerAdapter"; //$NON-NLS-1$

    VideoBBPhotoEditActivityVideoBB editActivity;
    /**
     * This is the same list object handed to the ArrayAdapter constructor, so the base class's
     * remove works on it.
     */
    List<VideoBBMiniLayerItem> layers;
    LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        // Returns the layer through getLayer, which reads the same list the base class holds.
        return getLayer(position);
    }

    public LayerAdapter(VideoBBPhotoEditActivityVideoBB activity, int textViewResourceId, List<VideoBBMiniLayerItem> objects) {
        super(activity, textViewResourceId, objects);
        layers = objects;
        editActivity = activity;
        inflater = LayoutInflater.from(editActivity);
    }

    @Override
    public int getCount() {
        return layers.size();
    }

    /**
     * A plain index into layers, with no bounds check beyond that of List.get.
     */
    public VideoBBMiniLayerItem getLayer(int position) {
        return layers.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Three view types from position % 3 split rows into three recycling pools. For example,
        // position 7 is type 1 and only reuses rows last shown at positions 1, 4, 7 and so on. All
        // three types inflate the same layout.
        return position % 3;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        if (contentView == null) {
            // Inflated against parent with attachToRoot false, so the row gets the parent's layout
            // params without being added to it.
            contentView = inflater.inflate(R.layout.videobb_item_mini_layer, parent, false);
        }
        final VideoBBMiniLayerItem item = getLayer(position);
        final ImageView thumb = (ImageView) contentView.findViewById(R.id.img_mini);
        //kiem tra anh layer co null hay khong
        if (item != null) {
            // A layer whose ImageView already holds a bitmap drawable shows that same bitmap,
            // which carries any rotate or flip done earlier.
            BitmapDrawable bd = ((BitmapDrawable) item.getImageLayer().getDrawable());
            if (bd != null) {
                Bitmap bitmap = bd.getBitmap();
                if (bitmap != null) {
                    thumb.setImageBitmap(bitmap);
                }
            } else //hien tren giao dien
            {
                // With no drawable on the layer, the thumbnail comes from the URI: a thumbnail URL
                // through the image loader, or a drawable resource id otherwise.
                if (!getLayer(position).getUriImage().isDrawable()) // neu ko phai trong khu resource
                {
                    VideoBBApplication.getImageLoader().displayImage(item.getUriImage().getUrlThuml(), thumb, VideoBBApplication.getDisplayOptions(), new SimpleImageLoadingListener() {
                    });
                } else {
                    thumb.setImageResource(item.getUriImage().getUrlDrawable());
                }

            }
        }

        //show/hidden layer
        final ImageView showButton = (ImageView) contentView.findViewById(R.id.show_mini_layer);
        // The radio icon is set from the layer's current visibility on every bind, since a
        // recycled row may still show another layer's state.
        if (item.getImageLayer().getVisibility() == View.VISIBLE) {
            showButton.setImageResource(R.drawable.videobb_radio_on);
        } else {
            showButton.setImageResource(R.drawable.videobb_radio_off);
        }

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any running animation on the layer first, then switches between VISIBLE
                // and GONE; any state other than VISIBLE counts as hidden and turns the layer on.
                item.getImageLayer().clearAnimation();
                AppLog.log("TAG", "TAG" + item.getImageLayer().getVisibility());
                if (item.getImageLayer().getVisibility() != View.VISIBLE) {
                    showButton.setImageResource(R.drawable.videobb_radio_on);
                    item.getImageLayer().setVisibility(View.VISIBLE);
                } else {
                    showButton.setImageResource(R.drawable.videobb_radio_off);
                    item.getImageLayer().setVisibility(View.GONE);
                }
                // After a toggle the opacity slider is hidden and the activity's done mode is
                // reset, as the rotate, flip and delete actions also do.
                editActivity.hideOpacitySlider();
                editActivity.setDoneMode(false);
            }
        });


        final ImageView editButton = (ImageView) contentView.findViewById(R.id.img_tools_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slider is hidden before the menu is built. The first argument of each
                // ContextMenuItem is the action id that the switch below matches.
                editActivity.hideOpacitySlider();
                //chinh sua layer
                ContextMenuItem rotateItem = new ContextMenuItem(1,
                        editActivity.getString(R.string.videobb_rotate), editActivity.getResources().getDrawable(R.drawable.videobb_icon_rotate));

                ContextMenuItem flipVerticalItem = new ContextMenuItem(2,
                        editActivity.getString(R.string.videobb_flip_vertical), editActivity.getResources().getDrawable(R.drawable.videobb_icon_flip_v));
                ContextMenuItem flipHorizontalItem = new ContextMenuItem(3,
                        editActivity.getString(R.string.videobb_flip_horizontal), editActivity.getResources().getDrawable(R.drawable.videobb_icon_flip_h));

                ContextMenuItem opacityItem = new ContextMenuItem(4,
                        editActivity.getString(R.string.videobb_menu_opacity), editActivity.getResources().getDrawable(R.drawable.videobb_icon_opacity));
                ContextMenuItem deleteItem = new ContextMenuItem(5,
                        editActivity.getString(R.string.videobb_delete), editActivity.getResources().getDrawable(R.drawable.videobb_icon_delete));

                ContextMenuDialog layerMenu = new ContextMenuDialog(editActivity, LinearLayout.VERTICAL);
                layerMenu.addItem(rotateItem);
                layerMenu.addItem(flipVerticalItem);
                layerMenu.addItem(flipHorizontalItem);
                layerMenu.addItem(opacityItem);
                layerMenu.addItem(deleteItem);

                layerMenu.setListener(new ContextMenuDialog.ContextMenuListener() {
                    @Override
                    public void onItemClick(ContextMenuDialog source, int pos, int actionId) {
                        if (item != null)
                        {
                            // Any running animation is cleared before every action, including
                            // opacity and delete.
                            item.getImageLayer().clearAnimation();

                            switch (actionId) {
                                case 1:// rotate

                                    // The bitmap is read from the layer's drawable at click time
                                    // rather than from the thumbnail, so repeated rotations build
                                    // on the last result.
                                    Bitmap layerBitmap = item.getImageLayer().getDrawable() == null ? null
                                            : ((BitmapDrawable) item.getImageLayer().getDrawable()).getBitmap();
                                    if (layerBitmap != null) {
                                        // The layer is marked with setFirst(false) before its
                                        // image changes. The new bitmap then goes to both the
                                        // layer and this row's thumbnail, so the two stay in step.
                                        item.getImageLayer().setFirst(false);
                                        Bitmap rotateBitmap = BitmapUtils.rotate(90, layerBitmap);
                                        item.getImageLayer().setImageDrawable(new BitmapDrawable(rotateBitmap));
                                        thumb.setImageDrawable(new BitmapDrawable(rotateBitmap));
                                        editActivity.setDoneMode(false);
                                    }
                                    break;
                                case 2: // flip vertical
                                    layerBitmap = item.getImageLayer().getDrawable() == null ? null
                                            : ((BitmapDrawable) item.getImageLayer().getDrawable()).getBitmap();
                                    if (layerBitmap != null) {
                                        item.getImageLayer().setFirst(false);
                                        // The flip codes 2 and 3 are passed to BitmapUtils.flip as
                                        // they stand; they are the same numbers as the menu action
                                        // ids.
                                        Bitmap flipBitmap = BitmapUtils.flip(layerBitmap, 2);
                                        item.getImageLayer().setImageDrawable(new BitmapDrawable(flipBitmap));
                                        thumb.setImageDrawable(new BitmapDrawable(flipBitmap));
                                        editActivity.setDoneMode(false);
                                    }
                                    break;
                                case 3: // flip horizontal
                                    layerBitmap = item.getImageLayer().getDrawable() == null ? null
                                            : ((BitmapDrawable) item.getImageLayer().getDrawable()).getBitmap();
                                    if (layerBitmap != null) {
                                        item.getImageLayer().setFirst(false);
                                        Bitmap flipBitmap = BitmapUtils.flip(layerBitmap, 3);
                                        item.getImageLayer().setImageDrawable(new BitmapDrawable(flipBitmap));
                                        thumb.setImageDrawable(new BitmapDrawable(flipBitmap));
                                        editActivity.setDoneMode(false);
                                    }
                                    break;
                                case 4: // show widget edit opacity
                                    // This row becomes the selected layer before the slider is
                                    // shown, so the slider opens with this layer selected.
                                    if (editActivity.getSelectedLayerIndex()
                                            != position) {
                                        editActivity
                                                .setSelectedLayerIndex(position);
                                    }

                                    editActivity.showOpacitySlider();
                                    break;
                                case 5: // remove layer
                                    // The layer's view is removed from the activity before the
                                    // selected index and the list are updated.
                                    editActivity.removeChildView(item.getImageLayer());
                                    if (editActivity.getSelectedLayerIndex() == position && getCount() > 1) {
                                        // getCount() is read before remove(item) below, so with 4
                                        // layers the new index is 2, the last one left. Deleting
                                        // the only layer leaves nothing to select or re-check.
                                        editActivity
                                                .setSelectedLayerIndex(getCount() - 2);
                                        // refreshLayerOrder runs only in this branch, after the
                                        // selection moves to the last remaining layer.
                                        editActivity.refreshLayerOrder();
                                    } else if (editActivity.getSelectedLayerIndex() > position) {
                                        // A row above the selected one goes, so it moves up by one.
                                        editActivity.setSelectedLayerIndex(editActivity.getSelectedLayerIndex() - 1);
                                    }
                                    // remove goes through ArrayAdapter, which takes the item out
                                    // of the shared layers list and, by default, notifies the list
                                    // to redraw; later rows then shift up one position.
                                    if (getCount() > 0) {
                                        LayerAdapter.this.remove(item);
                                    }

                                    editActivity.setDoneMode(false);
                                    break;
                            }
                        }
                    }
                });

                layerMenu.show(v);
                return;
            }
        });

        return contentView;
    }
}
