/*
 * Declares one acquire call that returns an object and may fail with CameraAccessException.
 */
package app.notch;

import android.hardware.camera2.CameraAccessException;

public interface CameraHandle
{
    Object acquire() throws CameraAccessException;
}
