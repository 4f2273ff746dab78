/*
 * Popup kinds; an ordinal indexes the pop_info string array in DialogSwitch.
 */
package evvavik.pub;

public enum POP {
    UNPLUG
}
