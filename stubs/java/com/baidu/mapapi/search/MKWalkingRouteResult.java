/*
 * Stand-in for part of Baidu's map SDK (v2 API), which no registry serves: only the members the
 * app calls, doing their work plainly. Not the real SDK.
 */
package com.baidu.mapapi.search;

/** A search result the app receives but never reads; the stand-in never sends one. */
public class MKWalkingRouteResult {
}
