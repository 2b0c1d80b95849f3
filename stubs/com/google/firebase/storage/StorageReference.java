/* Replacement in stubs/ for Firebase Storage: a path under the local storage folder. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final File archivo;

    StorageReference(File archivo) {
        this.archivo = archivo;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(archivo, path));
    }

    /**
     * The bytes are written before this returns and the task is already complete, unlike the real
     * upload, which runs in the background.
     */
    public UploadTask putBytes(byte[] bytes) {
        archivo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(archivo)) {
            out.write(bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        if (!archivo.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + archivo));
        }
        return Tasks.forResult(Uri.fromFile(archivo));
    }

    public Task<Void> delete() {
        if (!archivo.isFile() || !archivo.delete()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + archivo));
        }
        return Tasks.forResult(null);
    }
}
