/**
 * Holds one sort key, a field index plus a direction flag (ASCENDING 1, DESCENDING 0);
 * toggleDirection flips it, treating any non-ASCENDING value as ascending's opposite.
 */
public class SortDescriptor {
    public static final int ASCENDING  = 1;
    public static final int DESCENDING = 0;

    int direction;
    int field;

    public SortDescriptor(int field, int direction) {
        this.field     = field;
        this.direction = direction;
    }

    public void toggleDirection() {
        if (direction == ASCENDING) {
            direction = DESCENDING;
        }
        else {
            direction = ASCENDING;
        }
    }
}
