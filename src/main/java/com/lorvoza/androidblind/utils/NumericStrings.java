/*
 * Sorts table rows by the numeric value shown in one column's text and keeps only one page of the
 * result. compareNumeric orders display strings that may carry a sign, a fraction, a 万 or 亿
 * suffix, or a placeholder for no value; shouldPrecede turns that into an insertion rule for the
 * sort direction. sortByText inserts each source row into a sorted destination list that it keeps
 * from growing past offset plus pageCount, then trims it to the requested page, moving an optional
 * labels list in step.
 */
package com.lorvoza.androidblind.utils;

import java.util.List;
import java.util.Map;

public final class NumericStrings {
	private static int compareNumeric(String thisStr, String thatStr) {
		// A list cell ends with the "," read as a pause, which is no part of the number.
		if (thisStr != null && thisStr.endsWith(",")) {
			thisStr = thisStr.substring(0, thisStr.length() - 1);
		}
		if (thatStr != null && thatStr.endsWith(",")) {
			thatStr = thatStr.substring(0, thatStr.length() - 1);
		}
		// Null, empty and "--" all become -0.00001, which sorts above every negative number and
		// below zero: "--" vs "-1" gives 1, and "--" vs "0" gives -1.
		if (thisStr == null || thisStr.length() == 0 || thisStr.equals("--")) {
			thisStr = "-0.00001";
		}
		if (thatStr == null || thatStr.length() == 0 || thatStr.equals("--")) {
			thatStr = "-0.00001";
		}

		if (thisStr.equals(thatStr)) {
			return 0;
		}

		int sp = 1;
		int thisFactor = 0;

		// Signs are settled first; when both are negative the magnitudes are compared and sp flips
		// the result, so "-3" vs "-5" compares 3 to 5 and returns 1.
		if (thisStr.charAt(0) == '-') {
			sp = -1;
			if (thatStr.charAt(0) != '-') {
				return -1;
			}
			thisStr = thisStr.substring(1);

			thatStr = thatStr.substring(1);
		} else if (thatStr.charAt(0) == '-') {
			return 1;
		}

		// Suffix rank alone decides between different suffixes, without looking at the digits:
		// "2万" vs "30000" gives 1 and "9000万" vs "1亿" gives -1.
		if (thisStr.endsWith("万")) {
			thisFactor = 1;
			thisStr = thisStr.substring(0, thisStr.length() - 1);
		} else if (thisStr.endsWith("亿")) {
			thisFactor = 2;
			thisStr = thisStr.substring(0, thisStr.length() - 1);
		}

		int thatFactor = 0;
		if (thatStr.endsWith("万")) {
			thatFactor = 1;
			thatStr = thatStr.substring(0, thatStr.length() - 1);
		} else if (thatStr.endsWith("亿")) {
			thatFactor = 2;
			thatStr = thatStr.substring(0, thatStr.length() - 1);
		}

		if (thisFactor > thatFactor) {
			return sp * 1;
		} else if (thisFactor < thatFactor) {
			return sp * -1;
		} else {
			int segmentPoint = thisStr.indexOf(".");
			int segmentPointThat = thatStr.indexOf(".");

			// Parts are parsed with parseInt, and text that fails to parse, including digits
			// beyond int range, counts as 0.
			if (segmentPoint < 0) {
				int thisInteger = 0;
				try {
					thisInteger = Integer.parseInt(thisStr);
				} catch (Exception e) {
				}

				if (segmentPointThat < 0) {
					int thatInteger = 0;
					try {
						thatInteger = Integer.parseInt(thatStr);
					} catch (Exception e) {
					}

					if (thisInteger > thatInteger) {
						return sp * 1;
					} else if (thisInteger < thatInteger) {
						return sp * -1;
					} else {
						return 0;
					}
				} else {
					int thatInteger = 0;
					try {
						thatInteger = Integer.parseInt(thatStr.substring(0, segmentPointThat));
					} catch (Exception e) {
					}

					if (thisInteger > thatInteger) {
						return sp * 1;
					} else if (thisInteger < thatInteger) {
						return sp * -1;
					} else {
						int thatFraction = 0;
						try {
							thatFraction = Integer.parseInt(thatStr.substring(segmentPointThat + 1));
						} catch (Exception e) {
						}
						// With equal integer parts a whole number ties a decimal whose fraction is
						// zero: "3" vs "3.0" gives 0 and "3" vs "3.5" gives -1.
						if (thatFraction > 0) {
							return sp * -1;
						} else {
							return 0;
						}
					}
				}
			} else {

				int thisInteger = 0;
				try {
					thisInteger = Integer.parseInt(thisStr.substring(0, segmentPoint));
				} catch (Exception e) {
				}

				if (segmentPointThat < 0) {
					int thatInteger = 0;
					try {
						thatInteger = Integer.parseInt(thatStr);
					} catch (Exception e) {
					}

					if (thisInteger < thatInteger) {
						return sp * -1;
					} else if (thisInteger > thatInteger) {
						return sp * 1;
					} else {
						int thisFraction = 0;
						try {
							thisFraction = Integer.parseInt(thisStr.substring(segmentPoint + 1));
						} catch (Exception e) {
						}
						if (thisFraction > 0) {
							return sp * 1;
						} else {
							return 0;
						}
					}
				} else {
					int thatInteger = 0;
					try {
						thatInteger = Integer.parseInt(thatStr.substring(0, segmentPointThat));
					} catch (Exception e) {
					}

					if (thisInteger > thatInteger) {
						return sp * 1;
					} else if (thisInteger < thatInteger) {
						return sp * -1;
					} else {
						int thatFraction = 0;
						int thisFraction = 0;

						String thisFractionStr = thisStr.substring(segmentPoint + 1);
						String thatFractionStr = thatStr.substring(segmentPointThat + 1);

						int thisFractionStrLength = thisFractionStr.length();
						int thatFractionStrLength = thatFractionStr.length();
						// Fractions are right-padded with zeros to equal length before parsing so
						// their digits line up: "1.5" vs "1.25" compares 50 to 25 and gives 1.
						if (thisFractionStrLength < thatFractionStrLength) {
							for (int i = 0; i < thatFractionStrLength - thisFractionStrLength; i++) {
								thisFractionStr = thisFractionStr + "0";
							}
						} else if (thatFractionStrLength < thisFractionStrLength) {
							for (int i = 0; i < thisFractionStrLength - thatFractionStrLength; i++) {
								thatFractionStr = thatFractionStr + "0";
							}
						}
						try {
							thisFraction = Integer.parseInt(thisFractionStr);
						} catch (Exception e) {
						}
						try {
							thatFraction = Integer.parseInt(thatFractionStr);
						} catch (Exception e) {
						}

						if (thisFraction > thatFraction) {
							return sp * 1;
						} else if (thisFraction < thatFraction) {
							return sp * -1;
						} else {
							return 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Each source row is a List whose element at column is a Map with a "text" entry; rows 0 to
	 * max-1 are read, labels must be indexed like source when destLabels is non-null, and dir 1
	 * puts larger values first.
	 */
	public static void sortByText(List source, List labels, List dest, List destLabels, int offset, int pageCount,
			int max, int column, int dir) {
		dest.clear();

		if (destLabels != null) {
			destLabels.clear();
		}

		int destSize = 0;
		for (int i = 0; i < max; i++) {
			List data = (List) source.get(i);

			if (destSize <= 0) {
				dest.add(data);

				if (destLabels != null) {
					destLabels.add((String) labels.get(i));
				}

				destSize++;
			} else {
				boolean done = false;

				int first = 0;
				int last = destSize - 1;

				boolean withLinear = false;
				// Once first..last spans 4 or fewer, the linear scan takes over; first may pass
				// last, which leaves the scan empty so the row goes at last+1.
				while (!done) {

					// binary search until the range is small, then scan linearly
					if (last - first <= 4) {
						withLinear = true;
						break;
					} else {
						int middle = (first + last) >> 1;
						Map row = (Map) ((List) dest.get(middle)).get(column);
						String middleStr = row.get("text").toString();
						row = (Map) data.get(column);
						String thisStr = row.get("text").toString();
						// Equal values count as preceding, so the search moves left past them and
						// a new row lands before existing equal rows.
						if (NumericStrings.shouldPrecede(thisStr, middleStr, dir)) {
							last = middle - 1;
						} else {
							first = middle + 1;
						}
					}
				}

				if (withLinear) {
					int insertAt = -1;
					for (int k = first; k <= last; k++) {
						Map row = (Map) ((List) dest.get(k)).get(column);
						String middleStr = row.get("text").toString();
						row = (Map) data.get(column);
						String thisStr = row.get("text").toString();
						if (NumericStrings.shouldPrecede(thisStr, middleStr, dir)) {
							insertAt = k;
							break;
						}
					}

					if (insertAt >= 0) {
						// Once the list holds offset+pageCount rows, each insertion drops the tail
						// row so the size stays fixed.
						if (destSize >= offset + pageCount) {
							if (insertAt > 0) {
								dest.remove(destSize - 1);
								dest.add(insertAt, data);

								if (destLabels != null) {
									destLabels.remove(destSize - 1);
									destLabels.add(insertAt, (String) labels.get(i));
								}

								// When at most offset rows remain after this one (max-i-2 <
								// offset) and offset is positive, the head row is removed and
								// offset and destSize drop by one, so the final trim takes one
								// fewer row from the front.
								if (max - i - 2 < offset && offset > 0) {
									dest.remove(0);
									if (destLabels != null) {
										destLabels.remove(0);
									}
									offset--;
									destSize--;
								}
							} else {
								// The new row belongs at index 0; if at most offset rows remain,
								// the tail row is dropped without inserting it, otherwise the new
								// row replaces the tail as above.
								if (max - i - 2 < offset && offset > 0) {
									dest.remove(destSize - 1);
									if (destLabels != null) {
										destLabels.remove(destSize - 1);
									}
									offset--;
									destSize--;
								} else {
									dest.remove(destSize - 1);
									dest.add(insertAt, data);
									if (destLabels != null) {
										destLabels.remove(destSize - 1);
										destLabels.add(insertAt, (String) labels.get(i));
									}
								}
							}
						} else {
							dest.add(insertAt, data);
							if (destLabels != null) {
								destLabels.add(insertAt, (String) labels.get(i));
							}
							destSize++;
						}

						done = true;
					}

					if (!done) {
						if (destSize >= offset + pageCount) {
							// Once the list is full, a row that sorts after every kept row (last
							// is the tail index) is left out.
							if (last < destSize - 1) {
								dest.remove(destSize - 1);
								dest.add(last + 1, data);
								if (destLabels != null) {
									destLabels.remove(destSize - 1);
									destLabels.add(last + 1, (String) labels.get(i));
								}
							}

							if (max - i - 2 < offset && offset > 0) {
								dest.remove(0);
								if (destLabels != null) {
									destLabels.remove(0);
								}
								offset--;
								destSize--;
							}
						} else {
							dest.add(last + 1, data);
							if (destLabels != null) {
								destLabels.add(last + 1, (String) labels.get(i));
							}
							destSize++;
						}

						done = true;
					}
				}
			}
		}

		// Drops the offset rows before the page, then every row past pageCount; destSize still
		// counts the dropped head rows, so the second loop runs destSize-offset-pageCount times.
		for (int i = 0; i < offset; i++) {
			dest.remove(0);
			if (destLabels != null) {
				destLabels.remove(0);
			}
		}

		for (int i = 0; i < destSize - offset - pageCount; i++) {
			dest.remove(pageCount);
			if (destLabels != null) {
				destLabels.remove(pageCount);
			}
		}

	}

	/**
	 * True when text goes before middleStr: with dir 1 when it is greater or equal, otherwise when
	 * it is less or equal, so 5 vs 3 precedes only with dir 1.
	 */
	private static boolean shouldPrecede(String text, String middleStr, int dir) {
		int result = compareNumeric(text, middleStr);
		boolean shouldPrecede = true;
		if (result != 0) {
			if (result < 0) {
				if (dir == 1) {
					shouldPrecede = false;
				}
			} else {
				if (dir != 1) {
					shouldPrecede = false;
				}
			}
		}
		return shouldPrecede;
	}
}
