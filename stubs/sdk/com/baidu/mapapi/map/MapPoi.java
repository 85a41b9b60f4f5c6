package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's tapped base-map POI. The stand-in map draws no POIs, so none is
 * ever tapped; the app only names the type in its click listeners.
 */
public class MapPoi {
}
