package co.midalor.sdk.internal.net.action.v2;

import java.io.Serializable;

/**
 * Request entity of the actions that send no body.
 */
public class EmptyRequestEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
