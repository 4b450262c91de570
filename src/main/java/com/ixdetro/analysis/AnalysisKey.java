package com.ixdetro.analysis;

/**
 * Page names sent as event arguments.
 */
public class AnalysisKey {
	/** The detail screen; the same name DetailActivity sends for itself. */
	public static final String URL_DETAIL = "DetailActivity";
}
