/*
 * A Runnable that retries a Bluetooth connection. It clears the session's timeoutTask, and if the
 * session is still valid for this device id and device, it starts a new task with the attempt
 * count raised by one.
 */
package app.notch;

import android.bluetooth.BluetoothDevice;

public final class RetryConnectTask implements Runnable {
   public final int attempt;
   public final BluetoothDeviceEntry callback;
   public final BluetoothSession connection;
   public final long deviceId;
   public final BluetoothDevice device;

   public RetryConnectTask(int attempt, long deviceId, BluetoothDevice device, BluetoothDeviceEntry callback, BluetoothSession connection) {
      this.connection = connection;
      this.deviceId = deviceId;
      this.device = device;
      this.callback = callback;
      this.attempt = attempt;
   }

   @Override
   public final void run() {
      BluetoothSession session = this.connection;
      // Cleared whether or not a retry follows.
      session.timeoutTask = null;
      // Only retry while this device still belongs to the current session.
      if (session.isSessionValid(this.deviceId, this.device)) {
         int currentAttempt = this.attempt;
         long id = this.deviceId;
         BluetoothDevice target = this.device;
         // The next DeviceConnectCallback carries attempt + 1, so a task built with attempt 2
         // leads to attempt 3.
         session.startTask(id, target, new BluetoothResultHandler(target, 1), new DeviceConnectCallback(currentAttempt + 1, id, target, this.callback, session));
      }

   }
}
