package net.tsz.afinal.core;

/**
 * Stand-in for afinal's copy of Android's AsyncTask (the afinal jar is not served): the same
 * contract, so it hands the work to the platform's AsyncTask.
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {
}
