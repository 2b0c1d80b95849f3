/*
 * Replacement in stubs/ for Firebase Storage: the Task of an upload, which hands every call on to
 * the play-services Task that carries its outcome.
 */
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * It extends Task directly, unlike the real UploadTask, a StorageTask, so there are no progress
 * listeners, pause or cancel.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final Task<TaskSnapshot> tarea;

    UploadTask(Task<TaskSnapshot> tarea) {
        this.tarea = tarea;
    }

    /**
     * It carries nothing, unlike the real snapshot, which reports bytes transferred and metadata.
     */
    public static class TaskSnapshot {
    }

    @Override public boolean isComplete() { return tarea.isComplete(); }
    @Override public boolean isSuccessful() { return tarea.isSuccessful(); }
    @Override public boolean isCanceled() { return tarea.isCanceled(); }
    @Override public TaskSnapshot getResult() { return tarea.getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> c) throws X { return tarea.getResult(c); }
    @Override public Exception getException() { return tarea.getException(); }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(OnCompleteListener<TaskSnapshot> l) {
        tarea.addOnCompleteListener(l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) {
        tarea.addOnSuccessListener(l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) {
        tarea.addOnSuccessListener(e, l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) {
        tarea.addOnSuccessListener(a, l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener l) {
        tarea.addOnFailureListener(l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor e, OnFailureListener l) {
        tarea.addOnFailureListener(e, l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity a, OnFailureListener l) {
        tarea.addOnFailureListener(a, l);
        return this;
    }
}
