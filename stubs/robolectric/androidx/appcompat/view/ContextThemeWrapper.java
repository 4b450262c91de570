// Stand-in for androidx.appcompat.view.ContextThemeWrapper, which the app does not use: Glide 4.12's
// DrawableDecoderCompat names it, and the JVM's verifier (unlike Android's) must load it before any
// placeholder drawable loads; without it AppCompatResources is then missing, which Glide catches and
// falls back to the platform's drawable loading. Test class path only.
package androidx.appcompat.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

public class ContextThemeWrapper extends ContextWrapper {

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base);
    }
}
