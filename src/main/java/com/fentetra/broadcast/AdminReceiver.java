/*
 * Declares a device admin receiver that adds no behaviour to its base class.
 */
package com.fentetra.broadcast;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
