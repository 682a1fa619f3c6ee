/*
 * Callback that does nothing; ensurePrivacyConsent$default uses it when mask bit 4 asks for the
 * default confirm action.
 */
package tai.mengzhu.circle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOp extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOp INSTANCE = new NoOp();

    NoOp() {
        super(0);
    }

    @Override
    public Unit invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }
}
