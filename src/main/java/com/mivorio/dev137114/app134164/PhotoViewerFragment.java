/*
 * Builds one gallery page from the Bundle that newInstance fills. onCreateView reads the same keys
 * back, sets the title and caption texts, sets the caption panel's state and asks BitmapLoader for
 * the photo. A photo returned at once is shown directly; otherwise PhotoLoadCallback receives the
 * view and path for later. Taps go to the host activity's toggleCaption, so the host must be a
 * Gallery11613_Content.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of the gallery's pager: the zoomable photo, with its title and caption in a panel that a
 * tap on the photo opens and closes.
 */
public class PhotoViewerFragment extends Fragment implements View.OnClickListener {
    PhotoPagerImageView imageView;
    private SlidingPanel captionPanel;

    /**
     * The keys here must match those read in onCreateView and showCaption; a mismatch reads back
     * null or false.
     */
    static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, boolean captionEnabled) {
        Bundle args = new Bundle();
        args.putString("asset_path", assetPath);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("caption_visible", captionVisible);
        args.putBoolean("caption_enabled", captionEnabled);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.gallery11613_photo, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString("caption"));
        captionPanel = (SlidingPanel) view.findViewById(R.id.caption_panel);
        // Runs only after captionPanel is found, and without animation, so the page opens already
        // in its state.
        showCaption(args.getBoolean("caption_visible"), false);
        imageView = (PhotoPagerImageView) view.findViewById(R.id.photo);
        imageView.setOnClickListener(this);
        String path = args.getString("asset_path");
        // The path as tag lets the callback tell that the view still waits for this photo.
        imageView.setTag(path);
        BitmapDrawable photo = BitmapLoader.getInstance(getActivity()).loadDrawable(path, new PhotoLoadCallback(imageView, path));
        // Clearing the tag marks that the view no longer waits for a photo for this path.
        if (photo != null) {
            imageView.setImageBitmapReset(photo.getBitmap());
            imageView.setTag(null);
        }
        return view;
    }

    /**
     * The panel opens only if the page was created with caption_enabled; before onCreateView
     * assigns the panel the call does nothing.
     */
    final void showCaption(boolean visible, boolean animate) {
        if (captionPanel != null) {
            captionPanel.setOpen(visible && getArguments().getBoolean("caption_enabled"), animate);
        }
    }

    @Override
    public void onClick(View v) {
        ((Gallery11613_Content) getActivity()).toggleCaption();
    }
}
