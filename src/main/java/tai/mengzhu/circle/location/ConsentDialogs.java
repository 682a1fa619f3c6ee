/*
 * Holds only the PrivacyCallback interface. The private constructor prevents any instance from
 * being created.
 */
package tai.mengzhu.circle.location;

/**
 * What the privacy consent flow reports back to its host.
 */
public final class ConsentDialogs {
    private ConsentDialogs() {
    }

    public interface PrivacyCallback {
        void onComplete();

        void onProgress(long progress);
    }
}
