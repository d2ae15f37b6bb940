/*
 * Downloads an attachment into the public Downloads folder with the system DownloadManager and,
 * once that download succeeds, opens the file in a viewer picked by MIME type. getFileNames keeps
 * attachment order, so an index chosen from a list of those names maps back to the same
 * attachment. Each download registers its own broadcast receiver on the activity. That receiver
 * ignores other downloads' completions and unregisters itself on the first matching one.
 */
package dk.velberel.bnet.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import dk.velberel.bnet.feed.model.BaseAttachment;

import java.util.ArrayList;
import java.util.List;

public class FileAttachmentDownloadManager {
    private final Activity activity;

    public FileAttachmentDownloadManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null array throws. Null file names are kept as null entries, and an empty array gives an
     * empty list.
     */
    public List<String> getFileNames(BaseAttachment[] attachments) {
        final List<String> fileNames = new ArrayList<>();
        for (BaseAttachment attachment : attachments) fileNames.add(attachment.FileName);

        return fileNames;
    }

    /**
     * Without the storage permission this only asks for it.
     */
    public void downloadFileAndLaunch(final BaseAttachment attachment, String url) {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // When the permission is missing nothing is downloaded, and the caller must call again
        // once onRequestPermissionsResult reports the grant. Request code 0 identifies that
        // request.
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, 0);
            return;
        }

        final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The file name is used unchanged as the destination, so trip.pdf lands at
        // Download/trip.pdf.
        final long id = downloadManager.enqueue(new DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, attachment.FileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));

        // The receiver is told of every download completion, not only this one.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without an id yields -1, which matches no enqueued download.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
                // Unregistering first means the receiver acts only once, even if the query below
                // throws.
                activity.unregisterReceiver(this);

                try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id))) {
                    // An empty cursor or any status other than success ends here without opening
                    // anything.
                    if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) return;

                    final Uri file = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    // For trip.pdf the extension is pdf and the type is application/pdf. An
                    // unknown extension gives a null type.
                    final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(attachment.FileName));
                    // The read-grant flag lets the viewing app open the downloaded content URI.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(file, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
