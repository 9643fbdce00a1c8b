/*
 * Captures one object per instance and adapts it to whichever callback interface the caller needs.
 * The constructor used sets kind and stores the object in target, and each interface method casts
 * target back to the type it expects. Behaviours range from easing by curve name, predicate and
 * media-controller forwarding, and a gzip JSON POST that returns a status, redirect or wait
 * response, to grouping cursor rows into a map, running storage tasks, rescheduling stored
 * contexts, installing a deferred native component, handling task completion, styling
 * notifications and updating pager state. Only the method that matches the constructor should be
 * called, and methods that branch on kind send every unmatched kind to their last branch.
 */
package androidx.constraintlayout.core.state;

import android.app.Service;
import android.content.ClipData;
import android.database.Cursor;
import android.util.Log;

import androidx.constraintlayout.core.motion.utils.Easing;
import androidx.core.app.NotificationCompat;
import androidx.core.util.Predicate;
import androidx.media2.session.MediaController;

import cct.CctBackend;

import cctmodel.RequestPayload;

import com.app.congoactualite.R;
import com.google.android.datatransport.cct.internal.LogResponse;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.logging.Logging;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import crash.CrashLogger;
import crash.NativeComponent;
import crash.NativeComponentDeferred;

import app.entrylist.EntryPagerFragment;

import feed.reader.app.service.MyOSNotificationExtender;
import feed.reader.app.ui.activities.EntryDetailsActivity;

import helpers.AppSettings;
import app.helpers.PreferenceUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import reports.ReportResult;
import reports.ReportSender;

import scheduling.StartupRescheduler;

import storage.SQLiteEventStore;
import storage.StorageQuery;
import storage.StorageTask;

import viewmodels.EntryViewModel;
import viewmodels.RefreshVideosRunnable;

/**
 * Callback that dispatches to one of several behaviours selected by {@link #kind}.
 */
@SuppressWarnings("all")
public final class TargetCallbacks
        implements Interpolator,
                Predicate,
                MediaController.ControllerCallbackRunnable,
                SynchronizationGuard.CriticalSection,
                SQLiteEventStore.Function,
                Deferred.DeferredHandler,
                Continuation,
                SuccessContinuation,
                NotificationCompat.Extender,
                EntryPagerFragment.PageCallback {

    /**
     * Selects which interface this instance serves. Each constructor fixes the kind and stores a
     * matching object in target: 0 String, 1 Predicate, 2 MediaController, 3 CctBackend, 4
     * StorageTask, 5 StorageQuery, 6 StartupRescheduler, 9 Map, 10 NativeComponentDeferred, 11
     * ReportSender, 12 CountDownLatch, 13 remote-config result, 14 notification extender, 15
     * EntryPagerFragment.
     */
    public final int kind;
    /**
     * Methods cast this to the type their kind expects, so calling a method that does not match
     * the constructor used throws ClassCastException.
     */
    public final Object target;

    /**
     * Kind 0: the string is an Easing curve name, looked up again on each getInterpolation call.
     */
    public TargetCallbacks(String curveName) {
    	this.kind = 0;
        this.target = curveName;
    }

    /**
     * Wraps a java.util.function.Predicate so it can serve where the androidx Predicate interface
     * is required.
     */
    public TargetCallbacks(java.util.function.Predicate predicate) {
    	this.kind = 1;
        this.target = predicate;
    }

    @Override
    public void run(MediaController.ControllerCallback controllerCallback) {
        // Tells the given callback that the captured controller disconnected; target must come
        // from the MediaController constructor.
        controllerCallback.onDisconnected((MediaController) target);
    }

    @Override
    public boolean test(Object obj) {
        // obj must be a ClipData.Item, or the cast throws before the wrapped predicate runs.
        return ((java.util.function.Predicate) target).test((ClipData.Item) obj);
    }

    @Override
    public float getInterpolation(float fraction) {
        // The curve is fetched by name on every call, not cached, and the double result is
        // narrowed to float.
        return (float) Easing.getInterpolator((String) target).get(fraction);
    }

    public TargetCallbacks(MediaController mediaController) {
    	this.kind = 2;
        this.target = mediaController;
    }

    /**
     * Kind 3 is the only kind that takes the HTTP branch of apply.
     */
    public TargetCallbacks(CctBackend backend) {
    	this.kind = 3;
        this.target = backend;
    }

    @Override
    public Object apply(Object obj) {
        // Checked exceptions from the HTTP and cursor paths are rethrown unchecked through
        // sneakyThrow, because apply cannot declare IOException.
        try {
            // Kind 3 posts a request. Every other kind falls through to the cursor-grouping
            // branch, which casts target to Map.
            if (this.kind == 3) {
                CctBackend backend = (CctBackend) target;
                // obj must be a CctBackend.Request, which supplies the url, the optional apiKey
                // and the payload to encode.
                CctBackend.Request request = (CctBackend.Request) obj;
                Objects.requireNonNull(backend);
                Logging.d("CctTransportBackend", "Making request to: %s", request.url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) request.url.openConnection();
                // The connect timeout is fixed at 30000 ms. The read timeout comes from the
                // backend.
                httpURLConnection.setConnectTimeout(30000);
                httpURLConnection.setReadTimeout(backend.readTimeout);
                httpURLConnection.setDoOutput(true);
                // Redirects are not followed here. They are handed back to the caller below with
                // their Location URL.
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.0"));
                // This header must match the GZIPOutputStream wrapping the body below.
                httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                // Asking for gzip lets the server compress its reply; the read path unpacks it
                // only when the response header says gzip.
                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                String apiKey = request.apiKey;
                // The API key header is sent only when the request carries one.
                if (apiKey != null) {
                    httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
                }
                // Write failures become status codes instead of exceptions. Encoding and other I/O
                // errors map to 400, and an unreachable host maps to 500. ConnectException and
                // UnknownHostException are IOExceptions, so their catch must stay ahead of the
                // IOException catch.
                try {
                    // getOutputStream opens the connection, so an unreachable host surfaces here
                    // as ConnectException or UnknownHostException and is mapped to 500.
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    try {
                        // The gzip stream is closed before the connection stream so its trailer
                        // reaches the connection. If encoding throws, close errors are attached as
                        // suppressed, so the original error is the one that propagates.
                        GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream);
                        try {
                            DataEncoder encoder = backend.encoder;
                            RequestPayload payload = request.payload;
                            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
                            encoder.encode(payload, bufferedWriter);
                        } catch (Throwable error) {
                            try {
                                gZIPOutputStream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        // Closing the gzip stream on success writes its trailer and also closes
                        // the connection stream it wraps, before the response code is requested.
                        gZIPOutputStream.close();
                    } catch (Throwable error) {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                        }
                        throw error;
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (EncodingException encodingException) {
                    Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", encodingException);
                    return new CctBackend.Response(400, null, 0L);
                } catch (ConnectException | UnknownHostException connectException) {
                    Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", connectException);
                    return new CctBackend.Response(500, null, 0L);
                } catch (IOException ioException) {
                    Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", ioException);
                    return new CctBackend.Response(400, null, 0L);
                }
                // Exceptions from here on are not mapped to status codes. They propagate through
                // sneakyThrow.
                int responseCode = httpURLConnection.getResponseCode();
                Logging.i("CctTransportBackend", "Status Code: %d", responseCode);
                Logging.i("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
                Logging.i("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
                // Only 301, 302 and 307 return the Location URL, with delay 0. Any other non-200
                // status returns below without its body being read.
                if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                    return new CctBackend.Response(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0);
                }
                if (responseCode != 200) {
                    return new CctBackend.Response(responseCode, null, 0);
                }
                CctBackend.Response response;
                // try-with-resources closes the raw stream as well; for a gzip reply the wrapper
                // is closed by hand first, which closes the raw stream beneath it.
                try (InputStream inputStream = httpURLConnection.getInputStream()) {
                    // The body is un-gzipped only when the response says gzip. Otherwise it is
                    // read as-is.
                    InputStream gZIPInputStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                    try {
                        // The parsed response gives the wait before the next request.
                        response = new CctBackend.Response(responseCode, null, LogResponse.fromJson(new BufferedReader(new InputStreamReader(gZIPInputStream))).getNextRequestWaitMillis());
                    } catch (Throwable error) {
                        if (gZIPInputStream != null) {
                            try {
                                gZIPInputStream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                        }
                        throw error;
                    }
                    if (gZIPInputStream != null) {
                        gZIPInputStream.close();
                    }
                }
                return response;
            } else {
                // Kind 9 groups rows by the id in column 0. Each id gets a set of key/value pairs
                // built from columns 1 and 2. Sets are created on first use, and entries already
                // in the map are extended, not replaced. The map is mutated in place and null is
                // returned.
                Map map = (Map) this.target;
                Cursor cursor = (Cursor) obj;
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    Set set = (Set) map.get(Long.valueOf(id));
                    if (set == null) {
                        set = new HashSet();
                        map.put(Long.valueOf(id), set);
                    }
                    // For example, rows (7,"a","1"), (7,"b","2") and (8,"a","1") leave key 7 with
                    // a set of two pairs and key 8 with one pair.
                    set.add(new SQLiteEventStore.KeyValuePair(cursor.getString(1), cursor.getString(2)));
                }
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void handle(Provider provider) {
        NativeComponentDeferred nativeComponentDeferred = (NativeComponentDeferred) target;
        // A null target fails here with NullPointerException, before the provider is asked for its
        // component.
        Objects.requireNonNull(nativeComponentDeferred);
        // The message appears only when debug logging is enabled for the tag.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", (Throwable) null);
        }
        // The provided component replaces whatever the deferred holder held before.
        nativeComponentDeferred.component.set((NativeComponent) provider.get());
    }

    @Override
    public Object execute() {
    	// Any kind other than 4 or 5 is treated as the rescheduler.
    	switch (this.kind) {
    	case 4:
    		// Kinds 4 and 5 run their wrapped object and return its result unchanged.
    		return ((StorageTask) target).perform();
    	case 5:
    		StorageQuery storageQuery = (StorageQuery) target;
            return storageQuery.query();
    	default:
    		// Reached by kind 6, and also by any kind that is not 4 or 5, which then fails the
    		// cast.
    		StartupRescheduler rescheduler = (StartupRescheduler) target;
            // Every context the store returns is passed to the scheduler. An empty store schedules
            // nothing.
            for (TransportContext transportContext : rescheduler.store.loadContexts()) {
                // Every stored context is scheduled with the same second argument, 1.
                rescheduler.scheduler.schedule(transportContext, 1);
            }
            return null;
    	}
    }

    public TargetCallbacks(StorageTask storageTask) {
    	this.kind = 4;
        this.target = storageTask;
    }

    public TargetCallbacks(StorageQuery storageQuery) {
    	this.kind = 5;
        this.target = storageQuery;
    }

    public TargetCallbacks(StartupRescheduler rescheduler) {
    	this.kind = 6;
        this.target = rescheduler;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        // The channel, icon and colour set here overwrite whatever the builder already had.
        Service service = (MyOSNotificationExtender) target;
        // AppSettings is built anew from the application context on each call, to read the primary
        // colour.
        AppSettings appSettings = new AppSettings(service.getApplicationContext());
        builder.setChannelId(service.getString(R.string.notification_channel_one_signal_silent));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(appSettings.getPrimaryColor());
        return builder;
    }

    @Override
    public Task then(Object obj) {
        // target must come from the FetchResponse constructor; the incoming obj is ignored
        // entirely.
        ConfigFetchHandler.FetchResponse result = (ConfigFetchHandler.FetchResponse) target;
        // The captured result is returned as an already completed task, whatever the incoming
        // value is.
        return Tasks.forResult(result);
    }

    @Override
    public Object then(Task task) {
        // Kind 11 reports whether the enqueue succeeded. Any other kind is treated as the latch.
        if (this.kind == 11) {
            boolean success;
            ReportSender reportSender = (ReportSender) target;
            Objects.requireNonNull(reportSender);
            if (task.isSuccessful()) {
                // getResult is read only after isSuccessful is true, so it does not throw for a
                // failed task.
                ReportResult reportResult = (ReportResult) task.getResult();
                CrashLogger logger = CrashLogger.DEFAULT;
                logger.debug("Crashlytics report successfully enqueued to DataTransport: " + reportResult.getIdentifier());
                File reportFile = reportResult.getReportFile();
                // A failed delete is only logged. The result stays true because the report was
                // already enqueued.
                if (reportFile.delete()) {
                    logger.debug("Deleted report file: " + reportFile.getPath());
                } else {
                    logger.warn("Crashlytics could not delete report file: " + reportFile.getPath());
                }
                success = true;
            } else {
                // On failure the report file is left on disk.
                Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
                success = false;
            }
            return Boolean.valueOf(success);
        } else {
            // Reached by kind 12, and also by any kind other than 11, whose target then fails this
            // cast.
            CountDownLatch countDownLatch = (CountDownLatch) target;
            // Releases one waiter per completed task, whether the task succeeded or not.
            countDownLatch.countDown();
            return null;
        }
    }

    /**
     * Kind 11 selects the enqueue-reporting branch of then(Task).
     */
    public TargetCallbacks(ReportSender reportSender) {
    	this.kind = 11;
        this.target = reportSender;
    }

    /**
     * Kind 12 pairs with the latch branch of then(Task); one countDown occurs per completed task.
     */
    public TargetCallbacks(CountDownLatch countDownLatch) {
    	this.kind = 12;
        this.target = countDownLatch;
    }

    public TargetCallbacks(NativeComponentDeferred nativeComponentDeferred) {
    	this.kind = 10;
        this.target = nativeComponentDeferred;
    }

    @Override
    public void updatePageIndicator(int position, int count) {
        EntryPagerFragment fragment = (EntryPagerFragment) target;
        // The activity may already be detached. The subtitle update is skipped then, but the video
        // refresh and position save below still run.
        EntryDetailsActivity entryDetailsActivity = (EntryDetailsActivity) fragment.getActivity();
        if (entryDetailsActivity != null) {
            // Any exception while the subtitle is being set is caught and ignored, so the video
            // refresh and the position save still run.
            try {
                if (entryDetailsActivity.actionBar != null) {
                    // position is zero-based. For example, position 2 with count 5 shows "3/5".
                    int page = position + 1;
                    // page > 0 fails only for a negative position, and a count of 0 leaves the
                    // previous subtitle in place.
                    if (page > 0 && count > 0) {
                        try {
                            // Uses the default locale's digits. If formatting throws, it falls
                            // back to Locale.US.
                            entryDetailsActivity.subtitle = String.format(Locale.getDefault(), "%d%s%d", Integer.valueOf(page), "/", Integer.valueOf(count));
                        } catch (Exception e) {
                        	entryDetailsActivity.subtitle = String.format(Locale.US, "%d%s%d", Integer.valueOf(page), "/", Integer.valueOf(count));
                        }
                        entryDetailsActivity.actionBar.setSubtitle(entryDetailsActivity.subtitle);
                    }
                }
            } catch (Exception e) {
               
            }
        }
        EntryPagerFragment.EntryPagerAdapter pagerAdapter = fragment.pagerAdapter;
        // The refresh needs both the adapter and the view model; if either is null, the refresh is
        // skipped but the position is still saved.
        if (pagerAdapter != null) {
            EntryViewModel entryViewModel = fragment.viewModel;
            if (entryViewModel != null) {
                // position indexes entryIds directly, so it must lie within the adapter's array.
                int entryId = pagerAdapter.entryIds[position];
                // The refresh runs on the view model's background executor, so this callback
                // returns without waiting for it.
                entryViewModel.executors.background.execute(new RefreshVideosRunnable(entryViewModel, entryId));
            }
        }
        // The zero-based position is saved on every page change.
        PreferenceUtils.saveLastPosition(fragment.getActivity(), fragment.feedId, position);
    }

    /**
     * Kind 15 pairs with updatePageIndicator, which reads the fragment's activity, adapter, view
     * model and feedId.
     */
    public TargetCallbacks(EntryPagerFragment entryPagerFragment) {
    	this.kind = 15;
        this.target = entryPagerFragment;
    }

    /**
     * Kind 9 pairs with the cursor-grouping branch of apply, which fills this map in place.
     */
    public TargetCallbacks(Map map) {
    	this.kind = 9;
        this.target = map;
    }

    /**
     * Kind 14 pairs with extend, which reads strings and the application context from this
     * service.
     */
    public TargetCallbacks(MyOSNotificationExtender myOSNotificationExtender) {
    	this.kind = 14;
        this.target = myOSNotificationExtender;
    }

    /**
     * Kind 13 pairs with then(Object), which returns this result as an already completed task.
     */
    public TargetCallbacks(ConfigFetchHandler.FetchResponse result) {
    	this.kind = 13;
        this.target = result;
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the throwable propagates unchanged. Returning
        // RuntimeException lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
