/*
 * Builds the binder request by hand instead of through a generated stub: sendNotification writes
 * the fields in a fixed order and sends them one-way, and toString reports the same fixed id and
 * tag.
 */
package unnamed;

import android.app.Notification;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Posts a {@link Notification} for a package through a remote notification
 * service, with id 3 and no tag.
 */
public final class NotifyTask {

    public final String packageName;
    public final Notification notification;

    public NotifyTask(String packageName, Notification notification) {
        this.packageName = packageName;
        this.notification = notification;
    }

    public final void sendNotification(INotificationService service) throws RemoteException {
        // The service must be a NotificationServiceProxy; any other implementation fails this
        // cast.
        NotificationServiceProxy proxy = (NotificationServiceProxy) service;
        String pkg = packageName;
        Notification n = notification;
        proxy.getClass();
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(INotificationService.DESCRIPTOR);
            data.writeString(pkg);
            data.writeInt(3);
            data.writeString(null);
            // The 1 marks the notification as present ahead of its flattened fields; the receiver
            // reads fields in exactly this order.
            data.writeInt(1);
            n.writeToParcel(data, 0);
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed; the finally block
            // recycles the request parcel even if transact throws.
            proxy.remote.transact(1, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("NotifyTask[packageName:");
        return FieldDescriptors.concat(builder, packageName, ", id:3, tag:null]");
    }
}
