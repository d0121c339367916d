package net.rentavan.app.module.bus;

/**
 * Groups one single-method event callback interface per delivery mode, named in its method.
 */
public interface Subscriber {
    String TAG = "EventBus1";

    interface MainThreadSubsrcribet {
        void onEventMainThread(final Event event);
    }

    interface PostTreadSubsrcribet {
        void onEventPostThread(final Event event);
    }

    interface BackgroudThreadSubsrcribet {
        void onEventBackgroundThread(final Event event);
    }

    interface AsyncSubsrcribet {
        void onEventAsync(final Event event);
    }
}
