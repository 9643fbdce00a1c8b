/*
 * Asks the view model for a type's first page; the empty token makes the request replace any
 * first-page fetch for that type that is still running.
 */
package viewmodel;

/**
 * Fetches the first page of a type's videos again; the worker then replaces the stored ones.
 */
public class RefreshVideosRunnable implements Runnable {
    public final YoutubeViewModel viewModel;
    public final int typeId;

    public RefreshVideosRunnable(YoutubeViewModel viewModel, int typeId) {
        this.viewModel = viewModel;
        this.typeId = typeId;
    }

    @Override
    public void run() {
        viewModel.requestVideos(typeId, "");
    }
}
