/*
 * Screen kinds; MEASURE's ordinal is stored in ProductRef.pre_screen_type when the measure page
 * starts.
 */
package evvavik;

public enum SCREEN_TYPE {
    MEASURE
}
