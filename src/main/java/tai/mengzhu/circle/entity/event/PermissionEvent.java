package tai.mengzhu.circle.entity.event;

/**
 * Empty class with no fields, so an instance carries only its type.
 */
public class PermissionEvent {
}
