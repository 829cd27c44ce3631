package co.midalor.demoscenepack;

/**
 * What a sign-up flow hands back to its {@link SignUpListener} besides the result. The scenes pass
 * it along as they get it; none of them fills it in yet, so listeners receive null.
 */
public class SignUpData {
}
