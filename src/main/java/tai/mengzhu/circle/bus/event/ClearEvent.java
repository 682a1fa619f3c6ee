package tai.mengzhu.circle.bus.event;

/**
 * Asks the screens to empty their ad containers.
 */
public final class ClearEvent {
}
