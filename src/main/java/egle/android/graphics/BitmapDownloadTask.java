/*
 * Downloads one image URL on a background thread, optionally adding request headers, and decodes
 * it into a Bitmap. With a target file, it copies the body into that file first and decodes from
 * the file, falling back to the stream if the file cannot be opened. The result, or null on
 * failure, goes to the listener on the main thread unless the task was cancelled.
 */
package egle.android.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class BitmapDownloadTask extends AsyncTask<Void, Void, Bitmap> {
    private static final String TAG      = "BitmapDownloadTask";
    private static final boolean DEBUG   = false;

    private URL url;
    private HashMap<String, String> requestProperties;
    private File file;
    private OnBitmapDownloadListener onBitmapDownloadListener;

    /**
     * Free slot for caller data; BitmapDownloadManager keeps its consumer list here.
     */
    public Object userInfo;

    /**
     * url is required. A null file means decode straight from the network stream without saving.
     */
    public BitmapDownloadTask(URL url, File file) {
        if (url == null) throw new IllegalArgumentException("url is null");
        this.url = url;
        this.file = file;
    }

    public BitmapDownloadTask(URL url, File file, HashMap<String, String> requestProperties) {
        this(url, file);
        // Cloned, so later changes to the caller's map do not reach this task.
        if (requestProperties != null) this.requestProperties = (HashMap<String, String>)requestProperties.clone();
    }

    public BitmapDownloadTask(URL url, File file, HashMap<String, String> requestProperties, OnBitmapDownloadListener onBitmapDownloadListener) {
        this(url, file, requestProperties);
        this.onBitmapDownloadListener = onBitmapDownloadListener;
    }

    public OnBitmapDownloadListener getOnBitmapDownloadListener() {
        return onBitmapDownloadListener;
    }

    public void setOnBitmapDownloadListener(OnBitmapDownloadListener onBitmapDownloadListener) {
        this.onBitmapDownloadListener = onBitmapDownloadListener;
    }

    public File getFile() {
        return file;
    }
    
    public URL getUrl() {
        return url;
    }

    @Override
    protected Bitmap doInBackground(Void... parameter) {
        Bitmap bitmap = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URLConnection connection = url.openConnection();

            // Headers with null values are skipped, and an exception from one header is swallowed
            // so the others are still added.
            if (requestProperties != null) {
                for (String key : requestProperties.keySet()) {
                    String value = requestProperties.get(key);

                    try {
                        if (value != null) connection.addRequestProperty(key, value);
                    } catch (Exception e) {
                    }
                }
            }
            
            is = connection.getInputStream();
            
            // Bitmap aus stream erzeugen
            if (file == null) {
                bitmap = BitmapFactory.decodeStream(is);
            } else {
                try {
                    fos = new FileOutputStream(file);
                    // The body is copied in 1 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];

                    try {
                        while (true) {
                            int length = is.read(buffer);

                            if (length == -1) break;

                            fos.write(buffer, 0, length);
                        }

                        fos.flush();

                        // Decoding from the saved file. An IOException during the copy leaves
                        // bitmap null and the partly written file in place.
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    } catch (IOException e) {
                    }
                } catch (FileNotFoundException e) {
                    // The file could not be opened for writing, so the stream is decoded directly
                    // and nothing is saved.
                    bitmap = BitmapFactory.decodeStream(is);
                }
            }

            // The finally block still closes both streams after this return.
            return bitmap;
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        // Reached only when opening the connection or its input stream threw an IOException.
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // Cancelled tasks never notify their listener.
        if (isCancelled() == false && onBitmapDownloadListener != null) {
            onBitmapDownloadListener.onBitmapDownload(this, bitmap);
        }
    }

    public interface OnBitmapDownloadListener {

        void onBitmapDownload(BitmapDownloadTask downloader, Bitmap bitmap);
    }
}
