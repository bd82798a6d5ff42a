package capture;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the phone's camera and its QR code decoder, a device. The capture screen starts it
 * with a listener; the code held before the camera (a run or a test sets its text with showCode)
 * is decoded and its text handed to that listener on the main thread. A code is read once: after a
 * read the scanner stops until the screen starts it again.
 */
public class QrCodeScanner {

    public interface OnDecodedListener {
        void onDecoded(String text);
    }

    // The code in front of the camera, not yet read.
    private static String codeInView;
    // The scanner that is running, if any; one camera, so at most one.
    private static QrCodeScanner running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnDecodedListener listener;

    public QrCodeScanner(OnDecodedListener listener) {
        this.listener = listener;
    }

    /**
     * Holds a QR code with this text before the camera. A running scanner reads it at once;
     * otherwise the next one started does.
     */
    public static void showCode(String text) {
        synchronized (QrCodeScanner.class) {
            codeInView = text;
            if (running != null) {
                running.decode();
            }
        }
    }

    public void start() {
        synchronized (QrCodeScanner.class) {
            running = this;
            if (codeInView != null) {
                decode();
            }
        }
    }

    public void stop() {
        synchronized (QrCodeScanner.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    // Called holding the class lock with a code in view.
    private void decode() {
        final String text = codeInView;
        codeInView = null;
        running = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDecoded(text);
            }
        });
    }
}
