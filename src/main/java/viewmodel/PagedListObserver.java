package viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * kind 0 hands each paged list on to the mediator it was made for.
 */
public final class PagedListObserver implements Observer {
    public final int kind;
    public final MediatorLiveData target;

    public PagedListObserver(MediatorLiveData target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        target.setValue(value);
    }
}
