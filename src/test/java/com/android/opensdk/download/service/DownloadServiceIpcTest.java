/*
 * Checks that the download service's client proxy and server stub stay in step when their data
 * crosses a real Parcel. A task record is first stored through DownloadRuntime's DAO.
 * TaskManagerProxy is then reached in two ways: once directly, and once through a Binder that
 * hides its local interface, so asInterface has to build the remote proxy.
 */
package com.android.opensdk.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.opensdk.download2.TaskManagerProxy;
import com.ss.android.socialbase.downloader.file.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceIpcTest {

    // The client proxy and the service stub agree on codes and parcel layout: a record, a status and
    // a byte count come back through a real Parcel; a binder of this process is used directly.
    @Test
    public void proxyAndStubAgreeOnTheCalls() throws RemoteException {
        // Set before the first DAO use, so the runtime has the application context when saveTask
        // runs.
        DownloadRuntime.setAppContext(RuntimeEnvironment.getApplication());
        DownloadInfo info = new DownloadInfo.Builder().setDownloadUrl("http://127.0.0.1/ipc.apk").setDir("/tmp").setName("ipc.apk")
                .setTitle("Ipc").build();
        info.setDownloadId(9901);
        info.setStatus(-2);
        info.setTotalBytes(300);
        DownloadRuntime.getDownloadDao().saveTask(info);

        TaskManagerProxy service = new TaskManagerProxy();
        // For a binder that is its own local interface, asInterface returns the same object and no
        // proxy or Parcel is involved.
        assertSame(service, DownloadServiceStub.asInterface(service));
        IDownloadService remote = DownloadServiceStub.asInterface(new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null makes asInterface treat this binder as remote and wrap it in the
                // proxy.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwards every transaction to the real stub, so arguments and results are
                // written to and read back from Parcels as they would be across processes.
                return service.transact(code, data, reply, flags);
            }
        });
        // A different object confirms that the calls below go through the proxy.
        assertNotSame(service, remote);
        DownloadInfo copy = remote.getTaskInfo(9901);
        assertEquals("Ipc", copy.getTitle());
        assertEquals("ipc.apk", copy.getName());
        assertEquals(300, copy.getTotalBytes());
        assertEquals(-2, remote.getTaskStatus(9901));
        // An unknown id comes back as null rather than as an empty record.
        assertNull(remote.getTaskInfo(9902));
        // The byte count and completion flag are compared with the direct calls rather than with
        // fixed values.
        assertEquals(service.getDownloadedBytes(9901), remote.getDownloadedBytes(9901));
        assertEquals(service.isDownloadComplete(9901), remote.isDownloadComplete(9901));
    }
}
