package ua.calvatix.livechannels.utils;

import io.reactivex.observers.b;

import ua.calvatix.livechannels.model.Channel;

/**
 * Subclasses implement only onChannel. Completion does nothing, and errors go to h.a.a.a instead
 * of being rethrown.
 */
public abstract class ChannelObserver extends b<Channel> {
    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable ex) {
        h.a.a.a(ex);
    }

    @Override
    public void a(Channel channel) {
        onChannel(channel);
    }

    public abstract void onChannel(Channel channel);
}
