package com.belvinor.stub;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command's host: the app runs on Robolectric here (no device). Runs StartApp, which starts the backend
 * stand-in, opens the launcher and follows each screen that the app opens.
 */
public class Start {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(StartApp.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
