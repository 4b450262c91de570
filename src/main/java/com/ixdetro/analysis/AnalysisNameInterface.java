package com.ixdetro.analysis;

/**
 * A screen that names itself for page statistics. When it resumes, IxdetroAnalysis.activateVisit
 * sends its page visit with getURLs unless eventPage says no.
 */
public interface AnalysisNameInterface {

	/**
	 * Whether activateVisit sends this screen's page visit; false for a screen that reports its
	 * pages itself.
	 */
	default boolean eventPage() {
		return true;
	}

	/**
	 * The page path sent as the visit's arguments, e.g. {"wallpaper", "DetailActivity"}. By
	 * default the class name.
	 */
	default String[] getURLs() {
		return new String[] { getClass().getSimpleName() };
	}
}
