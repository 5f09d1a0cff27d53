// Stand-in for androidx's CancellationSignal: only its cancel listener type is used here.
package androidx.core.os;

public final class CancellationSignal {
    public interface OnCancelListener {
        void onCancel();
    }
}
