/*
 * Four single-method callback interfaces, each taking an Event, one per delivery thread named by
 * its method; TAG is a shared log tag.
 */
package net.rentavan.app.module.bus;

public interface Subscriber {
    String TAG = "EventBus1";

    interface MainThreadSubscriber {
        void onEventMainThread(final Event event);
    }

    interface PostThreadSubscriber {
        void onEventPostThread(final Event event);
    }

    interface BackgroundThreadSubscriber {
        void onEventBackgroundThread(final Event event);
    }

    interface AsyncSubscriber {
        void onEventAsync(final Event event);
    }
}
