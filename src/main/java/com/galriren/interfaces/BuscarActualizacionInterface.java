/*
 * Callbacks for an update search: download progress and completion, a message to show, and the
 * version found.
 */
package com.galriren.interfaces;

import com.galriren.lanupdates.TVersion;

public interface BuscarActualizacionInterface {
    public void onProgressDownload(Integer progreso);
    public void onDownloadCompleted();
    public void showMessage(String mensaje);
    public void onBuscarActualizacionCompleted(TVersion version);
}
