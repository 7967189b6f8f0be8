// Stand-in for the maker's network engine SDK: the analytics calls the engine makes.
package didinet;

import java.util.Map;

public interface OmegaAPI {
    void trackEvent(String eventId);

    void trackEvent(String eventId, String value);

    void trackEvent(String eventId, String value, Map values);
}
