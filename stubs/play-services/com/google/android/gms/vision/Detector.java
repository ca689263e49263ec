package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stands in for Google Play services' vision Detector: finds items in a frame and hands each
 * frame's detections to its processor. The items are keyed by an id that stays the same for the
 * same item across frames.
 */
public abstract class Detector<T> {

    private final Object processorLock = new Object();
    private Processor<T> processor;

    /**
     * Finds the items in one frame.
     */
    public abstract SparseArray<T> detect(Frame frame);

    public void setProcessor(Processor<T> processor) {
        synchronized (processorLock) {
            if (this.processor != null) {
                this.processor.release();
            }
            this.processor = processor;
        }
    }

    /**
     * Detects the items in the frame and passes them to the processor.
     */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        synchronized (processorLock) {
            // Frames are dropped here when no processor is set; the real Detector throws
            // IllegalStateException instead.
            if (processor != null) {
                processor.receiveDetections(new Detections<T>(items));
            }
        }
    }

    /**
     * Releases the processor; later frames go nowhere.
     */
    public void release() {
        synchronized (processorLock) {
            if (processor != null) {
                processor.release();
                processor = null;
            }
        }
    }

    /**
     * Receives the detections of each frame.
     */
    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    /**
     * The items found in one frame, by id.
     */
    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
