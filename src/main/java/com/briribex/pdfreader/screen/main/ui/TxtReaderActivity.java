package com.briribex.pdfreader.screen.main.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.app.dao.TxtBookMarkDao;
import com.briribex.pdfreader.screen.main.model.TxtBookMarkInfo;
import com.briribex.pdfreader.utils.ViewAnimUtils;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.widget.ReadView.ReadView;
import com.briribex.pdfreader.widget.dialog.BookmarkDialog;
import com.briribex.pdfreader.widget.dialog.FontDialog;
import com.briribex.pdfreader.widget.dialog.ProgressDialog2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TxtReaderActivity extends SwipeBackActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView titleView;
    private LinearLayout contentLayout;
    private LinearLayout menuLayout;
    private TextView addBookmarkButton;
    private TextView bookmarkButton;
    private TextView sizeButton;
    private TextView goButton;

    File txtFile = null;
    public byte[] txtBytes = null;
    ReadView readView;
    BookmarkDialog bookmarkDialog;
    ProgressDialog2 goDialog;
    FontDialog fontDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait on every API level except 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_txt_reader);
        contentLayout = (LinearLayout) findViewById(R.id.txt_reader_content);
        toolbar = (Toolbar) findViewById(R.id.txt_reader_toolbar);
        titleView = (TextView) findViewById(R.id.txt_reader_title);
        addBookmarkButton = (TextView) findViewById(R.id.txt_reader_add_bookmark);
        addBookmarkButton.setOnClickListener(this);
        menuLayout = (LinearLayout) findViewById(R.id.txt_reader_menu);
        bookmarkButton = (TextView) findViewById(R.id.txt_reader_bookmark);
        bookmarkButton.setOnClickListener(this);
        sizeButton = (TextView) findViewById(R.id.txt_reader_size);
        sizeButton.setOnClickListener(this);
        goButton = (TextView) findViewById(R.id.txt_reader_go);
        goButton.setOnClickListener(this);
        // loadFile must run before initToolbar and clearFragments, since both read txtFile.
        loadFile();
        initToolbar();
        clearFragments();
    }

    public void loadFile() {
        Intent intent = getIntent();
        Uri uri = getIntent().getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (uri != null && uri.toString().startsWith("content://")) {
                loadContentUri(uri);
            } else if (uri != null) {
                // Decoding turns percent escapes back into characters, e.g.
                // "/sdcard/My%20Book.txt" becomes "/sdcard/My Book.txt".
                txtFile = new File(Uri.decode(uri.getEncodedPath()));
            }
        } else if (uri != null) {
            txtFile = new File(uri.getPath());
        }
        if (txtFile == null || !txtFile.exists()) {
            finish();
        }
    }

    /**
     * Reads the whole content stream into txtBytes, then writes those bytes to a new file in the
     * cache directory and points txtFile at it. Running out of memory, a missing URI target or a
     * read or write error each request finish().
     */
    public void loadContentUri(Uri aUri) {
        try {
            InputStream is = getContentResolver().openInputStream(aUri);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // openInputStream can return null, in which case nothing is read and txtBytes
                // becomes an empty array.
                if (is != null) {
                    byte[] chunk = new byte[8192];
                    int n;
                    // read returns -1 at end of stream, and only the n bytes actually read are
                    // written. For example, 8292 bytes arrive as one full 8192-byte write followed
                    // by a 100-byte write.
                    while ((n = is.read(chunk)) != -1) {
                        out.write(chunk, 0, n);
                    }
                }
                txtBytes = out.toByteArray();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                finish();
            }
            // The stream is closed here only when reading returned normally or hit
            // OutOfMemoryError; an IOException thrown from read jumps past this close.
            if (is != null) {
                is.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();

        } catch (IOException io) {
            io.printStackTrace();
            finish();
        }
        try {
            // Copy the content into a cache file so it can be read by path
            txtFile = new File(getCacheDir(), System.currentTimeMillis() + ".txt");
            FileUtils.ensureExists(txtFile, true);
            // Bytes are written only when the read above produced them; otherwise the cache file
            // is left as FileUtils.ensureExists made it.
            if (txtFile != null && txtBytes != null) {
                FileOutputStream fOut = new FileOutputStream(txtFile);
                fOut.write(txtBytes);
                fOut.flush();
                fOut.close();
            }
        } catch (IOException io) {
            io.printStackTrace();
            finish();
        }
    }

    /**
     * The file name goes into the custom title view and the action bar's own title is blanked, so
     * only one title shows. Any exception, such as a null txtFile, is printed and swallowed.
     */
    public void initToolbar() {
        try {
            titleView.setText(txtFile.getName());
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
            }
            toolbar.setNavigationIcon(R.drawable.selector_arrowback);
            toolbar.setNavigationOnClickListener(this::onBackClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Passed to ReadView as its callback; the boolean it reports is forwarded straight to
     * setChromeVisible.
     */
    private void onMenuToggled(boolean visible) {
        setChromeVisible(visible);
    }

    /**
     * Builds a fresh ReadView on txtFile's path and adds it to the content layout.
     * onConfigurationChanged removes the old views first, so only one ReadView is ever attached.
     */
    public void clearFragments() {
        try {
            readView = new ReadView(this, txtFile.getPath(), this::onMenuToggled);
            contentLayout.addView(readView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true slides the toolbar down from the top and the menu up from the bottom; false slides them
     * back out the same ways.
     */
    public void setChromeVisible(boolean visible) {
        if (visible) {
            ViewAnimUtils.slideInDown(toolbar);
            ViewAnimUtils.slideInUp(menuLayout);
        } else {
            ViewAnimUtils.slideOutUp(toolbar);
            ViewAnimUtils.slideOutDown(menuLayout);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reading state is saved before the old ReadView is removed and a new one is built for the
        // new configuration.
        readView.saveReadingState();
        contentLayout.removeAllViews();
        clearFragments();
    }

    @Override
    public void onClick(View view) {
        // Every menu action except add-bookmark hides the chrome first. Each dialog's onDismissed
        // shows it again only when hasChanges is true, so a dialog closed without changes leaves
        // the chrome hidden.
        switch (view.getId()) {
            case R.id.txt_reader_add_bookmark:
                showAddBookmarkDialog();
                break;
            case R.id.txt_reader_bookmark:
                setChromeVisible(false);
                // The file name, plus the parent folder name or "" when there is no parent, form
                // the same pair that saveBookmark stores. The dialog therefore sees this file's
                // bookmarks.
                bookmarkDialog = new BookmarkDialog(this, txtFile.getName(), txtFile.getParentFile() != null ? txtFile.getParentFile().getName() : "", new BookmarkDialog.BookmarkListener() {
                    @Override
                    public void onBookmarkClick(TxtBookMarkInfo txtBookMarkInfo) {
                        // The bookmark's stored position is cast to int before ReadView jumps to
                        // it.
                        readView.setToPostion((int) txtBookMarkInfo.getCurrentPosition());
                    }

                    @Override
                    public void onDismissed(boolean hasChanges) {
                        setChromeVisible(hasChanges);
                    }
                });
                break;
            case R.id.txt_reader_size:
                setChromeVisible(false);
                fontDialog = new FontDialog(this, readView.getFont_size(), new FontDialog.FontListener() {
                    @Override
                    public void onFontSizeChanged(float size) {
                        if (readView != null) {
                            // The float size is truncated, not rounded, so 18.7 becomes 18.
                            readView.setFont_size((int) size);
                        }
                    }

                    @Override
                    public void onFontSelected(String font) {
                        if (readView != null) {
                            readView.setFont_type(font);
                        }
                    }

                    @Override
                    public void onDismissed(boolean hasChanges) {
                        setChromeVisible(hasChanges);
                    }
                });
                break;
            case R.id.txt_reader_go:
                setChromeVisible(false);
                // The dialog is seeded with ReadView's page percent, current position, current
                // percent and total position. Each slider change is passed back through
                // setPresent.
                goDialog = new ProgressDialog2(this, readView.getPagePercent(), readView.getCurrentPosition(), readView.getCurrent_percent(), readView.getTotalPosition(), new ProgressDialog2.ProgressListener() {
                    @Override
                    public void onPositionChanged(float value) {
                        readView.setPresent(value);
                    }

                    @Override
                    public void onDismissed(boolean hasChanges) {
                        setChromeVisible(hasChanges);
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation; OK saves a bookmark at the current page start, and Cancel only
     * dismisses.
     */
    public void showAddBookmarkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialogAddBookmark_title))
                .setPositiveButton(R.string.createfolder_dialog_ok, this::saveBookmark)
                .setNegativeButton(R.string.cancel, TxtReaderActivity::dismissDialog);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveBookmark(DialogInterface dialogInterface, int i) {
        // Stores the file name, parent folder name (or ""), ReadView's bookmark text and the
        // offset where the current page starts.
        TxtBookMarkDao.addBookmark(txtFile.getName(), txtFile.getParentFile() != null ? txtFile.getParentFile().getName() : "", readView.getBookMarkText(), readView.getPageStart());
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // State is saved on every pause, so it is written whenever the activity leaves the
        // foreground, not only when it closes.
        readView.saveReadingState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Animations are cancelled only when the activity is really finishing, not on a plain stop
        // such as moving to the background.
        if (isFinishing()) {
            ViewAnimUtils.cancelAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
