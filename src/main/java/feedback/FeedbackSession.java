/*
 * Serializable holder of a session listener plus active and ready flags, exposed through getters
 * only; the listener field is transient, so a deserialized session comes back with a null
 * listener.
 */
package feedback;

import java.io.Serializable;

public class FeedbackSession implements Serializable {

    private transient SessionListener listener;
    private boolean active;
    private boolean ready;

    public interface SessionListener {
        void onItemAdded(int item, Comment comment);
        void onItemSelected(Comment comment);
        void onCleared();
    }

    public SessionListener getListener() {
        return listener;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isReady() {
        return ready;
    }
}
