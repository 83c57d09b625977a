package ua.calvatix.livechannels.utils;

import io.reactivex.observers.DisposableMaybeObserver;

import timber.log.Timber;

import ua.calvatix.livechannels.model.Channel;

/**
 * Subclasses implement only onChannel. Completion does nothing, and errors go to Timber.e instead
 * of being rethrown.
 */
public abstract class ChannelObserver extends DisposableMaybeObserver<Channel> {
    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable ex) {
        Timber.e(ex);
    }

    @Override
    public void onSuccess(Channel channel) {
        onChannel(channel);
    }

    public abstract void onChannel(Channel channel);
}
