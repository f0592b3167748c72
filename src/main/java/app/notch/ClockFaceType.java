/*
 * Two clock face styles, analog or digital.
 */
package app.notch;

public enum ClockFaceType{
    ANALOG,
    DIGITAL;

    ClockFaceType(){
    }
}
