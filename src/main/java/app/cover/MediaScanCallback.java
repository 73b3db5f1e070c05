/*
 * Relays a finished media scan to the UI thread by running a DeliveryRunnable with the result
 * callback, scanned URI and exported file on the saver's owning activity; the scanned path is
 * ignored.
 */
package app.cover;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import app.callback.ExportCallback;
import app.delivery.DeliveryRunnable;
import app.media.MediaTools;

import java.io.File;

public final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {
   public final MediaTools mediaSaver;

   public final ExportCallback result;

   public final File file;

   public MediaScanCallback(MediaTools mediaSaver, ExportCallback result, File file) {
      this.mediaSaver = mediaSaver;
      this.result = result;
      this.file = file;
   }

   /**
    * The saver's owner must be an Activity, or the cast fails.
    */
   @Override
   public final void onScanCompleted(String path, Uri uri) {
      ((Activity) this.mediaSaver.owner).runOnUiThread(new DeliveryRunnable(this.result, uri, this.file, 7));
   }
}
