package segments

import ranges.UriRange

/**
 * Maps the segments of a media period to times and URI ranges.
 */
interface SegmentIndex {
    fun firstSegmentNum(): Long

    fun firstAvailableSegmentNum(periodDurationUs: Long, nowUnixTimeUs: Long): Long

    fun segmentCount(periodDurationUs: Long): Long

    fun availableSegmentCount(periodDurationUs: Long, nowUnixTimeUs: Long): Long

    fun nextSegmentAvailableTimeUs(periodDurationUs: Long, nowUnixTimeUs: Long): Long

    fun segmentNum(timeUs: Long, periodDurationUs: Long): Long

    fun timeUs(segmentNum: Long): Long

    fun durationUs(segmentNum: Long, periodDurationUs: Long): Long

    fun segmentUri(segmentNum: Long): UriRange

    /**
     * True when the segments are listed outright rather than made from a template.
     */
    fun isExplicit(): Boolean
}
