/*
 * Static, process-wide hand-off between the camera's return and the chat screen; volatile makes a
 * write on one thread visible to the others.
 */
package media;

import java.io.File;

/**
 * A photo taken while the chat screen was away (the camera app had the foreground): the screen
 * uploads it when it comes back. {@link #pending} says whether {@link #file} still waits.
 */
public final class PendingImage {

    public static volatile boolean pending;

    public static volatile File file;

    private PendingImage() {
    }
}
