/*
 * Shows device photos as a grid grouped into folders, lets the user switch folders through a popup
 * list, opens a tapped photo in a preview and takes new photos with the camera. One ArrayList of
 * folders is created in onCreate and handed to both the grid adapter and the popup's folder
 * adapter, and updatePhotos fills it in place. After each update both adapters get
 * notifyDataSetChanged. A capture starts with request code 1, and its result either deletes the
 * photo file or puts the new photo at the front of the first folder.
 */
package com.briribex.pdfreader.screen.person.takePhoto.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.screen.person.takePhoto.adapter.DirectoryAdapter;
import com.briribex.pdfreader.screen.person.takePhoto.adapter.PhotoPickerAdapter;
import com.briribex.pdfreader.screen.person.takePhoto.b.PhotoFolder;
import com.briribex.pdfreader.screen.person.takePhoto.b.PhotoItem;
import com.briribex.pdfreader.utils.PhotoCapture;
import com.briribex.pdfreader.utils.PhotoLoader;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;
import com.briribex.pdfreader.utils.file.MediaScanner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerFragment extends Fragment {

    private PhotoCapture cameraHelper;

    /**
     * The same list object is passed to both adapters' constructors, and updatePhotos and
     * onActivityResult change it in place.
     */
    private List<PhotoFolder> folders;

    private DirectoryAdapter folderAdapter;

    private PhotoPickerAdapter photoAdapter;

    int columnCount;

    /**
     * Vertical scroll distance per onScrolled callback, in pixels, above which image loading is
     * paused.
     */
    private int scrollThreshold = 30;

    /**
     * Puts the options into the fragment arguments, which onCreate reads back.
     */
    public static PhotoPickerFragment newInstance(boolean camera, boolean gif, int column, int count) {
        Bundle args = new Bundle();
        args.putBoolean("camera", camera);
        args.putBoolean("gif", gif);
        args.putInt("column", column);
        args.putInt("count", count);

        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        folders = new ArrayList<>();
        // Missing arguments fall back to 3 columns and to showing the camera tile.
        columnCount = getArguments().getInt("column", 3);
        boolean showCamera = getArguments().getBoolean("camera", true);
        photoAdapter = new PhotoPickerAdapter(getContext(), folders, columnCount);
        photoAdapter.setShowCamera(showCamera);

        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_GIF", getArguments().getBoolean("gif"));
        // photoAdapter is built before the load starts, so the notifyDataSetChanged in the
        // updatePhotos callback reaches it.
        PhotoLoader.loadPhotoFolders(getActivity(), bundle, this::updatePhotos);
        cameraHelper = new PhotoCapture(getActivity());
    }

    private void updatePhotos(List<PhotoFolder> folders) {
        // The contents are replaced only when the new result has more folders than the current
        // list, so 2 current and 3 new replaces them while 3 and 3 keeps them. Both adapters are
        // notified in every case.
        int originCount = this.folders == null ? 0 : this.folders.size();
        int newCount = folders == null ? 0 : folders.size();

        if (originCount < newCount) {
            this.folders.clear();
            this.folders.addAll(folders);
        }

        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }

        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps folders, the adapters and the camera helper across
        // configuration changes, which is why onDetach skips its cleanup then.
        setRetainInstance(true);
        View v = inflater.inflate(R.layout.fragment_photo_picker, container, false);

        //Initial Data
        folderAdapter = new DirectoryAdapter(folders);

        RecyclerView rvPhotos = (RecyclerView) v.findViewById(R.id.rv_photos);
        // Moving items between spans lets the staggered grid close gaps left by cells of differing
        // heights.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnCount, OrientationHelper
                .VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        rvPhotos.setLayoutManager(layoutManager);
        rvPhotos.setAdapter(photoAdapter);
        rvPhotos.setItemAnimator(new DefaultItemAnimator());

        Button button = (Button) v.findViewById(R.id.button);
        ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity());
        listPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        listPopupWindow.setAnchorView(button);
        listPopupWindow.setAdapter(folderAdapter);
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.BOTTOM);
        listPopupWindow.setOnItemClickListener(
                (parent, view, position, id) -> onFolderSelected(listPopupWindow, button, parent, view, position, id));
        photoAdapter.setItemClickListener((view, position, isCameraPreview) -> openPreview(view, position, isCameraPreview));
        photoAdapter.setPhotoClickListener(view -> takePhoto(view));
        // The popup height is taken from the fragment root v, not from the button.
        button.setOnClickListener(view -> toggleFolderPopup(listPopupWindow, v, view));
        rvPhotos.addOnScrollListener(scrollListener);

        return v;
    }

    private void onFolderSelected(ListPopupWindow listPopupWindow, Button button, AdapterView<?> parent, View view,
                                  int position, long id) {
        // The popup row position indexes folders directly, because the folder adapter is built
        // over that same list. The button label then shows the chosen folder's name.
        listPopupWindow.dismiss();
        button.setText(folders.get(position).getFolderName());
        photoAdapter.setCurrentFolder(position);
        photoAdapter.notifyDataSetChanged();
    }

    private void openPreview(View view, int position, boolean isCameraPreview) {
        // When the listener reports the camera flag, the adapter position is shifted down by one
        // to index the path list, so position 3 maps to path 2.
        int index = isCameraPreview ? position - 1 : position;
        List<String> paths = photoAdapter.getCurrentPaths();

        int[] screenLocation = new int[2];
        // The tapped cell's screen location and size go to PreviewFragment with the paths and
        // index. The host must be a PhotoPickerActivity or the cast throws.
        view.getLocationOnScreen(screenLocation);

        PreviewFragment previewFragment = PreviewFragment.newInstance(paths, index,
                screenLocation, view.getWidth(), view.getHeight());
        ((PhotoPickerActivity) getActivity()).showPreviewFragment(previewFragment);
    }

    private void takePhoto(View view) {
        // Nothing happens without the camera permission. An IOException while building the capture
        // intent is only logged, and no activity is started.
        if (PermissionChecker.getInstance()
                .checkPermission(getContext(), Manifest.permission.CAMERA)) {
            try {
                Intent intent = cameraHelper.createCaptureIntent();
                startActivityForResult(intent, 1);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void toggleFolderPopup(ListPopupWindow listPopupWindow, View v, View view) {
        if (listPopupWindow.isShowing()) {
            listPopupWindow.dismiss();
        }
        else if (!getActivity().isFinishing()) {
            // The popup takes 80% of the fragment's height, so a 1000 px root gives an 800 px
            // popup.
            listPopupWindow.setHeight(Math.round(v.getHeight() * 0.8f));
            listPopupWindow.show();
        }
    }

    // Pauses image loading while scrolling fast and resumes it when scrolling slows or stops
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // GlideHelper needs the host activity, so nothing is done while the fragment is not
            // attached.
            if (isAdded()) {
                // A dy of 45 pauses loading, while a dy of -20 or 10 resumes it.
                if (Math.abs(dy) > scrollThreshold) {
                    GlideHelper.withActivity(getActivity()).pauseRequests();
                } else {
                    GlideHelper.withActivity(getActivity()).resumeRequests();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // State 0 is SCROLL_STATE_IDLE. Loading resumes when the list stops, even if the last
            // onScrolled step paused it.
            if (newState == 0 && isAdded()) {
                GlideHelper.withActivity(getActivity()).resumeRequests();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1, any result other than RESULT_OK deletes the photo file held by the
        // camera helper.
        if (requestCode == 1 && resultCode != Activity.RESULT_OK) {
            cameraHelper.deletePhotoFile();
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A kept photo is added to the media index here; deletePhotoFile above removes only
            // a photo whose capture did not succeed.
            if (cameraHelper.getCurrentPhotoPath() != null) {
                MediaScanner.scanFile(getContext(), new File(cameraHelper.getCurrentPhotoPath()));
            }
            // The new photo goes to position 0 of the first folder and becomes its cover, with the
            // hashCode of its path as the item id. If no folders have loaded yet, the photo is
            // only scanned.
            if (folders.size() > 0) {
                String photoPath = cameraHelper.getCurrentPhotoPath();
                PhotoFolder photoFolder = folders.get(0);
                photoFolder.getItems().add(0, new PhotoItem(photoPath.hashCode(), photoPath));
                photoFolder.setCoverPath(photoPath);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    public PhotoPickerAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The camera helper writes into the same bundle that onViewStateRestored later passes to
        // restoreState.
        cameraHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        cameraHelper.restoreState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // During a configuration change the retained instance keeps its data, so cleanup runs only
        // on a real detach, after which folders is null.
        if (folders == null || (getActivity() != null && getActivity().isChangingConfigurations())) {
            return;
        }

        for (PhotoFolder folder : folders) {
            folder.getItemPaths().clear();
            folder.getItems().clear();
            folder.setItems(null);
        }
        folders.clear();
        folders = null;
    }
}
