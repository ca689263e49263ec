package com.google.android.gms.vision;

/**
 * Stands in for Google Play services' vision Tracker: follows one item across frames. Each
 * callback does nothing unless overridden.
 */
public class Tracker<T> {

    /**
     * The item is seen for the first time.
     */
    public void onNewItem(int id, T item) {
    }

    /**
     * The item is seen again.
     */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /**
     * The item is not in the current frame.
     */
    public void onMissing(Detector.Detections<T> detections) {
    }

    /**
     * The item is no longer tracked.
     */
    public void onDone() {
    }
}
