/*
 * Forwards every value it observes to its target mediator with setValue, so it has to be notified
 * on the main thread, as LiveData observers are.
 */
package viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * Hands each paged list on to the mediator it was made for.
 */
public final class PagedListObserver implements Observer {
    public final MediatorLiveData target;

    public PagedListObserver(MediatorLiveData target) {
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        target.setValue(value);
    }
}
