package adwords.fl.com.awords.Sololearn;

/**
 * Event posted through EventBus between the home, the textbook screens and their fragments.
 */
public class EventContainer {

    public enum EventType {
        DISPLAY_LOADING, HIDE_LOADING, FONT_SIZE, RELOAD_FRAGMENT
    }

    private EventType eventType;

    public EventContainer(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
