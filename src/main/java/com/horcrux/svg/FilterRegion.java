package com.horcrux.svg;

/** The region a filter applies to. */
public class FilterRegion {
}
