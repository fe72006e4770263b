package net.galvalor.brecher_hyperspace_rifts.config;

/** Minimal numeric-reader seam shared by config families without binding them to one file-format adapter. */
@FunctionalInterface
public interface NumericSource {
	/** Reads a numeric value or returns {@code defaultValue} when absent. */
	double getNumber(String key, double defaultValue);
}
