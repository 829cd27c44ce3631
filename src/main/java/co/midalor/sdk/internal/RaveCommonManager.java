package co.midalor.sdk.internal;

/**
 * Holder for the SDK's common (not user-bound) server calls; it keeps the session mediator they
 * share.
 */
public class RaveCommonManager {

    private static final String TAG = "RaveCommonManager";

    private final RaveSessionMediator mMediator;

    public RaveCommonManager(RaveSessionMediator mediator) {
        mMediator = mediator;
    }
}
