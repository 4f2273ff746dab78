/*
 * Product IDs held in ProductRef.curPID; NULL is the only constant.
 */
package evvavik;

public enum PID {
    NULL
}
