package com.dradatro.android.map;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dradatro.android.common.util.Logger;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.util.DradatroUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the given tiles not yet stored for the provider's map source. Three workers share one
 * queue, and progress is reported as 0 to 100.
 */
public final class DownloadMapTileTask extends AsyncTask<TileCoordinate, Integer, Boolean> {
    private static final String TAG = "dradatro";
    private static final long HTTP_TIMEOUT = 5000L;
    private static final int MAX_TILE_ATTEMPTS = 3;

    private Context appContext;
    private int totalTiles;
    private OsmTileProvider tileUrlProvider;
    private DownloadListener listener;

    public DownloadMapTileTask(Context context, OsmTileProvider tileUrlProvider, DownloadListener listener) {
        // Holds the application context rather than the passed one, so the task keeps no reference
        // to the caller's context.
        this.appContext = context.getApplicationContext();
        this.tileUrlProvider = tileUrlProvider;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(TileCoordinate... tilesToDownLoad) {
        return DownloadTiles(tilesToDownLoad);
    }

    /**
     * Returns false only for null or empty input. Otherwise it returns true once the workers end,
     * whether or not every tile was stored.
     */
    private Boolean DownloadTiles(final TileCoordinate... tilesToDownLoad) {
        boolean result = false;
        // check if parameters are valid
        if (tilesToDownLoad != null && tilesToDownLoad.length > 0) {
            // add tiles to queue
            Collections.addAll(queuedTiles, tilesToDownLoad);

            //NOTE: here we MUST NOT use the passed tilesToDownLoad array instead of the queuedTiles list. Otherwise the progress calculation and completion won't work!

            // remove tiles which are already available in the db
            List<Long> availableTileKeys = new LinkedList<>();
            // Keys are read for the current map source only, so tiles stored under another source
            // are downloaded again.
            long[] keyArray = SessionDatabase.getInstance(appContext).getTileKeys(tileUrlProvider.getMapSource().getId());
            for (long key : keyArray) {
                availableTileKeys.add(key);
            }

            // iterate through all queued tiles and maintain a list for tiles which are already in the db
            List<TileCoordinate> alreadyDownloadedTiles = new LinkedList<>();
            for (TileCoordinate tile : queuedTiles) {
                long key = MapTileUtils.encodeTileKey(tile);
                if (availableTileKeys.contains(key)) {
                    alreadyDownloadedTiles.add(tile);
                }
            }
            // now remove all tiles which we've found already available
            queuedTiles.removeAll(alreadyDownloadedTiles);
            // This is the denominator for progress and must be set before any worker starts. The
            // zero case returns before anything divides by it.
            totalTiles = queuedTiles.size();

            // no tiles remaining, all done
            if (totalTiles == 0) {
                result = true;
            } else { //there are tiles remaining
                // Each worker loops until the queue is empty or the task is cancelled, so three
                // workers drain the whole queue.
                int maxThreads = 3;
                ExecutorService executor = Executors.newFixedThreadPool(maxThreads);
                for (int i = 0; i < maxThreads; i++) {
                    Runnable worker = new TileDownloadWorker();
                    executor.execute(worker);
                }
                // Closes the pool and waits for threads to finish
                try {
                    executor.shutdown();
                    // Wait up to 12 hours for all downloads to finish
                    if (!executor.awaitTermination(12, TimeUnit.HOURS)) {
                        executor.shutdownNow(); // Cancel currently executing tasks
                        // Wait a while for tasks to respond to being cancelled
                        if (!executor.awaitTermination(60, TimeUnit.SECONDS))
                            Logger.LogFacade.warn(TAG, "Pool did not terminate");
                    }
                } catch (InterruptedException ie) {
                }
                // This is also reached after an interrupted wait, so the result is true then as
                // well. A second shutdown has no further effect.
                executor.shutdown();
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        int perc = progress[0];
        if (listener != null)
            listener.onProgress(perc);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success == null)
            success = false;
        if (listener != null)
            listener.onFinished();
    }

    /**
     * Each list is changed only while holding its own monitor. The isEmpty and size reads in the
     * workers take no lock, so progress can be off by a tile in flight.
     */
    private final List<TileCoordinate> queuedTiles = new LinkedList<>();
    private final List<TileCoordinate> activeTiles = new LinkedList<>();
    // failed downloads per tile, changed while holding the monitor of queuedTiles
    private final Map<TileCoordinate, Integer> failedAttempts = new HashMap<>();

    private final class TileDownloadWorker implements Runnable {
        @Override
        public void run() {
            TileCoordinate currentTileCoordinate;
            while (!queuedTiles.isEmpty() && !isCancelled()) {
                //sync on queued tiles; another worker may have taken the last tile in the meantime
                synchronized (queuedTiles) {
                    currentTileCoordinate = queuedTiles.isEmpty() ? null : queuedTiles.remove(0);
                }

                if (currentTileCoordinate != null) {
                    // sync on active tiles and add new tile
                    synchronized (activeTiles) {
                        // The tile stays in activeTiles while it downloads, so progress still
                        // counts it as remaining.
                        activeTiles.add(currentTileCoordinate);
                    }

                    try {
                        // download the tile
                        InputStream tileInputStream = loadTile(currentTileCoordinate);

                        // store tile inside db if there is valid data in there
                        if (tileInputStream != null) {
                            long tileKey = MapTileUtils.encodeTileKey(currentTileCoordinate);
                            byte[] tileBytes = readBytes(tileInputStream);
                            // save the tile data in the db
                            SessionDatabase.getInstance(appContext).saveTile(tileKey, tileBytes, tileUrlProvider.getMapSource().getId(), true);
                        }

                        // update the progress
                        int remainingTiles = queuedTiles.size() + activeTiles.size() - 1; //-1 because we want to ignore the current tile
                        float progressPercentage = 1 - (float) remainingTiles / totalTiles;
                        int progressPercentageInt = (int) (progressPercentage * 100);
                        publishProgress(progressPercentageInt);

                        // sync and remove the current tile from list of active tiles
                        synchronized (activeTiles) {
                            activeTiles.remove(currentTileCoordinate);
                        }

                    } catch (Throwable t) {
                        Logger.LogFacade.error(TAG, "DownloadMapTileTask::run, error while loading tile", t);
                        // sleep for 1sec
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }

                        // sync on queued tiles and add again current tile to queue, until it failed MAX_TILE_ATTEMPTS times
                        synchronized (queuedTiles) {
                            Integer attempts = failedAttempts.get(currentTileCoordinate);
                            attempts = attempts == null ? 1 : attempts + 1;
                            failedAttempts.put(currentTileCoordinate, attempts);
                            if (attempts < MAX_TILE_ATTEMPTS) {
                                queuedTiles.add(currentTileCoordinate);
                            }
                        }

                        // sync on active tiles and remove current tile
                        synchronized (activeTiles) {
                            activeTiles.remove(currentTileCoordinate);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the tile as an in-memory stream, so the network stream can be closed in finally
     * first. Returns null without a provider, for an empty URL, for a statusCode other than
     * HTTP_OK, or when no content stream was obtained. Every exception is logged and rethrown so
     * the worker queues the tile again, up to MAX_TILE_ATTEMPTS tries in all.
     */
    private InputStream loadTile(TileCoordinate tileCoordinate) throws Throwable {
        OkHttpClient httpClient = null;
        Response response = null;
        InputStream is = null;
        BufferedOutputStream bos = null;

        InputStream result = null;
        if (tileUrlProvider != null) {
            try {
                // init HTTP client and set timeouts
                httpClient = new OkHttpClient();
                httpClient.setConnectTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS);
                httpClient.setReadTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS);

                // get URL String for the current tile
                URL urlToLoad = tileUrlProvider.getTileUrl(tileCoordinate.getX(), tileCoordinate.getY(), tileCoordinate.getZoom());
                String tileUrlString = urlToLoad.toString();

                if (!TextUtils.isEmpty(tileUrlString)) {
                    // build the HTTP request
                    Request request = new Request.Builder().url(tileUrlString).get().build();

                    // make the HTTP request and get the response
                    response = httpClient.newCall(request).execute();
                    int statusCode = response.code();
                    String httpResponse = response.message();

                    // now check HTTP status code and process response
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        if (response.body() != null) {
                            is = response.body().byteStream();
                        } else {
                            Logger.LogFacade.warn(TAG, "DownloadMapTileTask::loadTile, No content downloading MapTile: " + tileCoordinate);
                        }
                    } else {
                        if (response.body() != null) {
                            DradatroUtils.closeQuietly(response.body().byteStream());
                        }
                        Logger.LogFacade.warn(TAG, "DownloadMapTileTask::loadTile, Problem downloading MapTile status: " + statusCode + " tile: " + tileCoordinate + " HTTP response: " + httpResponse);
                    }
                }

                // check if inputStream was read properly
                if (is != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bos = new BufferedOutputStream(baos, 8192);

                    DradatroUtils.copyStream(is, bos);
                    // Flushing moves the buffered tail into baos before toByteArray reads it.
                    bos.flush();

                    byte[] bytes = baos.toByteArray();
                    result = new ByteArrayInputStream(bytes);
                }
            } catch (UnknownHostException e) {
                Logger.LogFacade.warn(TAG, "DownloadMapTileTask::loadTile, UnknownHostException downloading MapTile: " + tileCoordinate + " : " + e);
                throw e;
            } catch (FileNotFoundException e) {
                Logger.LogFacade.warn(TAG, "DownloadMapTileTask::loadTile, Tile not found: " + tileCoordinate + " : " + e);
                throw e;
            } catch (IOException e) {
                Logger.LogFacade.warn(TAG, "DownloadMapTileTask::loadTile, IOException downloading MapTile: " + tileCoordinate + " : " + e);
                throw e;
            } catch (Throwable e) {
                Logger.LogFacade.warn(TAG, "DownloadMapTileTask::loadTile, Error downloading MapTile: " + tileCoordinate, e);
                throw e;
            } finally {
                DradatroUtils.closeQuietly(is);
                DradatroUtils.closeQuietly(bos);
            }
        }
        return result;
    }

    /**
     * Reads to the end in 8 KB chunks and returns null instead of throwing when a read fails.
     */
    private static byte[] readBytes(InputStream inputStream) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[8192];

            while ((nRead = inputStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }

            return buffer.toByteArray();
        } catch (Exception ex) {
            Logger.LogFacade.error(TAG, "MapTileUtils::getBlobFromTileInputStream, saveFile, Ex: " + ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * onProgress receives 0 to 100. onFinished carries no success flag.
     */
    public interface DownloadListener {
        /**
         * current progress in percentage
         */
        void onProgress(int progressPercentage);

        void onFinished();
    }
}
