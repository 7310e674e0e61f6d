package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * Carries what the original method (or the call of it) threw out of
 * IAroundEffector.callOriginalMethod.
 */
public class AroundEffectorExceptionWrapper extends AroundEffectorException {
	private Throwable originalError;

	public AroundEffectorExceptionWrapper(Throwable originalError) {
		super(String.valueOf(originalError));
		this.originalError = originalError;
		initCause(originalError);
	}

	public Throwable getOriginalError() {
		return originalError;
	}
}
