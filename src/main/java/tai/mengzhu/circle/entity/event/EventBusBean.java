/*
 * Generic event message in which an int tag names what happened, and a position plus two untyped
 * payload objects carry the data. Each constructor overload sets a subset of the fields, and unset
 * fields stay 0 or null. Only position can change after construction.
 */
package tai.mengzhu.circle.entity.event;

public class EventBusBean {

    /**
     * Final, so the kind of an event is fixed when it is built.
     */
    private final int tag;
    private int position;
    private Object object1;
    private Object object2;

    public EventBusBean(int tag) {
        this.tag = tag;
    }

    public EventBusBean(int tag, int position) {
        this.tag = tag;
        this.position = position;
    }

    public EventBusBean(int tag, int position, Object object1) {
        this.tag = tag;
        this.position = position;
        this.object1 = object1;
    }

    public EventBusBean(int tag, int position, Object object1, Object object2) {
        this.tag = tag;
        this.position = position;
        this.object1 = object1;
        this.object2 = object2;
    }

    public EventBusBean(int tag, Object object1) {
        this.tag = tag;
        this.object1 = object1;
    }

    public EventBusBean(int tag, Object object1, Object object2) {
        this.tag = tag;
        this.object1 = object1;
        this.object2 = object2;
    }

    /**
     * Callers must cast the result to the type the sender stored, and it is null when the
     * constructor used set no first payload.
     */
    public Object getObject1() {
        return object1;
    }

    public Object getObject2() {
        return object2;
    }

    public int getPosition() {
        return position;
    }

    public int getTag() {
        return tag;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
