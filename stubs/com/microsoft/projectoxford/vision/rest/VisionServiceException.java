// Stand-in for Microsoft Vision's VisionServiceException: a failed vision call.
package com.microsoft.projectoxford.vision.rest;

public class VisionServiceException extends Exception {
	public VisionServiceException(String message) {
		super(message);
	}
}
